/*
 * Shows a paged list of goods opened either from a search (fromType 1) or from a brand (fromType
 * 2), and keeps the sort, stock and filter choices that every request sends. initData reads the
 * intent extras, pins the brand for brand entry and asks for the first page; initViews switches on
 * fromType, so it depends on those extras already being read. Each change to the search, sort,
 * stock or filter state goes through reload, which resets lastSeq and goodsList before
 * requestGoods. Pull-up calls requestGoods directly so the next page continues from lastSeq. Pages
 * come back through onResult or onFailure, which append to goodsList and switch between the list
 * and the empty layout; the filter and model screens report back through onActivityResult with
 * request codes 1 and 2.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterCode;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.goods.adapter.GoodsListAdapter;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.utils.TimeUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.ClearEditText;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商品列表页面
 */

public class GoodsListActivity extends BaseActivity implements SimpleCallback {

    @BindView(R.id.tb_title)
    View mTbTitle;
    @BindView(R.id.v_search)
    View mVSearch; // 顶部搜索框
    @BindView(R.id.iv_back)
    ImageView mIvBack; // 返回
    @BindView(R.id.et_search_goods)
    ClearEditText mEtSearchGoods; // 搜索框
    @BindView(R.id.tv_stock)
    TextView mTvStock; // 有无库存文字
    @BindView(R.id.cb_stock)
    CheckBox mCbStock; // 有无库存按钮
    @BindView(R.id.tv_sort_price)
    TextView mTvSortPrice; // 排序价格文字
    @BindView(R.id.iv_sort_price)
    ImageView mIvSortPrice; // 排序价格图片
    @BindView(R.id.ll_sort_price)
    LinearLayout mLlSortPrice; // 排序价格按钮
    @BindView(R.id.tv_sort_sales)
    TextView mTvSortSales; // 排序销量文字
    @BindView(R.id.iv_sort_sales)
    ImageView mIvSortSales; // 排序销量图片
    @BindView(R.id.ll_sort_sales)
    LinearLayout mLlSortSales; // 排序销量按钮
    @BindView(R.id.tv_sort_model)
    TextView mTvSortModel; // 排序型号文字
    @BindView(R.id.cb_sort_model)
    CheckBox mCbSortModel; // 排序型号按钮
    @BindView(R.id.ll_sort_model)
    LinearLayout mLlSortModel; // 排序型号按钮
    @BindView(R.id.tv_sort_filter)
    TextView mTvSortFilter; // 筛选文字
    @BindView(R.id.cb_sort_filter)
    CheckBox mCbSortFilter; // 筛选按钮
    @BindView(R.id.ll_sort_filter)
    LinearLayout mLlSortFilter; // 筛选按钮
    @BindView(R.id.ptr_rv_goods_list)
    PullToRefreshRecyclerView mPtrRvGoodsList; // 商品列表
    @BindView(R.id.ll_main)
    LinearLayout mLlMain; // 内容
    @BindView(R.id.rl_empty)
    RelativeLayout mRlEmpty; // 空布局

    /**
     * Set from "extra_from" and defaults to 0 when that extra is absent. Value 1 selects the
     * search header and the sales sort, and 2 selects the brand title and the model sort. Any
     * other value matches neither case in initViews, so the layout's own visibility is left as it
     * is.
     */
    private int fromType;
    private String searchKeyword; // 搜索关键词
    private String brandName; // 品牌名称（点击品牌进入该页面）
    private int brandId; // 品牌ID（点击品牌进入该页面）

    /**
     * A value of 0 asks for the first page. Each non-empty page moves this to the seq of its last
     * item, so the next pull-up continues after it; reload sets it back to 0.
     */
    private int lastSeq; // 最后一个商品的seq，用于分页
    // 是否只显示有货
    private boolean stockOnly;

    // 库存筛选（0:默认，2：只看有货）
    private int stockSort = Goods.STOCK_TYPE_ALL;
    // 价格排序（0:默认，1：从低到高，2：从高到低）
    private int priceSort = Goods.PRICE_SORT_TYPE_DEFAULT;
    // 销量排序（0:默认，1：从低到高，2：从高到低）
    private int salesSort = Goods.SALES_SORT_TYPE_DEFAULT;

    /**
     * Stays null until the model screen returns a result. It is passed both to every goods request
     * and to the model screen, so that screen opens with the current picks.
     */
    private ArrayList<String> selectedModels; // 型号
    /**
     * Created in initData only when extras are present. For brand entry it holds the pinned
     * brandId, which clearFilterSelection keeps and onActivityResult never overwrites.
     */
    private ArrayList<Integer> brandIds; // 品牌
    /**
     * This list and the next three stay null until the filter screen returns a result. After that
     * they are emptied in place rather than set back to null.
     */
    private ArrayList<Integer> cityIds; // 城市IDs
    private ArrayList<Integer> provinceIds; // 省份IDs
    private ArrayList<Integer> regionIds; // 区域IDs
    private ArrayList<Integer> partTypeIds; // 类型

    /**
     * Collects every page loaded since the last reload. The same instance is handed to the adapter
     * on each refresh.
     */
    private List<Goods> goodsList = new ArrayList<>();

    /**
     * Created only when the intent carried extras.
     */
    private GoodsListRequest goodsListRequest;
    private GoodsListAdapter goodsAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_goods_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Binding has to come first, because the code below and initViews use the bound view
        // fields.
        ButterKnife.bind(this);
        // Registers for MessageCounter events handled by onEventMainThread; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        // Without extras the method shows a toast and stops, so no request is made and
        // goodsListRequest and brandIds stay null.
        if (getIntent() == null || getIntent().getExtras() == null) {
            ToastUtils.showResToast(R.string.text_extra_error);
            return;
        }
        Bundle extra = getIntent().getExtras();
        if (extra == null) {
            ToastUtils.showResToast(R.string.text_extra_error);
            closeDialog();
        } else {
            // Missing int extras read as 0, so a missing brand id never passes the brandId > 0
            // check below.
            fromType = extra.getInt("extra_from");
            searchKeyword = extra.getString("extra_search_str", "");
            brandId = extra.getInt("extra_brand_id", 0);
            brandName = extra.getString("extra_brand_name");

            brandIds = new ArrayList<>();
            // For example, entering from brand 12 starts brandIds as [12], so the brand filters
            // every request from the first one.
            if (fromType == 2 && brandId > 0) {// 点品牌进入该页面，品牌直接作为筛选条件
                brandIds.add(brandId);
            }

            goodsListRequest = new GoodsListRequest(getApplicationContext());
            // The first page shows a waiting dialog; lastSeq is still 0 here.
            requestGoods(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message dot is read again on every resume, so it is current when returning from
        // another screen.
        setNextMainHasDot(AppPreferences.getInstance().hasNewMsg());
    }

    @Override
    protected void initViews() {
        switch (fromType) {
            case 1: // 首页搜索进入
                mTbTitle.setVisibility(View.GONE);
                mVSearch.setVisibility(View.VISIBLE);
                // The search header replaces the title bar here, so the back button is wired by
                // hand instead of through setCommonBack.
                mIvBack.setOnClickListener(GoodsListBackClickListener.create(this));

                // 排序按钮
                mLlSortModel.setVisibility(View.GONE);
                mLlSortSales.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(searchKeyword)) {
                    mEtSearchGoods.setText(searchKeyword);
                }
                break;
            case 2: // 品牌点击进入
                // 顶部Title
                mTbTitle.setVisibility(View.VISIBLE);
                mVSearch.setVisibility(View.GONE);
                setMainTitle(brandName);
                setCommonBack();
                setNextMainIcon(R.drawable.icon_next_btn_msg_selector, GoodsListMessageClickListener.create(this));
                setNextMainHasDot(AppPreferences.getInstance().hasNewMsg());

                // 排序按钮
                mLlSortModel.setVisibility(View.VISIBLE);
                mLlSortSales.setVisibility(View.GONE);

                break;
        }

        // The adapter starts without data; refreshGoodsView later hands it goodsList once a page
        // arrives.
        goodsAdapter = new GoodsListAdapter(GoodsListActivity.this, null);
        mPtrRvGoodsList.setAdapter(goodsAdapter);
        // BOTH turns on pull-down refresh and pull-up paging. onResult narrows this to
        // PULL_FROM_START once a page comes back empty.
        mPtrRvGoodsList.setMode(PullToRefreshBase.Mode.BOTH);

        // These two boxes are only ever checked from code, in onActivityResult and resetSortState,
        // so that they show whether a model or filter selection exists.
        mCbSortModel.setEnabled(false);
        mCbSortFilter.setEnabled(false);

        // 搜索
        mEtSearchGoods.setOnEditorActionListener(GoodsListEditorActionListener.create(this));
        mEtSearchGoods.setOnFocusChangeListener(GoodsListFocusChangeListener.create(this));

        // 分页加载
        mPtrRvGoodsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Restores pull-up, which an earlier empty page may have turned off, before
                // restarting from the first page. No dialog is shown, since the pull header
                // already shows progress.
                mPtrRvGoodsList.setMode(PullToRefreshBase.Mode.BOTH);
                reload(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-up does not reset lastSeq or goodsList, so the next page is appended to
                // what is already loaded.
                requestGoods(false);
            }
        });

        mCbStock.setOnCheckedChangeListener(GoodsListStockCheckedListener.create(this));
        mCbSortModel.setOnCheckedChangeListener(GoodsListSortModelCheckedListener.create(this));
        mCbSortFilter.setOnCheckedChangeListener(GoodsListSortFilterCheckedListener.create(this));
    }

    /**
     * Back按钮点击方法（搜索状态时使用）
     */
    void onBackClick(View v) {
        finish();
    }

    /**
     * 消息点击
     */
    void onMessageClick(View v) {
        // 我的消息列表
        Navigator.openTraderChat(GoodsListActivity.this, false, false);
    }

    /**
     * 输入法搜索行为
     */
    boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // The method returns true only for the keyboard's search action, so other editor actions
        // keep their default handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 搜索
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtSearchGoods.getWindowToken(), 0);

            // The text is taken as typed, so an empty box searches with an empty keyword.
            searchKeyword = mEtSearchGoods.getText().toString();
            // Sorts and filters are reset before reloading, so a new search starts from the
            // default order. Unchecking "in stock only" reloads by itself, so no second reload.
            boolean stockWasOn = stockOnly;
            resetSortState();
            if (!stockWasOn) reload(true);
            handled = true;
        }
        return handled;
    }

    /**
     * 焦点改变行为
     */
    void onSearchFocusChanged(View v, boolean hasFocus) {
        // The cursor is shown only while the search box has focus.
        mEtSearchGoods.setCursorVisible(hasFocus);
    }

    /**
     * 有无货切换事件
     */
    void onStockCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Kept in step with the checkbox so that the stock row click in onClick can toggle it by
        // negating this flag.
        this.stockOnly = isChecked;
        if (isChecked) {
            // 点击只看有货
            stockSort = Goods.STOCK_TYPE_HAS_STOCK;
            mTvStock.setTextColor(getResources().getColor(R.color.prints_blue));
        } else {
            // 不看有货
            stockSort = Goods.STOCK_TYPE_ALL;
            mTvStock.setTextColor(getResources().getColor(R.color.text_black_66));
        }

        // The stock filter changes the whole result set, so paging starts again from the first
        // page.
        reload(true);
    }

    /**
     * 型号按钮改变事件
     */
    void onSortModelCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This only recolours the label. The matching reload for a model change happens in
        // onActivityResult.
        if (isChecked) {
            // 选中
            mTvSortModel.setTextColor(getResources().getColor(R.color.prints_blue));
        } else {
            // 未选中
            mTvSortModel.setTextColor(getResources().getColor(R.color.text_black_66));
        }
    }


    /**
     * 筛选按钮改变事件
     */
    void onSortFilterCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This only recolours the label; onActivityResult does the reload after the filter screen
        // returns.
        if (isChecked) {
            // 选中
            mTvSortFilter.setTextColor(getResources().getColor(R.color.prints_blue));
        } else {
            // 未选中
            mTvSortFilter.setTextColor(getResources().getColor(R.color.text_black_66));
        }
    }

    /**
     * 单独搜索时，重置排序状态
     */
    private void resetSortState() {
        // Clears the filter lists but leaves selectedModels and mCbSortModel as they are.
        clearFilterSelection();
        // Unchecking here only resets the label colour; the reload comes from the stock reset at
        // the end.
        mCbSortFilter.setChecked(false);

        // 重置价格
        priceSort = Goods.PRICE_SORT_TYPE_DEFAULT;
        mTvSortPrice.setTextColor(getResources().getColor(R.color.text_black_66));
        mIvSortPrice.setBackgroundResource(R.mipmap.icon_sort_arrow_nor);
        // 重置销量
        salesSort = Goods.SALES_SORT_TYPE_DEFAULT;
        mTvSortSales.setTextColor(getResources().getColor(R.color.text_black_66));
        mIvSortSales.setBackgroundResource(R.mipmap.icon_sort_arrow_nor);

        // 重置库存 (last: its listener reloads with the state reset above)
        mCbStock.setChecked(false);
    }

    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sort_stock:
                // 有无库存
                mCbStock.setChecked(!stockOnly);
                break;
            case R.id.ll_sort_price:
                // 价格排序
                mTvSortPrice.setTextColor(getResources().getColor(R.color.prints_blue));
                // Price clicks cycle default → ascending → descending → ascending. The default
                // state comes back only through a sales click or resetSortState.
                switch (priceSort) {
                    case Goods.PRICE_SORT_TYPE_DEFAULT: // 默认
                        priceSort = Goods.PRICE_SORT_TYPE_ASC; // 升序
                        // 箭头
                        mIvSortPrice.setBackgroundResource(R.mipmap.icon_sort_arrow_asc_pre);
                        break;
                    case Goods.PRICE_SORT_TYPE_ASC: // 从低到高
                        priceSort = Goods.PRICE_SORT_TYPE_DES; // 降序
                        // 箭头
                        mIvSortPrice.setBackgroundResource(R.mipmap.icon_sort_arrow_desc_pre);
                        break;
                    case Goods.PRICE_SORT_TYPE_DES: // 从高到低
                        priceSort = Goods.PRICE_SORT_TYPE_ASC; // 升序
                        // 箭头
                        mIvSortPrice.setBackgroundResource(R.mipmap.icon_sort_arrow_asc_pre);
                        break;
                }

                // 重置销量
                salesSort = Goods.SALES_SORT_TYPE_DEFAULT;
                mTvSortSales.setTextColor(getResources().getColor(R.color.text_black_66));
                mIvSortSales.setBackgroundResource(R.mipmap.icon_sort_arrow_nor);

                reload(true);
                break;
            case R.id.ll_sort_sales:
                // 销量排序
                // 箭头
                mTvSortSales.setTextColor(getResources().getColor(R.color.prints_blue));
                // Sales clicks follow the same cycle: default → ascending → descending →
                // ascending.
                switch (salesSort) {
                    case Goods.SALES_SORT_TYPE_DEFAULT: // 默认
                        salesSort = Goods.SALES_SORT_TYPE_ASC; // 升序
                        // 箭头
                        mIvSortSales.setBackgroundResource(R.mipmap.icon_sort_arrow_asc_pre);
                        break;
                    case Goods.SALES_SORT_TYPE_ASC: // 从低到高
                        salesSort = Goods.SALES_SORT_TYPE_DES; // 降序
                        // 箭头
                        mIvSortSales.setBackgroundResource(R.mipmap.icon_sort_arrow_desc_pre);
                        break;
                    case Goods.SALES_SORT_TYPE_DES: // 从高到低
                        salesSort = Goods.SALES_SORT_TYPE_ASC; // 升序
                        // 箭头
                        mIvSortSales.setBackgroundResource(R.mipmap.icon_sort_arrow_asc_pre);
                        break;
                }

                // 重置价格
                priceSort = Goods.PRICE_SORT_TYPE_DEFAULT;
                mTvSortPrice.setTextColor(getResources().getColor(R.color.text_black_66));
                mIvSortPrice.setBackgroundResource(R.mipmap.icon_sort_arrow_nor);

                reload(true);
                break;
            case R.id.ll_sort_model:
                // 型号选择
                // searchKeyword 搜索关键词 stockSort 有无货 brandIds 品牌ids
                // selectedModels 型号列表
                Navigator.openFilterModelList(this, searchKeyword, stockSort, brandIds, selectedModels, true, 2);
                break;
            case R.id.ll_sort_filter:
                // 筛选
                GoodsFilterCode goodsFilterCode = new GoodsFilterCode();
                goodsFilterCode.setArrBrandId(brandIds);
                goodsFilterCode.setArrCityId(cityIds);
                goodsFilterCode.setArrPartType(partTypeIds);
                goodsFilterCode.setArrRegionId(regionIds);
                goodsFilterCode.setArrProvinceId(provinceIds);

                Navigator.openFilterList(GoodsListActivity.this, fromType, searchKeyword, stockSort, goodsFilterCode, true, 1);
                break;
        }
    }

    /**
     * 重新加载商品列表
     *
     * @param isShowDialog 是否显示提示框
     */
    private void reload(boolean isShowDialog) {
        // Resetting to 0 and emptying the list makes the next page replace the old results instead
        // of being appended to them.
        lastSeq = 0;
        goodsList.clear();
        requestGoods(isShowDialog);
    }

    /**
     * 请求商品列表
     *
     * @param isShowDialog 是否显示提示框
     */
    private void requestGoods(boolean isShowDialog) {
        // Pull-down passes false here, since the pull header already shows progress.
        if (isShowDialog) {
            showWaitingDialog(false);
        }

        // Every filter list is passed as it stands, so each may be null, empty or filled.
        goodsListRequest.requestGoodsList(lastSeq, searchKeyword, stockSort, priceSort, salesSort, selectedModels,
                brandIds, cityIds, provinceIds, regionIds, partTypeIds, this);
    }

    @Override
    public void onResult(Object result, String error, String msg) {
        // The dialog and the pull state are closed first, because every outcome, errors included,
        // ends the request.
        closeDialog();
        mPtrRvGoodsList.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                getString(R.string.text_refresh_time, TimeUtils.getCurrentTime()));
        mPtrRvGoodsList.onRefreshComplete();

        // On an error the list and the empty layout stay as they were; only the toast is shown.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(error);
        } else {
            // The request side delivers either a List<Goods> or null here.
            List<Goods> subList = (List<Goods>) result;
            // An empty page means there is nothing after lastSeq, so pull-up is turned off until a
            // pull-down restores BOTH.
            if (subList == null || subList.size() == 0) {
                mPtrRvGoodsList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPtrRvGoodsList.setMode(PullToRefreshBase.Mode.BOTH);
                // For example, a page whose last item has seq 87 makes the next pull-up send 87.
                lastSeq = subList.get(subList.size() - 1).getSeq();

                goodsList.addAll(subList);
            }

            refreshGoodsView();
        }
    }

    @Override
    public void onFailure() {
        closeDialog();
        mPtrRvGoodsList.onRefreshComplete();
        refreshGoodsView();
    }

    /**
     * 刷新商品列表
     */
    private void refreshGoodsView() {
        // When the list is empty the adapter is not updated; the list view is simply hidden behind
        // the empty layout.
        if (goodsList.size() == 0) {
            mRlEmpty.setVisibility(View.VISIBLE);
            mPtrRvGoodsList.setVisibility(View.GONE);
        } else {
            mRlEmpty.setVisibility(View.GONE);
            mPtrRvGoodsList.setVisibility(View.VISIBLE);

            goodsAdapter.setNewData(goodsList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen changes nothing and does not reload.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 1:
                        GoodsFilterCode goodsFilterCode = (GoodsFilterCode) data.getSerializableExtra("extra_filter_code_obj");
                        // 品牌ID
                        if (fromType != 2) {
                            // 点品牌进入该页面，品牌直接作为筛选条件
                            brandIds = goodsFilterCode.getArrBrandId();
                        }
                        // 城市ID
                        cityIds = goodsFilterCode.getArrCityId();
                        // 省份ID
                        provinceIds = goodsFilterCode.getArrProvinceId();
                        // 区域ID
                        regionIds = goodsFilterCode.getArrRegionId();
                        // 配件类型
                        partTypeIds = goodsFilterCode.getArrPartType();

                        // The filter box is checked when any list is non-empty. Brands count only
                        // outside brand entry, so for brand 12 entered from the brand list, [12]
                        // alone does not mark a filter as active.
                        if ((fromType != 2 && brandIds != null && brandIds.size() > 0) || (cityIds != null && cityIds.size() > 0)
                                || (provinceIds != null && provinceIds.size() > 0) || (regionIds != null && regionIds.size() > 0)
                                || (partTypeIds != null && partTypeIds.size() > 0)) {
                            // 筛选条件存在
                            mCbSortFilter.setChecked(true);
                        } else {
                            // 筛选条件不存在
                            mCbSortFilter.setChecked(false);
                        }
                        break;

                    case 2:
                        // The models that come back replace the previous selection; an empty or
                        // null list unchecks the model box.
                        selectedModels = data.getStringArrayListExtra("extra_arr_model");

                        if (selectedModels != null && selectedModels.size() > 0) {
                            // 选中
                            mCbSortModel.setChecked(true);
                        } else {
                            // 未选中
                            mCbSortModel.setChecked(false);
                        }
                        break;
                }
            } else {
                // 返回空数据
                switch (requestCode) {
                    case 1:
                        clearFilterSelection();
                        mCbSortFilter.setChecked(false);
                        break;
                    case 2:
                        if (selectedModels != null) {
                            selectedModels.clear();
                        }
                        mCbSortModel.setChecked(false);
                        break;
                }
            }

            // Every OK result, with or without data, restarts paging from the first page.
            reload(true);
        }
    }

    /**
     * Empties the brand, city, province, region and part-type lists in place, skipping null ones.
     * The brand list of a brand entry (fromType 2) keeps its locked brand.
     */
    private void clearFilterSelection() {
        if (brandIds != null && fromType != 2) {
            brandIds.clear();
        }
        if (cityIds != null) {
            cityIds.clear();
        }
        if (provinceIds != null) {
            provinceIds.clear();
        }
        if (regionIds != null) {
            regionIds.clear();
        }
        if (partTypeIds != null) {
            partTypeIds.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新消息提示小红点
     */
    @Subscribe
    public void onEventMainThread(MessageCounter counter) {
        // Only type 17 refreshes the message dot; any other type is ignored.
        switch (counter.getType()) {
            case 17:
                setNextMainHasDot(AppPreferences.getInstance().hasNewMsg());
                break;
        }
    }
}
