/*
 * Click listener that forwards every click, with the clicked view, to the edit activity's
 * openLogin; it is built only through the static create factory.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.view.View;

final class AddressEditViewClickListener implements View.OnClickListener {
    private final OrderAddressEditActivity activity;

    private AddressEditViewClickListener(OrderAddressEditActivity activityArg) {
        this.activity = activityArg;
    }

    public static View.OnClickListener create(OrderAddressEditActivity activityArg) {
        return new AddressEditViewClickListener(activityArg);
    }

    @Override
    public void onClick(View view) {
        activity.openLogin(view);
    }
}
