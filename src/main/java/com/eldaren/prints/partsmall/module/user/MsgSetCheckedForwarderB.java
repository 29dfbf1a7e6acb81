package com.eldaren.prints.partsmall.module.user;

import android.widget.CompoundButton;

/**
 * Calls the static MsgSetActivity.onSoundChecked, so it holds no activity and one shared instance
 * suffices.
 */
final class MsgSetCheckedForwarderB implements CompoundButton.OnCheckedChangeListener {

    private static final MsgSetCheckedForwarderB INSTANCE = new MsgSetCheckedForwarderB();

    private MsgSetCheckedForwarderB() {
    }

    public static CompoundButton.OnCheckedChangeListener create() {
        return INSTANCE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MsgSetActivity.onSoundChecked(buttonView, isChecked);
    }
}
