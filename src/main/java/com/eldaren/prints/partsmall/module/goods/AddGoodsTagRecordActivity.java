/*
 * Lists the tag records of a part and, for a logged-in user, offers a button that opens the
 * add-tag screen for the same part and brand. The activity is its own SimpleCallback: initData
 * starts the record request behind a waiting dialog, both callbacks close that dialog, and
 * onResult fills the adapter.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.goods.GoodsTagRecord;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.goods.adapter.TagRecordAdapter;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.util.List;

public class AddGoodsTagRecordActivity extends BaseActivity implements SimpleCallback {
    @BindView(R.id.rv_record)
    RecyclerView mRvRecord;
    private List<GoodsTagRecord> records;
    private TagRecordAdapter adapter;
    private int partId;
    private int brandId;
    private DeviceModelLoader recordLoader;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_tag_record;
    }

    @Override
    protected void initData(Bundle bundle) {
        ButterKnife.bind(this);
        if (getIntent() == null) {
            ToastUtils.showResToast(R.string.text_extra_error);
        } else {
            // Missing extras leave both ids at -1, which are passed on to the loader and to the
            // next screen unchanged.
            partId = getIntent().getIntExtra("extra_part_id", -1);
            brandId = getIntent().getIntExtra("extra_brand_id", -1);
            recordLoader = new DeviceModelLoader(this);
            showWaitingDialog(false);
            // The reply fills adapter, which initViews creates, so this relies on the reply
            // arriving after initViews has run.
            recordLoader.loadTagRecords(partId, this);
        }
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_goods_edit_tag_title);
        setCommonBack();
        adapter = new TagRecordAdapter(null);
        mRvRecord.setAdapter(adapter);
        // Users who are not logged in get no way to add tags from this screen.
        if (AppPreferences.getInstance().isLogin()) {
            setNextText(R.string.text_btn_new, this::onAddClick);
        }
    }

    void onAddClick(View v) {
        // This screen finishes after opening the add-tag screen, so back from there does not
        // return here.
        Navigator.openAddGoodsTag(this, partId, brandId, false, 0);
        finish();
    }

    @Override
    public void onFailure() {
        closeDialog();
    }

    @Override
    public void onResult(Object result, String error, String extra) {
        closeDialog();
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(error);
        } else {
            records = (List<GoodsTagRecord>) result;
            // A null or empty reply leaves the adapter's current rows in place.
            if (records != null && records.size() > 0) {
                adapter.setNewData(records);
            }
        }
    }
}
