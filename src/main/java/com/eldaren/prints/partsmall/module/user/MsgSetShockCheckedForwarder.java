/*
 * Bridges a checkbox callback to a static handler in MsgSetActivity.
 */
package com.eldaren.prints.partsmall.module.user;

import android.widget.CompoundButton;

/**
 * Calls the static MsgSetActivity.onShockChecked, so it holds no activity and one shared instance
 * suffices.
 */
final class MsgSetShockCheckedForwarder implements CompoundButton.OnCheckedChangeListener {

    private static final MsgSetShockCheckedForwarder INSTANCE = new MsgSetShockCheckedForwarder();

    private MsgSetShockCheckedForwarder() {
    }

    public static CompoundButton.OnCheckedChangeListener create() {
        // Returns the single shared instance, created when the class loads.
        return INSTANCE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Button and state pass through unchanged.
        MsgSetActivity.onShockChecked(buttonView, isChecked);
    }
}
