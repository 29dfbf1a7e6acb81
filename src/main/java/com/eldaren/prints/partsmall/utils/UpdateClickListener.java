/*
 * Handles the update dialog's update button: it closes the dialog and calls ImageChooser.start
 * with a DownloadCallback, whose onFinish begins the APK download. The flag is true only for
 * update_type 0, so only optional updates get a cancelable progress dialog.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.eldaren.prints.partsmall.entity.user.VesionInfo;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    private final VesionInfo info;
    private final Context context;

    private UpdateClickListener(VesionInfo info, Context context) {
        this.info = info;
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(VesionInfo info, Context context) {
        return new UpdateClickListener(info, context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ImageChooser.start(context, DownloadCallback.create(info, context, info.getUpdate_type() == 0));
    }
}
