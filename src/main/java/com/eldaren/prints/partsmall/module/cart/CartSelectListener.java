/*
 * Adapter callback that passes SellerAdapter selection changes, including the price as a long and
 * the new selected state, into CartActivity.updateSelection. Instances come from create.
 */
package com.eldaren.prints.partsmall.module.cart;

import com.eldaren.prints.partsmall.module.cart.list.SellerAdapter;

/**
 * 商家下商品选中改变监听
 */
final class CartSelectListener implements SellerAdapter.OnSelectionChangeListener {

    /**
     * Forwards SellerAdapter selection changes to CartActivity.updateSelection. The first argument
     * is the changed row's quantity.
     */
    private final CartActivity activity;

    private CartSelectListener(CartActivity activityArg) {
        this.activity = activityArg;
    }

    public static SellerAdapter.OnSelectionChangeListener create(CartActivity activityArg) {
        return new CartSelectListener(activityArg);
    }

    /**
     * Runs each time the adapter reports a change; nothing is filtered or batched before it
     * reaches the activity.
     */
    @Override
    public void onSelectionChanged(int count, long price, boolean isSelected) {
        this.activity.updateSelection(count, price, isSelected);
    }
}
