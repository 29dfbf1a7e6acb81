/*
 * Binds a click to SettingActivity.logout, passing both the ConfirmDialog captured at creation and
 * the clicked view. The dialog is fixed for each instance, so each dialog needs its own listener
 * from create.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

final class SettingDialogClickForwarder implements View.OnClickListener {

    private final SettingActivity activity;
    private final ConfirmDialog dialog;

    private SettingDialogClickForwarder(SettingActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(SettingActivity activity, ConfirmDialog dialog) {
        return new SettingDialogClickForwarder(activity, dialog);
    }

    @Override
    public void onClick(View v) {
        activity.logout(dialog, v);
    }
}
