/*
 * Adapts a click to AddressInfoActivity and adds no logic; the clicked view is passed through
 * unchanged.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

/**
 * Forwards every click to AddressInfoActivity.onLocationClick. Each instance is bound to one
 * activity.
 */
final class AddressInfoLocationClickForwarder implements View.OnClickListener {

    /**
     * Held strongly while the view keeps this listener.
     */
    private final AddressInfoActivity activity;

    private AddressInfoLocationClickForwarder(AddressInfoActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(AddressInfoActivity activity) {
        return new AddressInfoLocationClickForwarder(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onLocationClick(v);
    }
}
