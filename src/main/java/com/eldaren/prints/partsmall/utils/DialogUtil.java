/*
 * Builds the dialog shown after a permission is refused. Its positive button leaves the app for
 * the system settings page of this package. Its negative button only closes the dialog and then
 * hands the click on to an optional listener; ImageChooser passes no listener.
 */
package com.eldaren.prints.partsmall.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.eldaren.prints.partsmall.R;

/**
 * 对话框工具类
 */
public class DialogUtil {

    /**
     * 权限被拒绝时的提示对话框
     * <p>
     * Shows msgRes with two buttons: buttonRes opens this app's page in the system settings, where
     * the permission can be switched on; cancel closes the dialog and then calls cancelListener
     * when one is given.
     */
    public static void showPermissionDialog(final Activity activity, int msgRes, int buttonRes,
                                            final DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setMessage(msgRes)
                .setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The package: Uri tells the settings screen which app's details page to
                        // open; without it ACTION_APPLICATION_DETAILS_SETTINGS has no app to show.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.text_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener gets the same dialog and button index, after the dialog has
                        // already been dismissed.
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                    }
                })
                .show();
    }
}
