/*
 * Checked-change listener that hands each toggle, with its button and new state, to
 * CartActivity.onEditSelectAllChanged. The private constructor means instances come only from
 * create, which returns a fresh object on every call.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.widget.CompoundButton;

/**
 * 购物车监听
 */
final class CartAllCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final CartActivity activity;

    private CartAllCheckedListener(CartActivity activityArg) {
        this.activity = activityArg;
    }

    public static CompoundButton.OnCheckedChangeListener create(CartActivity activityArg) {
        return new CartAllCheckedListener(activityArg);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.onEditSelectAllChanged(buttonView, isChecked);
    }

}
