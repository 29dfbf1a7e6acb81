/*
 * Click listener that sends each click on the view it is attached to into
 * CartActivity.onEditClick; it is created only through the static factory.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.view.View;

final class CartClickListener implements View.OnClickListener {

    private final CartActivity activity;

    private CartClickListener(CartActivity activityArg) {
        activity = activityArg;
    }

    public static View.OnClickListener create(CartActivity activityArg) {
        return new CartClickListener(activityArg);
    }

    @Override
    public void onClick(View view) {
        activity.onEditClick(view);
    }

}
