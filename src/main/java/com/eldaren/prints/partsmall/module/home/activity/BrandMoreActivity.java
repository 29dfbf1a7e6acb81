/*
 * Shows all brands for one device type as a list and opens a brand's goods list when a row is
 * tapped. initData reads the device type and title from the launching intent, builds an empty
 * BrandAdapter, starts the HomeRepository brand load with this activity as the callback, and shows
 * a waiting dialog. onResult or onFailure closes that dialog. initViews attaches the adapter and
 * the row click listener, so it relies on adapter and title having been set by initData.
 */
package com.eldaren.prints.partsmall.module.home.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.Brand;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.home.BrandAdapter;
import com.eldaren.prints.partsmall.module.home.HomeRepository;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BrandMoreActivity extends BaseActivity implements SimpleCallback {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Created with an empty list and given the loaded brands in onResult.
     */
    private BrandAdapter adapter;
    /**
     * The same list the adapter displays, so a clicked position indexes both; it stays null until
     * a load returns data.
     */
    private List<Brand> brands;
    private int deviceType;
    private String title;

    private HomeRepository repository;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_brand_more;
    }

    @Override
    protected void initViews() {
        recyclerview.setHasFixedSize(true);
        setMainTitle(title);
        setCommonBack();
        recyclerview.setAdapter(adapter);
        recyclerview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position comes from the adapter, which holds this same list, so the index
                // matches the tapped row.
                Brand brand = brands.get(position);
                Navigator.openGoodsListByBrand(BrandMoreActivity.this, brand.getId(), brand.getName());
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        // Without extras the method stops here, so no adapter or repository is created and no load
        // starts.
        if (getIntent() == null || getIntent().getExtras() == null) {
            ToastUtils.showResToast(R.string.text_extra_error);
            return;
        }
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // These keys are the ones HomeAdapter.onTypeTopClick writes; a missing device type
            // falls back to 0.
            deviceType = args.getInt("key_device_type", 0);
            title = args.getString("key_type_top_name");
        }
        adapter = new BrandAdapter(this, new ArrayList<Brand>());
        repository = new HomeRepository();
        repository.loadBrands(getApplicationContext(), deviceType, TAG, this);
        showWaitingDialog(false);
    }

    @Override
    public void onResult(Object data, String message, String tag) {
        closeDialog();
        // When data is null the adapter keeps its empty list and nothing is shown.
        brands = (List<Brand>) data;
        if (brands != null) {
            adapter.setNewData(brands);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure() {
        closeDialog();
    }
}
