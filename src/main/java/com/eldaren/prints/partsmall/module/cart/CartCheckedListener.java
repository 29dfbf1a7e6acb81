/*
 * Checked-change listener that passes each toggle and its new checked state to
 * CartActivity.onBookSelectAllChanged. Each create call builds a fresh instance through the
 * private constructor, holding only the activity.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.widget.CompoundButton;

/**
 * 全选状态改变监听
 */
final class CartCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final CartActivity activity;

    private CartCheckedListener(CartActivity activityArg) {
        this.activity = activityArg;
    }

    public static CompoundButton.OnCheckedChangeListener create(CartActivity activityArg) {
        return new CartCheckedListener(activityArg);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.onBookSelectAllChanged(buttonView, isChecked);
    }

}
