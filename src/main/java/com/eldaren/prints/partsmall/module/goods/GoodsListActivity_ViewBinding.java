/*
 * Connects GoodsListActivity's view fields to views in the layout by id, and routes clicks on the
 * five ll_sort_* containers to the activity's onClick. The required lookups fail at once when an
 * id is missing from the layout, so the layout and these ids have to change together. unbind nulls
 * every field and removes the five click listeners; calling it a second time throws
 * IllegalStateException.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.ClearEditText;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

public class GoodsListActivity_ViewBinding<T extends GoodsListActivity> implements Unbinder {
    /**
     * Held until unbind so that clicks can reach the activity; unbind sets it to null, and that is
     * what the guard checks.
     */
    protected T target;

    /**
     * These views are kept only so that unbind can remove their click listeners. The stock row has
     * no matching field in the activity.
     */
    private View sortStockView;
    private View sortPriceView;
    private View sortSalesView;
    private View sortModelView;
    private View sortFilterView;

    public GoodsListActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mTbTitle = Utils.findRequiredView(source, R.id.tb_title, "field 'mTbTitle'");
        target.mVSearch = Utils.findRequiredView(source, R.id.v_search, "field 'mVSearch'");
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mEtSearchGoods = Utils.findRequiredViewAsType(source, R.id.et_search_goods, "field 'mEtSearchGoods'", ClearEditText.class);
        target.mTvStock = Utils.findRequiredViewAsType(source, R.id.tv_stock, "field 'mTvStock'", TextView.class);
        target.mCbStock = Utils.findRequiredViewAsType(source, R.id.cb_stock, "field 'mCbStock'", CheckBox.class);
        target.mTvSortPrice = Utils.findRequiredViewAsType(source, R.id.tv_sort_price, "field 'mTvSortPrice'", TextView.class);
        target.mIvSortPrice = Utils.findRequiredViewAsType(source, R.id.iv_sort_price, "field 'mIvSortPrice'", ImageView.class);
        // The message names both the field and the method, so a missing view reports every binding
        // that depends on it.
        View sortPrice = Utils.findRequiredView(source, R.id.ll_sort_price, "field 'mLlSortPrice' and method 'onClick'");
        target.mLlSortPrice = Utils.castView(sortPrice, R.id.ll_sort_price, "field 'mLlSortPrice'", LinearLayout.class);
        this.sortPriceView = sortPrice;
        // ButterKnife's debouncing listener ignores further clicks until the current one has been
        // handled, so a quick double tap does not step a sort twice.
        sortPrice.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mTvSortSales = Utils.findRequiredViewAsType(source, R.id.tv_sort_sales, "field 'mTvSortSales'", TextView.class);
        target.mIvSortSales = Utils.findRequiredViewAsType(source, R.id.iv_sort_sales, "field 'mIvSortSales'", ImageView.class);
        View sortSales = Utils.findRequiredView(source, R.id.ll_sort_sales, "field 'mLlSortSales' and method 'onClick'");
        target.mLlSortSales = Utils.castView(sortSales, R.id.ll_sort_sales, "field 'mLlSortSales'", LinearLayout.class);
        this.sortSalesView = sortSales;
        sortSales.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mTvSortModel = Utils.findRequiredViewAsType(source, R.id.tv_sort_model, "field 'mTvSortModel'", TextView.class);
        target.mCbSortModel = Utils.findRequiredViewAsType(source, R.id.cb_sort_model, "field 'mCbSortModel'", CheckBox.class);
        View sortModel = Utils.findRequiredView(source, R.id.ll_sort_model, "field 'mLlSortModel' and method 'onClick'");
        target.mLlSortModel = Utils.castView(sortModel, R.id.ll_sort_model, "field 'mLlSortModel'", LinearLayout.class);
        this.sortModelView = sortModel;
        sortModel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mTvSortFilter = Utils.findRequiredViewAsType(source, R.id.tv_sort_filter, "field 'mTvSortFilter'", TextView.class);
        target.mCbSortFilter = Utils.findRequiredViewAsType(source, R.id.cb_sort_filter, "field 'mCbSortFilter'", CheckBox.class);
        // 点击筛选
        View sortFilter = Utils.findRequiredView(source, R.id.ll_sort_filter, "field 'mLlSortFilter' and method 'onClick'");
        target.mLlSortFilter = Utils.castView(sortFilter, R.id.ll_sort_filter, "field 'mLlSortFilter'", LinearLayout.class);
        this.sortFilterView = sortFilter;
        sortFilter.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.mPtrRvGoodsList = Utils.findRequiredViewAsType(source, R.id.ptr_rv_goods_list, "field 'mPtrRvGoodsList'", PullToRefreshRecyclerView.class);
        target.mLlMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'mLlMain'", LinearLayout.class);
        target.mRlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'mRlEmpty'", RelativeLayout.class);

        // The stock row is bound only for its click, which is why onClick handles ll_sort_stock
        // even though the activity has no field for it.
        this.sortStockView = Utils.findRequiredView(source, R.id.ll_sort_stock, "method 'onClick'");
        this.sortStockView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, which would otherwise fail on the views that were
        // already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTbTitle = null;
        target.mVSearch = null;
        target.mIvBack = null;
        target.mEtSearchGoods = null;
        target.mTvStock = null;
        target.mCbStock = null;
        target.mTvSortPrice = null;
        target.mIvSortPrice = null;
        target.mLlSortPrice = null;
        target.mTvSortSales = null;
        target.mIvSortSales = null;
        target.mLlSortSales = null;
        target.mTvSortModel = null;
        target.mCbSortModel = null;
        target.mLlSortModel = null;
        target.mTvSortFilter = null;
        target.mCbSortFilter = null;
        target.mLlSortFilter = null;
        target.mPtrRvGoodsList = null;
        target.mLlMain = null;
        target.mRlEmpty = null;

        // Removing the listeners stops the views from keeping the activity reachable through
        // target after unbind.
        this.sortStockView.setOnClickListener(null);
        this.sortStockView = null;
        this.sortPriceView.setOnClickListener(null);
        this.sortPriceView = null;
        this.sortSalesView.setOnClickListener(null);
        this.sortSalesView = null;
        this.sortModelView.setOnClickListener(null);
        this.sortModelView = null;
        this.sortFilterView.setOnClickListener(null);
        this.sortFilterView = null;

        this.target = null;
    }
}
