/*
 * Shows the model options for the current search as selectable tags and returns the chosen model
 * names to the caller. initData reads the keyword, stock type, brand ids and earlier chosen names,
 * then asks GoodsFilterModelLoader for the models. onResult marks entries whose name was chosen
 * before and hands them to the adapter; those entries, held in modelEntries, carry the selection
 * state. applyModelSelection reads the flags back into modelNames, and the back key, toolbar back,
 * confirm and swipe-to-close all run it first.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBase;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterModelEntry;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.goods.adapter.FilterTagAdapter;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 型号筛选页面
 */
public class FilterModelListActivity extends BaseActivity implements SimpleCallback {
    /**
     * Package-private so FilterModelListActivity_ViewBinding can assign the fields directly.
     */
    @BindView(R.id.rv_model_list)
    RecyclerView mRvModelList;
    @BindView(R.id.tv_reset)
    TextView mTvReset;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;
    //型号集合适配器
    private FilterTagAdapter modelAdapter;

    /**
     * Keyword and stock type are sent with the model request unchanged.
     */
    private String searchKeyword;
    private int stockType;

    //型号集合
    private List<GoodsFilterModelEntry> modelEntries;
    //获取列表数据
    private GoodsFilterModelLoader modelLoader;

    //品牌ID集合
    private ArrayList<Integer> brandIds;
    //型号名称集合
    private ArrayList<String> modelNames;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_filter_mode_list;
    }

    @Override
    protected void initData(Bundle bundle) {
        ButterKnife.bind(this);
        // Without extras only an error toast is shown; no adapter is created and no load starts.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            searchKeyword = extras.getString("extra_str_search");
            stockType = extras.getInt("extra_stock_type", 0);
            // Brand ids narrow the model request and are only passed on; modelNames holds the
            // names chosen earlier.
            brandIds = extras.getIntegerArrayList("extra_arr_brand_code");
            modelNames = extras.getStringArrayList("extra_arr_model");

            modelAdapter = new FilterTagAdapter(this, null);

            modelLoader = new GoodsFilterModelLoader(this);
            // The waiting dialog stays up until onResult or onFailure closes it.
            showWaitingDialog(false);
            modelLoader.loadFilterModels(searchKeyword, stockType, brandIds, FilterModelListActivity.this);
        } else {
            ToastUtils.showResToast(R.string.text_extra_error);
        }
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_mall_filter_model_title);
        setBackClick(this::onBackClick);
        mRvModelList.setAdapter(modelAdapter);

        SwipeBackHelper.getCurrentPage(this).addListener(new SwipeListener() {
            @Override
            public void onScroll(float percent, int px) {

            }

            @Override
            public void onEdgeTouch() {

            }

            @Override
            public void onScrollToClose() {
                applyModelSelection();
            }
        });
    }

    void onBackClick(View view) {
        applyModelSelection();
        finish();
    }

    /**
     * Recording before finishing lets the caller see the current picks even when confirm was never
     * pressed.
     */
    @Override
    public void onBackPressed() {
        applyModelSelection();
        finish();
    }

    @Override
    public void onResult(Object result, String error, String message) {
        closeDialog();
        // A non-empty error leaves modelEntries null, so reset and applyModelSelection find
        // nothing to read.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(error);
            return;
        }
        modelEntries = (List<GoodsFilterModelEntry>) result;
        if (modelNames != null && modelNames.size() > 0) {
            // Matching is by exact, case-sensitive name; a stored name with no matching entry is
            // ignored.
            for (GoodsFilterModelEntry entry : modelEntries) {
                for (String modelName : modelNames) {
                    if (entry.getName().equals(modelName))
                        entry.setSelect(true);
                }
            }
        }
        modelAdapter.setNewData(toFilterBaseList(modelEntries));
    }

    @Override
    public void onFailure() {
        closeDialog();
    }

    /**
     * Copies into a new List<GoodsFilterBase> so the shared adapter can take the typed list; the
     * elements are the same entry objects as in modelEntries.
     */
    public List<GoodsFilterBase> toFilterBaseList(List<? extends GoodsFilterBase> list) {
        List<GoodsFilterBase> baseList = new ArrayList<>();
        baseList.addAll(list);
        return baseList;
    }

    @OnClick({R.id.tv_reset, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset:
                // Reset waits for the model list to load.
                if (modelEntries == null)
                    return;
                modelAdapter.resetSelection();
                break;
            case R.id.tv_confirm:
                applyModelSelection();
                finish();
                break;
        }
    }

    /**
     * modelNames is cleared in place and rebuilt in entry order from flagged entries. A result is
     * set only when modelNames exists: if none came in and none is selected, no result is set; if
     * names came in and all were cleared, an empty list goes back. Example: names [A] came in and
     * the user also picks B, listed before A; the result is [B, A].
     */
    private void applyModelSelection() {
        if (modelNames != null)
            modelNames.clear();
        if (modelEntries != null) {
            for (GoodsFilterModelEntry entry : modelEntries) {
                if (entry.isSelect()) {
                    if (modelNames == null)
                        modelNames = new ArrayList<>();
                    modelNames.add(entry.getName());
                }
            }
        }
        if (modelNames != null) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("extra_arr_model", modelNames);
            setResult(RESULT_OK, intent);
        }
    }
}
