/*
 * Adapts a click to SettingActivity and adds no logic; the clicked view is passed through
 * unchanged.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

/**
 * Forwards every click to SettingActivity.gotoSetPassword. Each instance is bound to one activity.
 */
final class SettingSetPasswordClickForwarder implements View.OnClickListener {

    /**
     * Held strongly while the view keeps this listener.
     */
    private final SettingActivity activity;

    private SettingSetPasswordClickForwarder(SettingActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingActivity activity) {
        return new SettingSetPasswordClickForwarder(activity);
    }

    @Override
    public void onClick(View v) {
        activity.gotoSetPassword(v);
    }
}
