/*
 * Builds the settings screen: logout, change password, message settings, about, and dialling the
 * official phone number. The phone number is first taken from the cached preference and replaced
 * when the setting request returns code 0. Logout goes through a confirm dialog and then the
 * logout request. On code 0 it clears local state, opens the login screen and fetches a fresh
 * temporary uid. The api client is created in initData and used by initViews and logout, so
 * initData must have run before either of them.
 */
package com.eldaren.prints.partsmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.module.login.SetPwdActivity;
import com.eldaren.prints.partsmall.utils.JsonUtil;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.PhoneUtils;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 设置页面。
 */
public class SettingActivity extends BaseActivity {

    /**
     * Cached number, refreshed by the setting request; the phone row dials whatever value is
     * current when it is tapped.
     */
    private String officialPhone;
    private UserInfoApiClient api;

    public SettingActivity() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_setting);
        setCommonBack();
        officialPhone = AppPreferences.getInstance().getOffPhone();
        // Asynchronous: until it answers, a tap on the phone row dials the cached number. Non-zero
        // codes and failures keep the cached number.
        api.fetchSettingInfo(this, "setting", new ResultCallback() {
            @Override
            public void onResponse(JSONObject json, int resultCode, String msg, String tag) {
                if (resultCode == 0) {
                    officialPhone = json.optString("official_phone");
                    AppPreferences.getInstance().setOffPhone(officialPhone);
                }
            }

            @Override
            public void onFailure() {

            }
        });

        // Guests do not see the logout row, though it still gets its listener below.
        if (!AppPreferences.getInstance().isLogin()) {
            findViewById(R.id.vg_out).setVisibility(View.GONE);
        }
        findViewById(R.id.vg_out).setOnClickListener(this::showLogoutDialog);
        findViewById(R.id.vg_update_pd).setOnClickListener(this::gotoSetPassword);
        findViewById(R.id.vg_msg_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, MsgSetActivity.class));
            }
        });


        findViewById(R.id.vg_about_dog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });
        findViewById(R.id.vg_must_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneUtils.dial(SettingActivity.this, officialPhone);
            }
        });
    }

    void showLogoutDialog(View v) {
        ConfirmDialog dialog = ConfirmDialog.create(this);
        dialog.setMessage(R.string.dialog_out_really).setConfirmListener(view -> logout(dialog, view)).show();
    }

    void logout(final ConfirmDialog dialog, View v) {
        // Failures and non-zero codes leave the user logged in and show no message.
        api.logout(this, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject json, int resultCode, String msg, String tag) {
                if (resultCode == 0) {
                    // Steps in order: send logout, clear the login flag, post MessageCounter(1),
                    // open the login screen, finish, then fetch a new uid.
                    ApiRequests.sendLogout();
                    AppPreferences.getInstance().setLogin(false);
                    EventBus.getDefault().post(new MessageCounter(1));
                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                    finish();
                    // Runs after finish(). fetchTempUid builds its own client on the application
                    // instance rather than reusing api, which belongs to this finishing activity.
                    fetchTempUid();
                }
            }

            @Override
            public void onFailure() {

            }
        });

        // The dialog closes as soon as the request is sent, not when the answer comes back.
        dialog.dismiss();
    }

    void gotoSetPassword(View v) {
        Intent intent = new Intent(this, SetPwdActivity.class);
        // extra_op_type 1 and extra_is_edit false are passed to SetPwdActivity; request code 100
        // is checked in onActivityResult.
        intent.putExtra("extra_op_type", 1);
        intent.putExtra("extra_is_edit", false);
        String phone = AppPreferences.getInstance().getLoginPhone();
        LogUtil.d("xxx", phone);
        intent.putExtra("key_phone", phone);
        // 复用栈顶的 activity
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 100);
    }

    /**
     * 获取新的uid
     */
    private void fetchTempUid() {
        // Logout was already sent with the old uid. A new uid is fetched, and login is sent again only
        // when the uid arrives with code 0. A missing uid is stored as 0.
        (new UserInfoApiClient(BaseApplication.getInstance())).fetchTempUid(BaseApplication.getInstance(), "get_temp_uid", new DataCallback() {
            @Override
            public void onData(Object data, int resultCode, String msg, String tag) {
                if (resultCode == 0) {
                    JSONObject json = (JSONObject) data;
                    int uid = JsonUtil.getInt(json, "uid", 0);
                    AppPreferences.getInstance().setUid(uid);
                    ApiRequests.sendLogin();
                }
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        // Created here and needed later by initViews and logout.
        api = new UserInfoApiClient(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When SetPwdActivity returns 200 for request 100, the settings screen closes too; any
        // other result just comes back here.
        if (requestCode == 100 && resultCode == 200) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
