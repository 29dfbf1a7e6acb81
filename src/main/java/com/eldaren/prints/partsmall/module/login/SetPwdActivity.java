/*
 * Handles the first step of registration (opType 0) and password recovery (opType 1): the user
 * enters or confirms a phone number and a password. The next button passes both, with opType, to
 * GetCodeActivity. The phone comes from the "key_phone" extra or, when that is empty, from
 * PhoneUtils, and "extra_is_edit" decides whether the field can be changed. A phone watcher
 * enables next only for a number matching the same 11-digit pattern LoginActivity uses. A result
 * of 200 from GetCodeActivity is passed back to the caller and closes this screen.
 */
package com.eldaren.prints.partsmall.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.PhoneUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText pwdEdit;
    private Button nextBtn;
    private EditText phoneEdit;
    /**
     * 操作类型
     * 0-注册，1-找回密码
     */
    private int opType = 0;
    private String phone;
    private PhoneUtils phoneReader;
    /**
     * 手机号码是否可编辑
     * true-可以编辑
     */
    private boolean editable = true;
    private ImageView clearPwdIV;
    private ImageView clearPhoneIV;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_pwd;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        phoneReader = new PhoneUtils(this);
        Intent intent = getIntent();
        if (intent != null) {
            opType = intent.getIntExtra("extra_op_type", 0);
            phone = intent.getStringExtra("key_phone");
            // editable defaults to true when the extra is absent; when false the phone field is
            // disabled and the watcher never shows its clear icon.
            editable = intent.getBooleanExtra("extra_is_edit", true);
        }
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.title_register);
        setCommonBack();
        nextBtn = findViewById(R.id.next_btn);
        pwdEdit = findViewById(R.id.pwd_edittext);
        if (opType == 1) {
            setMainTitle(R.string.text_set_pwd);
            pwdEdit.setHint(R.string.text_set_new_pwd);
        }
        // Starts disabled; the phone watcher enables it once the field holds a valid number.
        nextBtn.setEnabled(false);
        clearPwdIV = findViewById(R.id.clear_pwd_imageview);
        clearPhoneIV = findViewById(R.id.clear_phone_imageview);
        clearPwdIV.setOnClickListener(this);
        clearPhoneIV.setOnClickListener(this);
        pwdEdit.addTextChangedListener(new TextWatcher() {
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
        phoneEdit = findViewById(R.id.phone_edittext);
        phoneEdit.addTextChangedListener(new TextWatcher() {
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
                    if (editable) {
                        clearPhoneIV.setVisibility(View.VISIBLE);
                    }
                    // Same rule as the login screen: "15800001111" passes and "1580000111" (10
                    // digits) does not. The password plays no part here; it is checked on click.
                    if (!account.matches("1[3-9][0-9]{9}")) {
                        nextBtn.setEnabled(false);
                    } else {
                        nextBtn.setEnabled(true);
                    }
                } else {
                    clearPhoneIV.setVisibility(View.GONE);
                    nextBtn.setEnabled(false);
                }
            }
        });
        // Any exception from the device lookup is caught and only logged, leaving phone as it was,
        // so the field can start empty.
        if (TextUtils.isEmpty(phone)) {
            try {
                phone = phoneReader.getPhoneNumber();
            } catch (Exception e) {
                LogUtil.d("xxx", "无权限");
            }
        }
        // The watchers are attached before this, so a prefilled valid number enables next at once.
        phoneEdit.setText(phone);
        phoneEdit.setEnabled(editable);
        pwdEdit.requestFocus();
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_phone_imageview:
                phoneEdit.setText("");
                break;
            case R.id.clear_pwd_imageview:
                pwdEdit.setText("");
                break;
            case R.id.next_btn:
                String pwd = pwdEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                // A whitespace-only password is wiped and refused; otherwise fewer than 6
                // characters is refused, so "abc12" fails and "abc123" goes on. The phone is sent
                // as shown, since next is only enabled while it matches the pattern.
                if (TextUtils.isEmpty(pwd.trim())) {
                    pwdEdit.setText("");
                    ToastUtils.showResToast(R.string.text_prompt_password);
                } else if (pwd.length() < 6) {
                    ToastUtils.showResToast(R.string.text_error_invalid_password);
                } else {
                    Intent intent = new Intent(this, GetCodeActivity.class);
                    intent.putExtra("extra_op_type", opType);
                    intent.putExtra("account", phone);
                    intent.putExtra("pwd", pwd);
                    startActivityForResult(intent, 100);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards GetCodeActivity's 200 to LoginActivity, which looks for it on request code 110,
        // and closes this step.
        if (requestCode == 100 && resultCode == 200) {
            setResult(200);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
