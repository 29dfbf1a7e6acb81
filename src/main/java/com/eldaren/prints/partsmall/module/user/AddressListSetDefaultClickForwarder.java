/*
 * Gives a ConfirmDialog a click listener that carries one address's data, so the confirmation work
 * stays in AddressListActivity.onSetDefaultConfirmed.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

/**
 * Captures the address, its list position and the confirm dialog when created. A click calls
 * onSetDefaultConfirmed with those captured values, so the position is never re-read.
 */
final class AddressListSetDefaultClickForwarder implements View.OnClickListener {

    private final AddressListActivity activity;
    private final AddressInfo info;
    /**
     * Fixed at creation; a change to the list before the click does not update it.
     */
    private final int position;
    /**
     * Passed on so the activity can act on the dialog that showed the button.
     */
    private final ConfirmDialog dialog;

    private AddressListSetDefaultClickForwarder(AddressListActivity activity, AddressInfo info, int position, ConfirmDialog dialog) {
        this.activity = activity;
        this.info = info;
        this.position = position;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(AddressListActivity activity, AddressInfo info, int position, ConfirmDialog dialog) {
        return new AddressListSetDefaultClickForwarder(activity, info, position, dialog);
    }

    @Override
    public void onClick(View v) {
        // The clicked view goes last, after the captured values.
        activity.onSetDefaultConfirmed(info, position, dialog, v);
    }
}
