/*
 * Runs the start-up screen: it asks for storage and phone-state permissions on first resume, then
 * checks the network and moves on to the main screen. A logged-in user goes straight to the delay,
 * while a guest first fetches a temporary uid through UserInfoApiClient, whose reply arrives in
 * onData. Both paths end in scheduleEnterMain, which posts message 0 to WelcomeHandler three
 * seconds later to open MainActivity and close this screen. Denied permission, no network or a
 * failed uid request close the screen instead.
 */
package com.eldaren.prints.partsmall.module.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.module.user.UserInfoApiClient;
import com.eldaren.prints.partsmall.utils.DeviceInfo;
import com.eldaren.prints.partsmall.utils.DialogUtil;
import com.eldaren.prints.partsmall.utils.JsonUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements DataCallback {

    /**
     * Created on the first offline check and reused; its message and confirm listener are set
     * again on each show.
     */
    private ConfirmDialog noNetworkDialog;
    private WelcomeHandler handler;
    private boolean permissionRequested;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        handler = new WelcomeHandler(this);
    }

    @Override
    protected void onResume() {
        // Requested on the first resume only: the system's permission prompt pauses the screen,
        // and asking again on the resume after it would run the entry a second time.
        if (!permissionRequested) {
            permissionRequested = true;
            // RxPermissions emits one Boolean for both permissions together, true only when all
            // are granted; StoragePermissionAction passes it to onStoragePermission.
            RxPermissions.getInstance(this).request("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE")
                    .subscribe(StoragePermissionAction.create(this));
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends must not open the main screen afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void onStoragePermission(Boolean granted) {
        if (granted) {
            checkNetworkAndEnter();
        } else {
            // Denial shows the permission dialog and finishes at once, so no network check or uid
            // fetch runs.
            DialogUtil.showPermissionDialog(this, R.string.text_open_read_external_storage_permission, R.string.text_open_app_permission, null);
            finish();
        }
    }

    private void checkNetworkAndEnter() {
        // The device id is stored before the network check, so it is saved even when the offline
        // dialog closes the screen.
        String deviceId = DeviceInfo.getDeviceId(this);
        AppPreferences.getInstance().setDeviceId(deviceId);

        if (!DeviceInfo.isNetworkAvailable(this)) {

            if (noNetworkDialog == null)
                noNetworkDialog = ConfirmDialog.create(this, R.layout.dialog_ok_btn_dialog_layout);
            noNetworkDialog.setMessage(R.string.text_check_network)
                    .setConfirmListener(DialogClickAction.create(this));
            noNetworkDialog.show();

            return;
        } else {
            if (AppPreferences.getInstance().isLogin()) {
                ApiRequests.sendLogin();
                scheduleEnterMain();

            } else {
                // This screen is passed as the DataCallback, so the reply lands in onData or
                // onEmpty.
                new UserInfoApiClient(this).fetchTempUid(this, "get_temp_uid", this);
            }

        }
    }

        void onDialogDismissClick(View v) {
            // Any exception from dismissing is only printed, so finish always runs.
            try {
                noNetworkDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }

        private void scheduleEnterMain() {
            // What 0 is the only message WelcomeHandler acts on; the 3000 ms delay keeps the
            // splash on screen before the switch.
            handler.sendEmptyMessageDelayed(0, 3000);
        }

        @Override
        public void onData(Object responseBody, int resultCode, String message, String action){
            if (0 == resultCode) {
                JSONObject jBody = (JSONObject) responseBody;
                // A reply without uid stores 0.
                int uid = JsonUtil.getInt(jBody, "uid", 0);
                AppPreferences.getInstance().setUid(uid);

                ApiRequests.sendLogin();

                scheduleEnterMain();

            } else {
                ToastUtils.showToast("Get uid failed !");
                finish();
            }
        }

        @Override
        public void onEmpty() {
            // Like a failed result, a request that got no reply closes the screen.
            ToastUtils.showToast("Get uid error !");
            finish();
        }

        /**
         * Static handler that holds the screen only weakly, so a queued message does not keep a
         * closed screen in memory; if the screen has been collected, the message is dropped.
         */
        static class WelcomeHandler extends Handler {
            private final WeakReference<WelcomeActivity> activityRef;
            WelcomeHandler(WelcomeActivity activity) {
                this.activityRef = new WeakReference<>(activity);
            }

            @Override
            public void handleMessage(Message msg) {
                WelcomeActivity activity = activityRef.get();
                if (null != activity) {
                    switch (msg.what) {
                        case 0:
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            ApiRequests.reportStart(activity);
                            activity.finish();
                            break;
                    }
                }
            }
        }

}
