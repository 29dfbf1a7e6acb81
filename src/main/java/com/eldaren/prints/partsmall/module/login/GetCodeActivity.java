/*
 * Collects a verification code for a phone number and password handed over by SetPwdActivity, then
 * submits all three as a registration (opType 0) or a password reset (opType 1). The get-code
 * button calls ApiRequests.requestAccountType with an inline callback. On success that callback
 * starts a countdown, driven by timerHandler messages, that keeps the button disabled. The next
 * button sends the code through accountApi with this activity as the ResultCallback. A successful
 * submit sets result 200 and finishes, and SetPwdActivity and LoginActivity react to that code by
 * closing too.
 */
package com.eldaren.prints.partsmall.module.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import org.json.JSONObject;

public class GetCodeActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private EditText codeEdit;
    /**
     * 0-注册，1-重置
     */
    private int opType = 0;
    private Button getCodeBtn;
    private Button nextBtn;

    /**
     * Both come from the "account" and "pwd" extras set by SetPwdActivity and are sent as received
     * with the code; phone is also shown in the locked phone field.
     */
    private String phone;
    private String pwd;

    private LoginModel accountApi;
    @BindView(R.id.iv_choose) ImageView ivChoose;
    /**
     * Starts true, so the agreement box begins ticked; each tap on ivChoose flips it, and only
     * registration (opType 0) refuses to submit while it is false.
     */
    private boolean agreed = true;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_get_code;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initViews reads ivChoose, opType and phone, all set here, so this has to run before it.
        ButterKnife.bind(this);
        accountApi = new LoginModel(getApplicationContext());

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave opType at 0 (registration) and phone and pwd null.
            opType = intent.getIntExtra("extra_op_type", 0);
            phone = intent.getStringExtra("account");
            pwd = intent.getStringExtra("pwd");
        }
    }

    @Override
    protected void initViews() {
        // The register title is set first and replaced below only when opType is 1.
        setMainTitle(R.string.title_register);
        setCommonBack();
        ivChoose.setOnClickListener(view -> toggleAgreement(view));

        nextBtn = findViewById(R.id.register_next_btn);
        if (opType == 1) {
            setMainTitle(R.string.text_check_phone);
            nextBtn.setText(R.string.text_check);
            // Reset hides the agreement row, and the agreed flag is never checked on that path.
            findViewById(R.id.protocol_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.protocol_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.protocol_textview).setOnClickListener(this);
        }
        EditText phoneEdit = findViewById(R.id.phone_edittext);
        if (phone != null) {
            phoneEdit.setText(phone);
        }
        codeEdit = findViewById(R.id.code_edittext);
        getCodeBtn = findViewById(R.id.get_ver_code_btn);
        getCodeBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        phoneEdit.setText(phone);
        // The number was chosen on the previous screen, so it is read-only here; changing it means
        // going back.
        phoneEdit.setEnabled(false);
    }

    void toggleAgreement(View view) {
        agreed = !agreed;
        // The icon mirrors agreed: the selected image when true, the disabled image when false.
        ivChoose.setImageResource(agreed ? R.mipmap.icon_checkbox_sel_pre : R.mipmap.icon_checkbox_sel_disable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_ver_code_btn:
                requestVerifyCode();
                break;
            case R.id.register_next_btn:
                // Only emptiness is checked here; a wrong or expired code comes back as an error
                // code that onResponse turns into a message.
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showResToast(R.string.text_input_ver_code);
                    return;
                }
                if (opType == 0) {

                    if (!agreed) { // 没勾选用户协议
                        ToastUtils.showResToast(R.string.text_agree);
                        return;
                    }
                    // The waiting dialog opened here is closed in onResponse or onFailure,
                    // whichever the request reports.
                    showWaitingDialog(true);
                    accountApi.register(this, phone, pwd, code, "register", this);
                } else if (opType == 1) {
                    showWaitingDialog(true);
                    // For reset, the pwd entered on SetPwdActivity is what gets passed along with
                    // phone and code.
                    accountApi.resetPassword(this, phone, pwd, code, "update_pwd", this);
                }
                break;
            case R.id.protocol_textview:
                Navigator.openWebView(this, AppConstants.AGREEMENT_URL, getString(R.string.text_protocol), false);
                break;
        }
    }

    private void requestVerifyCode() {
        // Any opType other than 0 or 1 leaves type null, so no request is sent and no dialog
        // opens.
        String type = null;
        if (opType == 0) {
            type = "reg";
        } else if (opType == 1) {
            type = "resetpasswd";
        }
        if (type != null) {
            showWaitingDialog(true);
            ApiRequests.requestAccountType(this, phone, type, "", new ResultCallback() {
                @Override
                public void onResponse(JSONObject response, int errCode, String errMsg, String data) {
                    LogUtil.d("xxx", response.toString());
                    closeDialog();
                    // errCode 0 means the code was sent: the button is disabled and shows "60s",
                    // and a message carrying 60 is posted one second later to start the countdown.
                    if (errCode == 0) {
                        ToastUtils.showResToast(R.string.text_get_ver_code_successful);
                        getCodeBtn.setEnabled(false);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = 60;
                        getCodeBtn.setText("60s");
                        timerHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        // These positive codes belong to the code request; the submit step in
                        // onResponse uses its own negative codes.
                        switch (errCode) {
                            case 7:
                                // 账号不存在
                                ToastUtils.showResToast(R.string.text_get_ver_code_user_not_exists);
                                break;
                            case 8:
                                // 账号已存在
                                ToastUtils.showResToast(R.string.text_get_ver_code_user_exists);
                                break;
                            case 9:
                                // 今天发送次数已达上限
                                ToastUtils.showResToast(R.string.text_get_ver_code_today_reqtimes);
                                break;
                            case 10:
                                // 系统维护
                                ToastUtils.showResToast(R.string.text_get_ver_code_maintenance);
                                break;
                            default:
                                ToastUtils.showResToast(R.string.text_get_ver_code_failed);
                                break;
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request gets the same generic toast as an unknown error code.
                    closeDialog();
                    ToastUtils.showResToast(R.string.text_get_ver_code_failed);
                }
            });

        }
    }

    /**
     * The handler is an inner class that holds the activity, which is why onDestroy clears its
     * queue.
     */
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {

        // Each what==1 message carries the seconds left, and the handler posts the next one a
        // second later with one less. Trace: 60 arrives and shows "59s", and so on until 1 arrives
        // and shows "0s" and posts once more. Then 0 arrives, gives -1, stops, shows the resend
        // text and re-enables the button, about 61 seconds after the code was sent.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Message newMsg = Message.obtain();
                    newMsg.what = 1;
                    newMsg.obj = (Integer) msg.obj - 1;
                    if ((Integer) newMsg.obj >= 0) {
                        getCodeBtn.setText(newMsg.obj + "s");
                        timerHandler.sendMessageDelayed(newMsg, 1000);
                    } else {
                        getCodeBtn.setText(R.string.text_resend);
                        getCodeBtn.setEnabled(true);
                    }
                    break;
            }

        }
    };


    @Override
    protected void onDestroy() {
        // A countdown still running must not keep updating the closed screen.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Handles the register or reset submit; on errCode 0 it returns 200 and closes, so the screens
     * below it can close as well.
     */
    @Override
    public void onResponse(JSONObject response, int errCode, String errMsg, String data) {
        closeDialog();
        LogUtil.d("xxx", response.toString());
        if (errCode == 0) {
            setResult(200);
            finish();
            return;
        }

        // This fallback text is kept only for -3 and -1; any other code not listed gets the
        // server-error text, so -5 shows the timeout text while 3 shows the server-error one.
        int errRes = R.string.text_error_extra_error;
        switch (errCode) {
            case -6:
                errRes = R.string.text_error_code_error;
                break;
            case -5:
                errRes = R.string.text_error_code_timeout;
                break;
            case -4:
                errRes = R.string.text_error_not_get_code;
                break;
            case -3:
            case -1:
                break;
            case -2:
                errRes = R.string.text_error_user_exists;
                break;
            default:
                errRes = R.string.text_error_server_error;
                break;
        }
        ToastUtils.showResToast(errRes);
    }

    /**
     * A failed submit only closes the dialog, with no toast, and leaves the screen open for
     * another try.
     */
    @Override
    public void onFailure() {
        closeDialog();
    }
}
