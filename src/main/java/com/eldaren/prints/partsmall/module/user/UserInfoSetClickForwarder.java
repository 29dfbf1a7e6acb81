/*
 * Turns a click into a call to UserInfoSetActivity.saveInput with the clicked view. Instances come
 * only from create.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

final class UserInfoSetClickForwarder implements View.OnClickListener {

    private final UserInfoSetActivity activity;

    private UserInfoSetClickForwarder(UserInfoSetActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(UserInfoSetActivity activity) {
        return new UserInfoSetClickForwarder(activity);
    }

    @Override
    public void onClick(View v) {
        activity.saveInput(v);
    }
}
