/*
 * Implements ImageChooser's upload-finish listener by calling UserInfoAcivity.pickImage when
 * onFinish fires. create binds one activity to a new instance.
 */
package com.eldaren.prints.partsmall.module.user;

import com.eldaren.prints.partsmall.utils.ImageChooser;

final class UserInfoUploadCallbackForwarder implements ImageChooser.UploadFinishListener {

    private final UserInfoAcivity activity;

    private UserInfoUploadCallbackForwarder(UserInfoAcivity activity) {
        this.activity = activity;
    }

    public static ImageChooser.UploadFinishListener create(UserInfoAcivity activity) {
        return new UserInfoUploadCallbackForwarder(activity);
    }

    @Override
    public void onFinish() {
        activity.pickImage();
    }
}
