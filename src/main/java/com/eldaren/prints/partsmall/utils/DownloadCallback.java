/*
 * Holds an update's info, a context and a cancelable flag until ImageChooser reports completion,
 * then starts the APK download from the info's URL.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Context;

import com.eldaren.prints.partsmall.entity.user.VesionInfo;

final class DownloadCallback implements ImageChooser.UploadFinishListener {
    private final VesionInfo info;
    private final Context context;
    private final boolean cancelable;

    private DownloadCallback(VesionInfo info, Context context, boolean cancelable) {
        this.info = info;
        this.context = context;
        this.cancelable = cancelable;
    }

    public static ImageChooser.UploadFinishListener create(VesionInfo info, Context context, boolean cancelable) {
        return new DownloadCallback(info, context, cancelable);
    }

    @Override
    public void onFinish() {
        // The flag decides whether the progress dialog gets a cancel button and can be closed by
        // the user.
        AppUpdater.downloadApk(info.getUrl(), context, cancelable);
    }
}
