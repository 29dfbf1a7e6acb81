/*
 * Puts picture and download work behind runtime permissions. Both public entry points pass their
 * own permission list and refusal message to request. request asks through RxPermissions and, on
 * its single answer, either runs the listener or, when the context is an Activity, opens
 * DialogUtil's settings dialog.
 */
package com.eldaren.prints.partsmall.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.eldaren.prints.partsmall.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

/**
 * 权限检查入口
 * <p>
 * Asks for the permissions a job needs and calls the listener only once they are granted. When
 * they are refused, a dialog that leads to the app settings is shown instead.
 */
public class ImageChooser {

    /**
     * Called once the permissions are granted.
     */
    public interface UploadFinishListener {
        void onFinish();
    }

    /**
     * Before picking a picture: camera and storage.
     */
    public static void choose(Activity activity, UploadFinishListener listener) {
        request(activity, listener, R.string.text_permission_camera_storage_msg,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Before writing to external storage (the APK download): storage.
     */
    public static void start(Context context, UploadFinishListener listener) {
        request(context, listener, R.string.text_permission_storage_msg,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void request(final Context context, final UploadFinishListener listener,
                                final int deniedMsgRes, String... permissions) {
        // RxPermissions emits one Boolean for the whole list, true only when every permission is
        // granted, so a single refusal leads to the dialog instead.
        RxPermissions.getInstance(context).request(permissions).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    // listener is called without a null check, so it must be given.
                    listener.onFinish();
                } else if (context instanceof Activity) {
                    DialogUtil.showPermissionDialog((Activity) context, deniedMsgRes,
                            R.string.text_permission_open_settings, null);
                }
            }
        });
    }
}
