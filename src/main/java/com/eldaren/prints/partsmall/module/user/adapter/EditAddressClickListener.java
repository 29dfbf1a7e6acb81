/*
 * Click handler for a row's edit icon: it holds the adapter and the address shown in that row, and
 * on click asks the adapter to open the edit screen for that address.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.view.View;

import com.eldaren.prints.partsmall.entity.user.AddressInfo;

final class EditAddressClickListener implements View.OnClickListener {

    private final AddressAdapter adapter;
    private final AddressInfo info;

    private EditAddressClickListener(AddressAdapter adapter, AddressInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    public static View.OnClickListener create(AddressAdapter adapter, AddressInfo info) {
        return new EditAddressClickListener(adapter, info);
    }

    @Override
    public void onClick(View v) {
        adapter.startEditPage(info, v);
    }
}
