/*
 * Turns any click on the view this is registered on into a call to AddressListActivity.onAddClick
 * with that view. Instances come only from create.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

final class AddressListClickForwarder implements View.OnClickListener {

    private final AddressListActivity activity;

    private AddressListClickForwarder(AddressListActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(AddressListActivity activity) {
        return new AddressListClickForwarder(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onAddClick(v);
    }
}
