/*
 * Edit screen for one user field: the intent supplies the starting text and a type, where 1 means
 * the name and any other value means the email. The save button validates the trimmed input and
 * sends it through UserInfoApiClient.setUserField. The activity is its own DataCallback, so a
 * status-0 reply sets result 200 and closes the screen.
 */
package com.eldaren.prints.partsmall.module.user;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.utils.ValidationUtils;

public class UserInfoSetActivity extends BaseActivity implements DataCallback{

    private UserInfoApiClient requester;
    private String body;
    private int type;
    private EditText input;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_info_set;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if(getIntent()!=null){
            body = getIntent().getStringExtra("key_body");
            // Without the extra, type defaults to 1, so the screen edits the name.
            type = getIntent().getIntExtra("key_type",1);
        }
        requester = new UserInfoApiClient(this);
    }

    @Override
    protected void initViews() {
        setCommonBack();
        setNextText(R.string.text_btn_save, UserInfoSetClickForwarder.create(this));

        input = findViewById(R.id.et_input);
        input.setText(body);

        if(type == 1){
            setMainTitle(R.string.text_name);
            // Replacing the filters caps the name at 8 characters and the email at 50. Text longer
            // than that is cut as it is typed.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            input.setHint(R.string.hint_input_name);
        }else{
            setMainTitle(R.string.text_email);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            input.setHint(R.string.hint_input_email);
        }
    }

    /**
     * Maps the screen type to the server field type: type 1 sends fieldType 2 with tag set_name,
     * and any other type sends 3 with tag set_email. An invalid name is dropped with no toast,
     * while an invalid email shows one.
     */
    void saveInput(View v){
        String body = input.getText().toString().trim();
        if(type == 1){
            if(ValidationUtils.isValidName(body)){
                requester.setUserField(this,body,2,"set_name",this);
            }
        }else{
            if(ValidationUtils.isEmail(body)){
                requester.setUserField(this,body,3,"set_email",this);
            }else{
                ToastUtils.showResToast(R.string.text_not_allow_incorrect_email);
            }
        }
    }


    /**
     * A network failure leaves the screen open and shows nothing.
     */
    @Override
    public void onEmpty() {

    }

    @Override
    public void onData(Object data, int statusCode, String statusMsg, String ref) {
        // On a non-zero status the screen stays open, and the failure toast comes from
        // setUserField.
        if(statusCode == 0){
            setResult(200);
            finish();
        }
    }
}
