/*
 * Relays AdapterView item clicks to AddressListActivity.onAddressItemClick, passing the parent,
 * clicked view, position and row id unchanged. Instances come only from create, which binds one
 * activity to a new listener.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;
import android.widget.AdapterView;

final class AddressListItemClickForwarder implements AdapterView.OnItemClickListener {

    private final AddressListActivity activity;

    private AddressListItemClickForwarder(AddressListActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(AddressListActivity activity) {
        return new AddressListItemClickForwarder(activity);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.onAddressItemClick(parent, view, position, id);
    }
}
