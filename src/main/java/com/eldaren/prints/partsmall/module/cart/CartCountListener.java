/*
 * Adapter callback that links per-row quantity edits in SellerAdapter to the cart screen's totals.
 * Callers get it from create, typed as the listener interface.
 */
package com.eldaren.prints.partsmall.module.cart;

import com.eldaren.prints.partsmall.module.cart.list.SellerAdapter;

/**
 * 商品数量改变监听
 */
final class CartCountListener implements SellerAdapter.OnCountChangeListener {

    /**
     * Forwards SellerAdapter count changes to CartActivity.updateEditCount, passing count, price
     * and isSelected through unchanged.
     */
    private final CartActivity activity;

    private CartCountListener(CartActivity activityArg) {
        this.activity = activityArg;
    }

    public static SellerAdapter.OnCountChangeListener create(CartActivity activityArg) {
        return new CartCountListener(activityArg);
    }

    /**
     * The price arrives as a long and reaches updateEditCount as a long, with no narrowing to int
     * on the way.
     */
    @Override
    public void onCountChanged(int count, long price, boolean isSelected) {
        this.activity.updateEditCount(count, price, isSelected);
    }
}
