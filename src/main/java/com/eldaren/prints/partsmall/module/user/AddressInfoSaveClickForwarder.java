/*
 * Adapts a click to AddressInfoActivity and adds no logic; the view is passed through.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

/**
 * Forwards every click to AddressInfoActivity.onSaveClick. Each instance is bound to one activity.
 */
final class AddressInfoSaveClickForwarder implements View.OnClickListener {

    /**
     * Held strongly while the view keeps this listener.
     */
    private final AddressInfoActivity activity;

    private AddressInfoSaveClickForwarder(AddressInfoActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(AddressInfoActivity activity) {
        return new AddressInfoSaveClickForwarder(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onSaveClick(v);
    }
}
