/*
 * Shows the app version and checks for a newer one. initViews asks the server through
 * reportDeviceInfo, parses the whole reply into VesionInfo, and marks the update row when the
 * server version is above the installed version code. A tap on the update row uses that parsed
 * info, and a tap on the provision row opens the agreement in a web view.
 */
package com.eldaren.prints.partsmall.module.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.user.VesionInfo;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.utils.AppUpdater;
import com.eldaren.prints.partsmall.utils.DeviceInfo;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
    private VesionInfo versionInfo;
    private UserInfoApiClient userApi;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userApi = new UserInfoApiClient(this);
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_about);
        setCommonBack();
        findViewById(R.id.vg_update).setOnClickListener(AboutUpdateClickForwarder.create(this));
        findViewById(R.id.vg_provision).setOnClickListener(AboutProvisionClickForwarder.create(this));
        ((TextView) findViewById(R.id.tv_vesion)).setText(getString(R.string.text_vesion_name,
                DeviceInfo.getVersionName(this)));


        ApiRequests.reportDeviceInfo(this, new ResultCallback() {
            @Override
            public void onResponse(JSONObject jBody, int resultCode, String message, String detail) {
                LogUtil.d("xxx", jBody.toString());
                // The reply body itself, not a nested field, is what Gson maps onto VesionInfo.
                versionInfo = new Gson().fromJson(
                        jBody.toString(), VesionInfo.class);
                // Example: server version 12 against installed code 11 shows tv_new; equal values
                // leave it hidden.
                if (versionInfo.getVersion() > DeviceInfo.getVersionCode(AboutActivity.this)) {
                    findViewById(R.id.tv_new).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    void onUpdateClick(View v) {
        // versionInfo stays null until the reply arrives and after a failed request, and a zero
        // code counts as no update, so in these cases the tap only shows the no-new-version toast.
        if (versionInfo != null && versionInfo.getCode() != 0) {
            AppUpdater.showUpdateDialog(this, versionInfo);
        } else
            ToastUtils.showResToast(R.string.toast_not_new_vesion);
    }

    void onProvisionClick(View v) {
        Navigator.openWebView(this, AppConstants.AGREEMENT_URL, getString(R.string.text_provision), false);
    }

}
