/*
 * Turns a click into a call to CropImageActivity.saveCrop with the clicked view. Instances come
 * only from create, which wraps the given activity.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

final class CropImageClickForwarder implements View.OnClickListener {

    private final CropImageActivity activity;

    private CropImageClickForwarder(CropImageActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropImageActivity activity) {
        return new CropImageClickForwarder(activity);
    }

    @Override
    public void onClick(View v) {
        activity.saveCrop(v);
    }
}
