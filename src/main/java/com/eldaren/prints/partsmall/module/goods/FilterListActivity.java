/*
 * Lets the user pick goods filters (brand, shipping region, warehouse city, province and part
 * type) and hands the picks back to the calling screen. initData reads the caller's extras and
 * earlier id lists, builds empty adapters and starts one load through GoodsFilterLoader, whose
 * reply arrives in onResult and fills allEntry. The entries inside allEntry carry each item's
 * selected flag and are the shared state: the update methods mark and show them, and
 * applyFilterResult reads them back into id lists. The back key, toolbar back, confirm and
 * swipe-to-close all run applyFilterResult, which records nothing until allEntry is loaded.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterAllEntry;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBase;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBrandEntry;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterCityEntry;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterCode;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterDeliverEntry;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterPartTypeEntry;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterProvinceEntry;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.goods.adapter.BrandSelectAdapter;
import com.eldaren.prints.partsmall.module.goods.adapter.FilterTagAdapter;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选项的集合页面，包括品牌筛选、发货地筛选
 */
public class FilterListActivity extends BaseActivity implements SimpleCallback {

    //是否将品牌发货勾选筛选的展开部分内容全部显示出来
    private boolean deliverChecked = false, brandChecked = false;

    /**
     * ButterKnife fills these fields by id through FilterListActivity_ViewBinding, which writes
     * them directly, so they stay package-private; they are null before ButterKnife.bind runs and
     * after unbind.
     */
    @BindView(R.id.cb_filter_brand)
    CheckBox mCbFilterBrand;
    @BindView(R.id.rv_filter_brand)
    RecyclerView mRvFilterBrand;
    @BindView(R.id.cb_filter_deliver)
    CheckBox mCbFilterDeliver;
    @BindView(R.id.rv_filter_deliver)
    RecyclerView mRvFilterDeliver;
    @BindView(R.id.rv_filter_city)
    RecyclerView mRvFilterCity;
    @BindView(R.id.rv_filter_province)
    RecyclerView mRvFilterProvince;
    @BindView(R.id.ll_filter_city_n_province)
    LinearLayout mLlFilterCityNProvince;
    @BindView(R.id.rv_filter_type)
    RecyclerView mRvFilterType;
    @BindView(R.id.tv_reset)
    TextView mTvReset;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;
    @BindView(R.id.ll_brand)
    LinearLayout mLlBrand;
    //品牌筛选组件
    private BrandSelectAdapter brandAdapter;
    //出货地及配件分类筛选组件
    private FilterTagAdapter deliverAdapter, cityAdapter, provinceAdapter, partTypeAdapter;
    //整个页面筛选项数据
    private GoodsFilterAllEntry allEntry;
    /**
     * Filter choices passed in by the caller; its id lists seed the selection shown after loading.
     * When the caller sends none, every id list starts null.
     */
    private GoodsFilterCode filterCode;

    /**
     * Keyword and stock type are sent with the load request and not changed afterwards.
     */
    private String searchKeyword;
    private int stockType;
    /**
     * Read from extra_from; the value 2 hides the brand section and makes reset and
     * applyFilterResult skip brands.
     */
    private int sourceType;

    /**
     * Issues the single load of filter data; its reply comes back through this activity's onResult
     * or onFailure.
     */
    private GoodsFilterLoader filterLoader;

    //各筛选项的id集合值
    private ArrayList<Integer> brandIds, cityIds, provinceIds, regionIds, partTypeIds;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_filter_all_entry;
    }

    @Override
    protected void initData(Bundle bundle) {
        ButterKnife.bind(this);
        // Extras are required; with none, or with extra_from missing (read as -1), only an error
        // toast is shown and no adapters or load are created.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            sourceType = extras.getInt("extra_from", -1);
            if (sourceType == -1) {
                ToastUtils.showResToast(R.string.text_extra_error);
                return;
            }
            searchKeyword = extras.getString("extra_str_search", "");
            stockType = extras.getInt("extra_stock_type", 0);
            filterCode = (GoodsFilterCode) extras.getSerializable("extra_filter_code_obj");
            if (filterCode != null) {
                brandIds = filterCode.getArrBrandId();
                cityIds = filterCode.getArrCityId();
                provinceIds = filterCode.getArrProvinceId();
                regionIds = filterCode.getArrRegionId();
                partTypeIds = filterCode.getArrPartType();
            }

            // Adapters start empty and are attached to their lists in initViews; they receive data
            // only once onResult fills them.
            brandAdapter = new BrandSelectAdapter(null);
            deliverAdapter = new FilterTagAdapter(this, null);
            cityAdapter = new FilterTagAdapter(this, null);
            provinceAdapter = new FilterTagAdapter(this, null);
            partTypeAdapter = new FilterTagAdapter(this, null);

            filterLoader = new GoodsFilterLoader(this);
            // The waiting dialog stays up until onResult or onFailure closes it.
            showWaitingDialog(true);
            filterLoader.loadGoodsFilter(searchKeyword, stockType, this);

        } else {
            ToastUtils.showResToast(R.string.text_extra_error);
        }
    }

    @Override
    public void onBackPressed() {
        // Recording the result before finishing lets the caller see the current picks even when
        // confirm was never pressed.
        applyFilterResult();
        finish();
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_mall_filter_title);
        setBackClick(this::onBackClick);

        mLlBrand.setVisibility(sourceType == 2 ? View.GONE : View.VISIBLE);

        mRvFilterBrand.setAdapter(brandAdapter);
        mRvFilterDeliver.setAdapter(deliverAdapter);
        mRvFilterCity.setAdapter(cityAdapter);
        mRvFilterProvince.setAdapter(provinceAdapter);
        mRvFilterType.setAdapter(partTypeAdapter);

        mCbFilterBrand.setOnCheckedChangeListener(this::onBrandCheckedChanged);
        mCbFilterDeliver.setOnCheckedChangeListener(this::onDeliverCheckedChanged);

        // Closing the page by swipe also records the result; only onScrollToClose acts, and it
        // does not call finish itself.
        SwipeBackHelper.getCurrentPage(this).addListener(new SwipeListener() {
            @Override
            public void onScroll(float percent, int px) {

            }

            @Override
            public void onEdgeTouch() {

            }

            @Override
            public void onScrollToClose() {
                applyFilterResult();
            }
        });
    }

    void onBackClick(View view) {
        applyFilterResult();
        finish();
    }

    /**
     * Expands or collapses the brand list; before the data loads updateBrandList returns at once,
     * and the stored flag is used when onResult fills the list.
     */
    void onBrandCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        brandChecked = isChecked;
        updateBrandList(brandChecked,0);
    }

    /**
     * Only shows or hides the city and province lists; type 0 never reads allEntry, so it works
     * before loading too.
     */
    void onDeliverCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        deliverChecked = isChecked;
        updateDeliverLists(deliverChecked,0);
    }

    /**
     * 更新需要展示的发货地列表
     *
     * @param fullList true：显示市和省列表；false：隐藏市和省列表
     * @param type     0：切换显示状态；1：填充数据并勾选已选条目；2：重置选中状态
     */
    private void updateDeliverLists(boolean fullList, int type) {
        // Types 1 and 2 read allEntry and must run only after onResult has set it; fullList
        // matters only to type 0.
        switch (type) {
            case 0:
                mRvFilterCity.setVisibility(fullList ? View.VISIBLE : View.GONE);
                mRvFilterProvince.setVisibility(fullList ? View.VISIBLE : View.GONE);
                break;
            case 1:
                // Marks each region entry whose id is in regionIds; ids with no matching entry are
                // ignored and a repeated id just sets the flag again. The flag lives on the entry
                // objects that applyFilterResult later reads.
                List<GoodsFilterDeliverEntry> regionList = allEntry.getRegion_list();
                if (regionList != null && regionList.size() > 0) {
                    if (regionIds != null && regionIds.size() != 0) {
                        for (GoodsFilterDeliverEntry entry : regionList) {
                            for (int id : regionIds) {
                                if (entry.getId() == id)
                                    entry.setSelect(true);
                            }
                        }
                    }
                    // toFilterBaseList widens the typed list so the shared tag adapter can take
                    // it.
                    deliverAdapter.setNewData(toFilterBaseList(regionList));
                }
                // Warehouse cities are marked against cityIds the same way.
                List<GoodsFilterCityEntry> originWarehouseList = allEntry.getWarehouse_list();
                if (originWarehouseList != null && originWarehouseList.size() > 0) {
                    if (cityIds != null && cityIds.size() != 0) {
                        for (GoodsFilterCityEntry entry : originWarehouseList) {
                            for (int id : cityIds) {
                                if (entry.getId() == id)
                                    entry.setSelect(true);
                            }
                        }
                    }
                    cityAdapter.setNewData(toFilterBaseList(originWarehouseList));
                }
                // Provinces are marked against provinceIds the same way.
                List<GoodsFilterProvinceEntry> originProvinceList = allEntry.getProvince_list();
                if (originProvinceList != null && originProvinceList.size() > 0) {
                    if (provinceIds != null && provinceIds.size() != 0) {
                        for (GoodsFilterProvinceEntry entry : originProvinceList) {
                            for (int id : provinceIds) {
                                if (entry.getId() == id)
                                    entry.setSelect(true);
                            }
                        }
                    }
                    provinceAdapter.setNewData(toFilterBaseList(originProvinceList));
                }
                break;
            case 2:
                // Each adapter is reset only when its list has items; a missing or empty list is
                // skipped.
                if (allEntry.getProvince_list() != null && allEntry.getProvince_list().size() > 0)
                    provinceAdapter.resetSelection();
                if (allEntry.getWarehouse_list() != null && allEntry.getWarehouse_list().size() > 0)
                    cityAdapter.resetSelection();
                if (allEntry.getRegion_list() != null && allEntry.getRegion_list().size() > 0)
                    deliverAdapter.resetSelection();
                break;
        }
    }

    /**
     * Type 0 re-cuts the shown list for the current expand state, type 1 first marks entries found
     * in brandIds, type 2 calls the adapter's reset. A missing brand list does nothing.
     */
    private void updateBrandList(boolean fullList, int type) {
        //筛选数据尚未加载成功时不处理
        if (allEntry == null)
            return;
        List<GoodsFilterBrandEntry> _originList = allEntry.getBrand_code_list();
        if (_originList != null) {
            switch (type) {
                case 0:
                    brandAdapter.setNewData(truncateBrandList(fullList, _originList));
                    break;
                case 1:
                    if (brandIds != null && brandIds.size() != 0) {
                        for (GoodsFilterBrandEntry entry : _originList) {
                            for (int id : brandIds) {
                                if (entry.getId() == id)
                                    entry.setSelect(true);
                            }
                        }
                    }
                    // Flags are set on every entry before truncating, so brands past the sixth
                    // keep their selection while hidden and are still read by applyFilterResult.
                    brandAdapter.setNewData(truncateBrandList(fullList, _originList));
                    break;
                case 2:
                    brandAdapter.resetSelection();
                    break;
            }
        }
    }

    /**
     * With 10 brands and fullList false the result holds entries 0 to 5; with fullList true it
     * holds all 10; with 6 or fewer, all are kept either way. A new list is returned each time,
     * never originList itself.
     */
    private List<GoodsFilterBrandEntry> truncateBrandList(boolean fullList, List<GoodsFilterBrandEntry> originList) {
        List<GoodsFilterBrandEntry> _list = new ArrayList<>();
        //当原始数组超过6个且未展开时，就只展示前面6个数据
        if (originList.size() > 6) {
            if (fullList) {
                //将原始数据全部展示
                _list.addAll(originList);
            } else {
                //添加前面6条数据
                for (int i = 0; i < 6; i++)
                    _list.add(originList.get(i));
            }
        } else {
            _list.addAll(originList);
        }
        return _list;
    }

    /**
     * Type 1 marks part types found in partTypeIds and fills the adapter; type 2 clears the
     * adapter's selection; any other type does nothing. Type 1 needs allEntry set.
     */
    private void updatePartTypeList(int type) {
        List<GoodsFilterPartTypeEntry> partTypeList;
        switch (type) {
            case 1:
                partTypeList = allEntry.getPart_type_list();
                if (partTypeList != null && partTypeList.size() != 0) {
                    for (GoodsFilterPartTypeEntry entry : partTypeList) {
                        if (partTypeIds != null && partTypeIds.size() != 0) {
                            for (int id : partTypeIds) {
                                if (entry.getId() == id)
                                    entry.setSelect(true);
                            }
                        }
                    }
                    partTypeAdapter.setNewData(toFilterBaseList(partTypeList));
                }
                break;
            case 2:
                partTypeAdapter.resetSelection();
                break;
        }
    }

    /**
     * A list of a subtype cannot be passed where List<GoodsFilterBase> is expected, so the
     * elements are copied into a new list; they are the same entry objects held by allEntry, not
     * copies.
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
                // Does nothing until data is loaded. Brands are reset only when the brand section
                // is shown and has items; the flag passed is unused by type 2.
                if (allEntry == null)
                    return;
                if (sourceType != 2) {
                    if (allEntry.getBrand_code_list() != null && allEntry.getBrand_code_list().size() > 0) {
                        updateBrandList(deliverChecked, 2);
                    }
                }
                updateDeliverLists(deliverChecked, 2);
                if (allEntry.getPart_type_list() != null && allEntry.getPart_type_list().size() > 0) {
                    updatePartTypeList(2);
                }
                break;
            case R.id.tv_confirm:
                // Confirm records the result before closing the page.
                applyFilterResult();
                finish();
                break;
        }
    }

    /**
     * 将选中的条目记录在ID集合中，并作为返回结果
     */
    private void applyFilterResult() {
        // Before loading nothing is recorded, so leaving early sets no result.
        if (allEntry == null)
            return;

        /*清空品牌选项ID原始集合值*/
        if (brandIds != null)
            brandIds.clear();
        // When the brand section is hidden, brandIds stays cleared or null, so no brand filter is
        // sent back.
        if (sourceType != 2) {
            /*重新遍历遍历条目，将确认选中状态的条目记录在ID集合中*/
            List<GoodsFilterBrandEntry> _brandList = allEntry.getBrand_code_list();
            if (_brandList != null) {
                for (GoodsFilterBrandEntry entry : _brandList) {
                    if (entry.isSelect()) {
                        // Lists are cleared in place and created only on the first selected item;
                        // a list that was null with nothing selected stays null in the result,
                        // while one passed in comes back empty.
                        if (brandIds == null)
                            brandIds = new ArrayList<>();
                        brandIds.add(entry.getId());
                    }
                }
            }
        }

        /*清空省级选项ID原始集合值*/
        if (provinceIds != null)
            provinceIds.clear();
        /*重新遍历遍历条目，将确认选中状态的省级条目记录在ID集合中*/
        List<GoodsFilterProvinceEntry> _provinceList = allEntry.getProvince_list();
        if (_provinceList != null) {
            for (GoodsFilterProvinceEntry entry : _provinceList) {
                if (entry.isSelect()) {
                    if (provinceIds == null)
                        provinceIds = new ArrayList<>();
                    provinceIds.add(entry.getId());
                }
            }
        }

        /*清空城市选项ID原始集合值*/
        if (cityIds != null)
            cityIds.clear();
        /*重新遍历遍历条目，将确认选中状态的城市条目记录在ID集合中*/
        List<GoodsFilterCityEntry> _originWarehouseList = allEntry.getWarehouse_list();
        if (_originWarehouseList != null) {
            for (GoodsFilterCityEntry entry : _originWarehouseList) {
                if (entry.isSelect()) {
                    if (cityIds == null)
                        cityIds = new ArrayList<>();
                    cityIds.add(entry.getId());
                }
            }
        }

        /*清空区域选项ID原始集合值*/
        if (regionIds != null)
            regionIds.clear();
        /*重新遍历遍历条目，将确认选中状态的区域条目记录在ID集合中*/
        List<GoodsFilterDeliverEntry> _originRegionList = allEntry.getRegion_list();
        if (_originRegionList != null) {
            for (GoodsFilterDeliverEntry entry : _originRegionList) {
                if (entry.isSelect()) {
                    if (regionIds == null)
                        regionIds = new ArrayList<>();
                    regionIds.add(entry.getId());
                }
            }
        }

        /*清空配件分类选项ID原始集合值*/
        if (partTypeIds != null)
            partTypeIds.clear();
        /*重新遍历遍历条目，将确认选中状态的配件分类条目记录在ID集合中*/
        List<GoodsFilterPartTypeEntry> _partTypeList = allEntry.getPart_type_list();
        if (_partTypeList != null) {
            for (GoodsFilterPartTypeEntry entry : _partTypeList) {
                if (entry.isSelect()) {
                    if (partTypeIds == null)
                        partTypeIds = new ArrayList<>();
                    partTypeIds.add(entry.getId());
                }
            }
        }
        // Example: if the caller passed no filter code and the user selected regions 3 and 5 only,
        // the result carries regionIds [3, 5] and null for the other four lists. It goes back with
        // RESULT_OK under the same key the caller used to pass the filters in.
        GoodsFilterCode code = new GoodsFilterCode();
        code.setArrBrandId(brandIds);
        code.setArrCityId(cityIds);
        code.setArrPartType(partTypeIds);
        code.setArrRegionId(regionIds);
        code.setArrProvinceId(provinceIds);
        Intent intent = new Intent();
        intent.putExtra("extra_filter_code_obj", code);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onResult(Object result, String error, String message) {
        closeDialog();
        // A non-empty error leaves allEntry null, so reset and the exit paths then do nothing.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(error);
            return;
        }
        allEntry = (GoodsFilterAllEntry) result;
        if (allEntry != null) {
            // The fills use the current expand flags, so a brand box checked before loading
            // already shows the full list.
            updateBrandList(brandChecked, 1);
            updateDeliverLists(deliverChecked, 1);
            updatePartTypeList(1);
        }
    }

    @Override
    public void onFailure() {
        // Only closes the dialog; allEntry stays null, so the exit paths set no result.
        closeDialog();
    }
}
