/*
 * Logs a user in with a phone number and password, and opens SetPwdActivity for registration or a
 * forgotten password. A text watcher enables the login button only while the account matches an
 * 11-digit pattern. After a successful login, onResponse picks where to go from the jumpType
 * extra. A global-layout listener shrinks the logo and lifts the layout while the soft keyboard is
 * open, tracking the state in keyboardShown. When the SetPwdActivity chain reports result 200,
 * this screen finishes as well.
 */
package com.eldaren.prints.partsmall.module.login;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.user.order.OrderInfoActivity;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    @BindView(R.id.root) View root;
    @BindView(R.id.iv_logo) ImageView iv_logo;
    @BindView(R.id.login_btn) Button loginBTN;
    @BindView(R.id.account_edittext) EditText accountET;
    @BindView(R.id.password_edittext) EditText pwdET;
    @BindView(R.id.clear_phone_imageview) ImageView clearPhoneIV;
    @BindView(R.id.clear_pwd_imageview) ImageView clearPwdIV;

    private String account;
    /**
     * Used only when jumpType is 2, as the order number handed to OrderInfoActivity.
     */
    private String orderNum;
    /**
     * 跳转类型（1-登录成功后返回结果，2-登录成功后打开订单详情）
     */
    private int jumpType;

    private LoginModel accountApi;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The @BindView fields stay null until this call fills them, so initViews, which uses
        // them, needs initData to have run first.
        ButterKnife.bind(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // getInt gives 0 when the extra is absent, which takes the plain-finish branch in
                // onResponse.
                jumpType = bundle.getInt("extra_jump_type");
                orderNum = bundle.getString("extra_order_num");
            }
        }
        accountApi = new LoginModel(getApplicationContext());
        // Swipe-back is turned off for this page, so it cannot be dismissed by a swipe gesture.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
    }

    void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener((view) -> onBackClicked(view));
        clearPhoneIV.setOnClickListener(this);
        clearPwdIV.setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        accountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = s.toString();
                if (account.length() > 0) {
                    clearPhoneIV.setVisibility(View.VISIBLE);
                    // The pattern needs exactly 11 digits: a 1, then 3 to 9, then nine more.
                    // "13912345678" enables login, while "12912345678" or a 10-digit entry keeps
                    // it disabled.
                    if (!account.matches("1[3-9][0-9]{9}")) {
                        loginBTN.setEnabled(false);
                    } else {
                        loginBTN.setEnabled(true);
                    }
                } else {
                    clearPhoneIV.setVisibility(View.GONE);
                    loginBTN.setEnabled(false);
                }
            }
        });
        pwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    clearPwdIV.setVisibility(View.VISIBLE);
                } else {
                    clearPwdIV.setVisibility(View.GONE);
                }
            }
        });
        loginBTN.setOnClickListener(this);

        // Disabled until the account watcher sees a valid number, including one filled in by
        // onResume.
        loginBTN.setEnabled(false);

        // Global layout fires on every layout pass, not only on keyboard changes, so
        // adjustLogoForKeyboard relies on keyboardShown to animate only on a transition.
        iv_logo.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustLogoForKeyboard());
    }

    /**
     * True from the shrink animation until the restore animation; it stops either one restarting
     * on repeated layout callbacks.
     */
    boolean keyboardShown;

    void adjustLogoForKeyboard() {
        Rect r = new Rect();
        // Worked numbers: a root height of 1920 with a visible bottom of 1100 gives 820, treated
        // as keyboard open; 1920 and 1850 gives 70, treated as closed.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // 可见区域比根视图矮 200 像素以上时视为软键盘已弹出
        if (getWindow().getDecorView().getRootView().getHeight() - r.bottom > 200) {
            if (!keyboardShown) {
                AnimatorSet s = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv_logo, "scaleX", 1f, .5f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv_logo, "scaleY", 1f, .5f);
                // The logo is halved in both axes while the whole root moves up 150 pixels over
                // 400 ms; the reverse set below uses the same values, so together they return the
                // layout to its start.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(root, "translationY", 0, -150);
                s.setDuration(400);
                s.setInterpolator(new DecelerateInterpolator());
                s.play(scaleX).with(scaleY).with(translationY);
                s.start();
                keyboardShown = true;
            }
        } else {
            if (keyboardShown) {
                AnimatorSet s = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv_logo, "scaleX", .5f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv_logo, "scaleY", .5f, 1f);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(root, "translationY", -150, 0);
                s.setDuration(400);
                s.setInterpolator(new DecelerateInterpolator());
                s.play(scaleX).with(scaleY).with(translationY);
                s.start();
                keyboardShown = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the field is refilled with the stored phone each time the
        // screen returns; setting the text also runs the account watcher, which sets the login
        // button state.
        account = AppPreferences.getInstance().getLoginPhone();
        if (!TextUtils.isEmpty(account)) {
            accountET.setText(account);
            pwdET.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_phone_imageview:
                accountET.setText("");
                accountET.requestFocus();
                break;
            case R.id.clear_pwd_imageview:
                pwdET.setText("");
                pwdET.requestFocus();
                break;
            case R.id.login_btn:
                String account = accountET.getText().toString();
                String pwd = pwdET.getText().toString();
                // The account needs no check here because the button is only enabled while it
                // matches; a password of only spaces is refused, while any other password is sent
                // as typed, spaces included.
                if (TextUtils.isEmpty(pwd.trim())) {
                    ToastUtils.showResToast(R.string.text_prompt_password);
                    return;
                }
                showWaitingDialog(true);
                this.account = account;
                accountApi.login(this, account, pwd, "tag_login", this);
                break;
            case R.id.forget_pwd:
                Intent intent = new Intent(this, SetPwdActivity.class);
                // Forgot-password passes op type 1 and the saved phone; register passes 0 with no
                // phone, so SetPwdActivity tries to read the device number. Both use request code
                // 110.
                intent.putExtra("extra_op_type", 1);
                intent.putExtra("key_phone", AppPreferences.getInstance().getLoginPhone());
                startActivityForResult(intent, 110);
                break;
            case R.id.register:
                intent = new Intent(this, SetPwdActivity.class);
                intent.putExtra("extra_op_type", 0);
                startActivityForResult(intent, 110);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the result SetPwdActivity sets once GetCodeActivity succeeds, so a finished
        // registration or reset closes login too; any other result, such as backing out, leaves it
        // open.
        if (requestCode == 110 && resultCode == 200) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(JSONObject response, int errCode, String errMsg, String data) {
        closeDialog();
        // Nonzero codes only close the dialog, with no message. With jumpType 2 and an empty
        // orderNum nothing happens and the screen stays open.
        if (errCode == 0) { // 登录成功
            if (jumpType == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (jumpType == 2) {
                if (!TextUtils.isEmpty(orderNum)) {
                    setResult(RESULT_OK);
                    Intent intent = new Intent(this, OrderInfoActivity.class);
                    intent.putExtra("key_order_number", orderNum);
                    startActivity(intent);
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onFailure() {
        closeDialog();
    }
}
