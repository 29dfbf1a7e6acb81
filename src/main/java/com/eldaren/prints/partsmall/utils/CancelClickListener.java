/*
 * Supplies one shared listener for the download dialog's cancel button: it closes the dialog and
 * sets AppUpdater.cancelled, which the download loop checks after each chunk.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private static final CancelClickListener INSTANCE = new CancelClickListener();

    private CancelClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUpdater.cancelled = true;
    }
}
