/*
 * Adapts a click to SettingActivity and adds no logic; the clicked view is passed through.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

/**
 * Forwards every click to SettingActivity.showLogoutDialog. Each instance is bound to one
 * activity.
 */
final class SettingLogoutClickForwarder implements View.OnClickListener {

    /**
     * Held strongly while the view keeps this listener.
     */
    private final SettingActivity activity;

    private SettingLogoutClickForwarder(SettingActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingActivity activity) {
        return new SettingLogoutClickForwarder(activity);
    }

    @Override
    public void onClick(View v) {
        activity.showLogoutDialog(v);
    }
}
