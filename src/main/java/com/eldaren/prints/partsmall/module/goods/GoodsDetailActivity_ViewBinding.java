/*
 * Connects GoodsDetailActivity's view fields to views found by id in the source view. Clicks on
 * the add-tag, assistant and add-to-cart views are routed to the activity's onClick through
 * debouncing listeners. The constructor does all lookups and wiring at once. unbind reverses this
 * by nulling every field, detaching the three listeners and dropping the target, after which any
 * further unbind throws.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.PrintsAutoPlay;
import com.eldaren.prints.partsmall.widget.UpDownNumView;

public class GoodsDetailActivity_ViewBinding<T extends GoodsDetailActivity> implements Unbinder {
    protected T target;
    /**
     * Kept only so unbind can remove the listeners set on these views.
     */
    private View viewAddTag;
    private View viewApplyAssistant;
    private View viewAddShopping;

    /**
     * Each required lookup throws IllegalStateException naming the field if the id is missing or
     * the view has another type, so a layout change fails at bind time instead of leaving a null
     * field.
     */
    public GoodsDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mTvGoodsName = Utils.findRequiredViewAsType(source, R.id.goods_name_tv, "field 'mTvGoodsName'", TextView.class);
        target.mTvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.goods_price_tv, "field 'mTvGoodsPrice'", TextView.class);
        target.mPapBanner = Utils.findRequiredViewAsType(source, R.id.banner_pap, "field 'mPapBanner'", PrintsAutoPlay.class);
        target.mTvStock = Utils.findRequiredViewAsType(source, R.id.stock_tv, "field 'mTvStock'", TextView.class);
        target.mTvSales = Utils.findRequiredViewAsType(source, R.id.sales_tv, "field 'mTvSales'", TextView.class);
        target.mTvCity = Utils.findRequiredViewAsType(source, R.id.city_tv, "field 'mTvCity'", TextView.class);
        target.mTvScopeTag = Utils.findRequiredViewAsType(source, R.id.scope_tag_tv, "field 'mTvScopeTag'", TextView.class);
        target.mRvScopeTag = Utils.findRequiredViewAsType(source, R.id.scope_tag_rv, "field 'mRvScopeTag'", RecyclerView.class);
        target.mTvSeller = Utils.findRequiredViewAsType(source, R.id.seller_tv, "field 'mTvSeller'", TextView.class);
        target.mTvBrand = Utils.findRequiredViewAsType(source, R.id.brand_tv, "field 'mTvBrand'", TextView.class);
        target.mTvStandard = Utils.findRequiredViewAsType(source, R.id.standard_tv, "field 'mTvStandard'", TextView.class);
        target.mTvInstructions = Utils.findRequiredViewAsType(source, R.id.instructions_tv, "field 'mTvInstructions'", TextView.class);
        target.mVBuyNum = Utils.findRequiredViewAsType(source, R.id.buy_num_view, "field 'mVBuyNum'", UpDownNumView.class);
        target.mIvCartAnimIcon = Utils.findRequiredViewAsType(source, R.id.cart_anim_icon_iv, "field 'mIvCartAnimIcon'", ImageView.class);
        View view;
        // This view is both stored in mAddTagTv and given the click listener, and the description
        // names both the field and the method so a failed lookup reports both uses.
        view = Utils.findRequiredView(source, R.id.add_tag_tv, "field 'mAddTagTv' and method 'onClick'");
        target.mAddTagTv = Utils.castView(view, R.id.add_tag_tv, "field 'mAddTagTv'", TextView.class);
        viewAddTag = view;
        // DebouncingOnClickListener drops a click that follows right after another, so a double
        // tap does not call onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.apply_assistant_tv, "field 'mApplyAssistantTv' and method 'onClick'");
        target.mApplyAssistantTv = Utils.castView(view, R.id.apply_assistant_tv, "field 'mApplyAssistantTv'", TextView.class);
        viewApplyAssistant = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mBuyNumTitleTv = Utils.findRequiredViewAsType(source, R.id.buy_num_title_tv, "field 'mBuyNumTitleTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.add_shopping, "field 'mAddShopping' and method 'onClick'");
        target.mAddShopping = Utils.castView(view, R.id.add_shopping, "field 'mAddShopping'", TextView.class);
        viewAddShopping = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mTvScope = Utils.findRequiredViewAsType(source, R.id.tv_scope, "field 'mTvScope'", TextView.class);
        target.mTvTagEmpty = Utils.findRequiredViewAsType(source, R.id.tv_tag_empty, "field 'mTvTagEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of unbind, so a second call stops here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvGoodsName = null;
        target.mTvGoodsPrice = null;
        target.mPapBanner = null;
        target.mTvStock = null;
        target.mTvSales = null;
        target.mTvCity = null;
        target.mTvScopeTag = null;
        target.mRvScopeTag = null;
        target.mTvSeller = null;
        target.mTvBrand = null;
        target.mTvStandard = null;
        target.mTvInstructions = null;
        target.mVBuyNum = null;
        target.mIvCartAnimIcon = null;
        target.mAddTagTv = null;
        target.mApplyAssistantTv = null;
        target.mScrollView = null;
        target.mBuyNumTitleTv = null;
        target.mAddShopping = null;
        target.mTvScope = null;
        target.mTvTagEmpty = null;

        // Removing the listeners breaks the link from these views back to the target through the
        // anonymous listener classes.
        viewAddTag.setOnClickListener(null);
        viewAddTag = null;
        viewApplyAssistant.setOnClickListener(null);
        viewApplyAssistant = null;
        viewAddShopping.setOnClickListener(null);
        viewAddShopping = null;

        this.target = null;
    }
}
