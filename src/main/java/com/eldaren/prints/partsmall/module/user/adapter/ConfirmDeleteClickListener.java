/*
 * Click handler for the positive button of the delete-confirm dialog. It keeps the adapter, the
 * dialog, the address and its row position, and on click hands all of them to
 * AddressAdapter.deleteAddress, which dismisses the dialog and sends the delete. The constructor
 * is private, so instances come only from create.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.view.View;

import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

final class ConfirmDeleteClickListener implements View.OnClickListener {

    private final AddressAdapter adapter;
    private final ConfirmDialog dialog;
    private final AddressInfo info;
    private final int position;

    private ConfirmDeleteClickListener(AddressAdapter adapter,
                                       ConfirmDialog dialog, AddressInfo info, int position) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.info = info;
        this.position = position;
    }

    public static View.OnClickListener create(AddressAdapter adapter,
                                              ConfirmDialog dialog, AddressInfo info, int position) {
        return new ConfirmDeleteClickListener(adapter, dialog, info, position);
    }

    @Override
    public void onClick(View v) {
        adapter.deleteAddress(dialog, info, position, v);
    }
}
