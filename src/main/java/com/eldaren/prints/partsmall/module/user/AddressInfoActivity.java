/*
 * Form for adding a delivery address (key_type 1, the default) or editing one passed in the intent
 * (key_type 2). All edits go into the single AddressInfo held in address: the two default switches
 * write is_default, the city picker writes the three region ids, and saveAddress copies the text
 * fields in before validating. A valid add goes out through updateAddress with action add_address,
 * and an edit through saveAddress with set_address. A 0 reply sets RESULT_OK, closes the screen
 * and shows the matching toast.
 */
package com.eldaren.prints.partsmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.user.select_city.SelectCityActivity;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.utils.ValidationUtils;
import com.eldaren.prints.partsmall.widget.SlideSwitch;
import com.eldaren.prints.partsmall.widget.SwitchButton;

import org.json.JSONObject;

public class AddressInfoActivity extends BaseActivity implements ResultCallback {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.tv_num_60)
    TextView tvNum60;
    @BindView(R.id.sb_delf_address)
    SwitchButton sbDelfAddress;
    @BindView(R.id.ss_delf_address)
    SlideSwitch ssDelfAddress;

    /**
     * 1 means adding a new address; any other value means editing the one from the intent.
     */
    private int addressType;
    private UserInfoApiClient userApi;
    private AddressInfo address;
    private int provinceId;
    private int cityId;
    private int districtId;
    /**
     * Sent only with a new address, in updateAddress; it falls back to the login phone when the
     * intent's extra is missing or empty.
     */
    private String buyPhone;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_address_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        userApi = new UserInfoApiClient(this);

        if (getIntent() != null) {
            addressType = getIntent().getIntExtra("key_type", 1);
            if (addressType == 2) {
                address = (AddressInfo) getIntent().getSerializableExtra("key_address_info");
            }
            buyPhone = getIntent().getStringExtra("key_buy_phone+");
            if (TextUtils.isEmpty(buyPhone)){
                buyPhone = AppPreferences.getInstance().getLoginPhone();
            }

            // Adding, or an edit intent without an address, starts from an empty AddressInfo so
            // the setters below have an object to write to.
            if (address == null) {
                address = new AddressInfo();
            }
        }
    }

    @Override
    protected void initViews() {

        findViewById(R.id.root).setOnClickListener(HideKeyboardClickListener.create());

        setCommonBack();
        findViewById(R.id.vg_location).setOnClickListener(AddressInfoLocationClickForwarder.create(this));
        sbDelfAddress.setOnCheckedChangeListener(AddressInfoCheckedForwarder.create(this));

        // Both the SwitchButton and the SlideSwitch write the same is_default flag, so whichever
        // changed last decides what is saved.
        ssDelfAddress.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                address.setIs_default(1);
            }

            @Override
            public void close() {
                address.setIs_default(0);
            }
        });

        etAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The hint is shown only while the address text is empty; the 60-character cap
                // comes from the filter above.
                if (s.length() > 0){
                    tvNum60.setVisibility(View.GONE);
                }else {
                    tvNum60.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setNextText(R.string.text_btn_save, AddressInfoSaveClickForwarder.create(this));

        if (addressType == 1) {
            setMainTitle(R.string.title_address_add);
        } else {
            setMainTitle(R.string.title_address_set);

            // In edit mode every field and both switches are filled from the passed address, and
            // is_default 1 turns the switches on.
            etName.setText(address.getName());
            etPhone.setText(address.getPhone());
            tvLocation.setText(address.getAddress_location());
            etAddress.setText(address.getAddress());
            sbDelfAddress.setChecked(address.getIs_default() == 1);
            ssDelfAddress.setState(address.getIs_default() == 1);
        }
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
    }

    void onLocationClick(View v) {
        // Request code 111 is what onActivityResult checks for the picker's reply.
        startActivityForResult(new Intent(this, SelectCityActivity.class), 111);
    }

    void onDefaultChecked(CompoundButton buttonView, boolean isChecked) {
        address.setIs_default(isChecked ? 1 : 0);
    }

    void onSaveClick(View v) {
        saveAddress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == 111){
                if (data == null) return;

                String location = data.getStringExtra("return_extra_city_str");

                // A missing city string becomes empty text, which saveAddress later rejects as no
                // location; missing ids default to 0.
                if(location == null){
                    location ="";
                }
                tvLocation.setText(location);
                provinceId = data.getIntExtra("return_extra_province_code", 0);
                cityId = data.getIntExtra("return_extra_city_code", 0);
                districtId = data.getIntExtra("return_extra_district_code", 0);

                address.setProvince_id(provinceId);
                address.setCity_id(cityId);
                address.setDistrict_id(districtId);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {

        super.finish();
    }

    private void saveAddress() {
        // The trimmed texts are written into address before validation, so a rejected save still
        // leaves the new values in the object.
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String addr_location = tvLocation.getText().toString().trim();
        String addr = etAddress.getText().toString().trim();
        // is_default is read and written back unchanged; it was set by the switches or came with
        // the passed address.
        int default_addr = address.getIs_default();

        address.setName(name);
        address.setPhone(phone);
        address.setAddress(addr);
        address.setIs_default(default_addr);

        // Checks run in this order and stop at the first failure, each with its own toast except
        // the name-format check. Example: an empty name shows only the name toast, even if every
        // other field is empty too.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showResToast(R.string.toast_not_address_name);
        } else if (!ValidationUtils.isValidName(name)) {
            // an invalid name is rejected without a message
        } else if (!ValidationUtils.isPhone(phone)) {
            ToastUtils.showResToast(R.string.toast_not_address_phone);
        } else if (TextUtils.isEmpty(addr_location)) {
            ToastUtils.showResToast(R.string.toast_not_address_loca);
        } else if (TextUtils.isEmpty(addr)) {
            ToastUtils.showResToast(R.string.toast_not_address_detail);
        } else {
            if (addressType == 1) {
                // The add call sends the form values and the picker's region ids rather than the
                // address object. Because the location text is only filled by the picker here, a
                // non-empty location means the ids were set.
                userApi.updateAddress(this,
                        "", 1, 0,
                        name, phone, provinceId, cityId, districtId, addr, default_addr,
                        buyPhone,
                        "add_address",
                        this);

            } else {
                // Guests are identified by the stored device id; a logged-in user sends null.
                String deviceId = null;
                if (!AppPreferences.getInstance().isLogin()) {
                    deviceId = AppPreferences.getInstance().getDeviceId();
                }
                userApi.saveAddress(this, deviceId, address, "set_address", this);
            }
        }
    }

    @Override
    public void onResponse(JSONObject jBody, int resultCode, String message, String action) {
        LogUtil.d("xxx", jBody.toString());
        if (resultCode == 0) {
            // Only a 0 reply closes the screen; any other code, and onFailure, leave the form open
            // with no message.
            setResult(RESULT_OK);
            finish();
            if (action.equals("add_address"))
                ToastUtils.showResToast(R.string.toast_add_ok);
            else if (action.equals("set_address")) {
                ToastUtils.showResToast(R.string.toast_set_ok);
            }
        }

    }

    @Override
    public void onFailure() {
    }
}
