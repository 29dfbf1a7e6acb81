package com.eldaren.prints.partsmall.module.user;

import android.widget.CompoundButton;

/**
 * Calls the static MsgSetActivity.onNotifyChecked, so it holds no activity and one shared instance
 * suffices.
 */
final class MsgSetCheckedForwarderA implements CompoundButton.OnCheckedChangeListener {

    private static final MsgSetCheckedForwarderA INSTANCE = new MsgSetCheckedForwarderA();

    private MsgSetCheckedForwarderA() {
    }

    public static CompoundButton.OnCheckedChangeListener create() {
        return INSTANCE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MsgSetActivity.onNotifyChecked(buttonView, isChecked);
    }
}
