/*
 * Click listener that forwards every click, with the clicked view, to the edit activity's
 * onBackClick; the private constructor leaves create as the only way to build one.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.view.View;

final class AddressEditClickListener implements View.OnClickListener {
    private final OrderAddressEditActivity activity;

    private AddressEditClickListener(OrderAddressEditActivity activityArg) {
        this.activity = activityArg;
    }

    public static View.OnClickListener create(OrderAddressEditActivity activityArg) {
        return new AddressEditClickListener(activityArg);
    }

    @Override
    public void onClick(View view) {
        activity.onBackClick(view);
    }
}
