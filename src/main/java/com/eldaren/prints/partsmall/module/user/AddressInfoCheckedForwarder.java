/*
 * Turns a compound button's checked-state change into a call to
 * AddressInfoActivity.onDefaultChecked, passing the button and its new state unchanged. The
 * private constructor means create is the only way to bind an activity.
 */
package com.eldaren.prints.partsmall.module.user;

import android.widget.CompoundButton;

final class AddressInfoCheckedForwarder implements CompoundButton.OnCheckedChangeListener {

    private final AddressInfoActivity activity;

    private AddressInfoCheckedForwarder(AddressInfoActivity activity) {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create(AddressInfoActivity activity) {
        return new AddressInfoCheckedForwarder(activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.onDefaultChecked(buttonView, isChecked);
    }
}
