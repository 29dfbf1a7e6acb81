package com.eldaren.prints.partsmall.module.cart;

import com.eldaren.prints.partsmall.module.cart.list.SellerAdapter;

/**
 * 商家下商品选中改变监听
 */
final class CartSelectListener implements SellerAdapter.OnCountChangeListener {

    /**
     * Forwards SellerAdapter count changes to CartActivity.selectChange. The first argument is a
     * group position, not a count.
     */
    private final CartActivity activity;

    private CartSelectListener(CartActivity activityArg) {
        this.activity = activityArg;
    }

    public static SellerAdapter.OnCountChangeListener create(CartActivity activityArg) {
        return new CartSelectListener(activityArg);
    }

    @Override
    public void onCountChange(int groupPosition, long lastChangeId, boolean isSelected) {
        this.activity.selectChange(groupPosition, lastChangeId, isSelected);
    }
}
