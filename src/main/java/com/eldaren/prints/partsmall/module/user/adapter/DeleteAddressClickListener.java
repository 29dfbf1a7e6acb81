/*
 * Click handler for a row's delete icon. It remembers the adapter, the address and its row
 * position, and on click calls AddressAdapter.showDeleteDialog, so the user is asked to confirm
 * before anything is removed. Instances are made only through create.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.view.View;

import com.eldaren.prints.partsmall.entity.user.AddressInfo;

final class DeleteAddressClickListener implements View.OnClickListener {

    private final AddressAdapter adapter;
    private final AddressInfo info;
    private final int position;

    private DeleteAddressClickListener(AddressAdapter adapter, AddressInfo info, int position) {
        this.adapter = adapter;
        this.info = info;
        this.position = position;
    }

    public static View.OnClickListener create(AddressAdapter adapter,
                                              AddressInfo info, int position) {
        return new DeleteAddressClickListener(adapter, info, position);
    }

    @Override
    public void onClick(View v) {
        adapter.showDeleteDialog(info, position, v);
    }
}
