package com.eldaren.prints.partsmall.module.cart;

import com.eldaren.prints.partsmall.module.cart.list.SellerAdapter;

/**
 * 商品数量改变监听
 */
final class CartCountListener implements SellerAdapter.OnSelectionChangeListener {

    /**
     * Forwards SellerAdapter selection changes to CartActivity.countChange, passing selectCount,
     * lastChangeId and isSelected through unchanged.
     */
    private final CartActivity activity;

    private CartCountListener(CartActivity activityArg) {
        this.activity = activityArg;
    }

    public static SellerAdapter.OnSelectionChangeListener create(CartActivity activityArg) {
        return new CartCountListener(activityArg);
    }

    @Override
    public void onSelectionChange(int selectCount, long lastChangeId, boolean isSelected) {
        this.activity.countChange(selectCount, lastChangeId, isSelected);
    }
}
