/*
 * Collects a delivery address (receiver name, phone, region and detail line) and saves it, either
 * as a new address (from 1) or as an edit of one passed in (from 2). initData reads the mode and
 * login state, and initViews fills the form and shows the logged-in or guest controls. The region
 * picker and the login page report back through onActivityResult, and submitAddress validates the
 * fields and sends them through UserInfoApiClient. onResponse returns the saved address to the
 * caller with RESULT_OK in extra_address, while a guest in add mode who leaves without saving
 * returns result code 1 instead.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.module.user.UserInfoApiClient;
import com.eldaren.prints.partsmall.module.user.select_city.SelectCityActivity;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.utils.ValidationUtils;
import com.jude.swipbackhelper.SwipeBackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写收货地址页面
 */

public class OrderAddressEditActivity extends BaseActivity implements ResultCallback {

    @BindView(R.id.et_name)
    EditText mEtName;

    @BindView(R.id.et_phone)
    EditText mEtPhone;

    @BindView(R.id.tv_location)
    TextView mTvLocation;

    @BindView(R.id.et_address)
    EditText mEtAddress;

    @BindView(R.id.tv_num_60)
    TextView mTvNum60;

    @BindView(R.id.ll_login_done)
    LinearLayout mLlLoginDone;

    @BindView(R.id.ll_edit_order_phone)
    LinearLayout mLlEditOrderPhone;

    @BindView(R.id.tv_login_phone)
    TextView mTvLoginPhone;

    @BindView(R.id.et_order_contact_phone)
    EditText mEtOrderContactPhone;

    @BindView(R.id.btn_not_login_done)
    Button mBtnNotLoginDone;

    private AppPreferences session;
    private UserInfoApiClient submitter;

    private boolean loggedIn;
    /**
     * Null for logged-in users and the device id for guests; passed with every save request.
     */
    private String token;

    /**
     * Non-null after initViews, which creates an empty one when none was passed; submitAddress and
     * the region picker write into it.
     */
    private AddressInfo address;
    /**
     * Region ids are set only by the picker and stay 0 until a region is chosen on this page.
     */
    private int provinceId;
    private int cityId;
    private int districtId;

    private int from = 1; // 1,表单添加；2，修改订单地址

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_address_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Any value other than 2 leaves address null, so the form starts empty.
                from = bundle.getInt("extra_from", 1);
                if (from == 2) {
                    address = (AddressInfo) bundle.getSerializable("extra_address");
                }
            }
        }

        session = AppPreferences.getInstance();
        loggedIn = session.isLogin();
        token = null;
        if (!loggedIn) {
            // 未登录时，设置deviceId
            token = AppPreferences.getInstance().getDeviceId();
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 1 tells ConfirmOrderActivity to close too, so a guest leaving the first
        // address form also leaves checkout.
        if (!loggedIn && (from == 1)) {
            setResult(1);
        }
        finish();
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_order_address_edit);
        setBackClick(this::onBackClick);

        if (!loggedIn && (from == 1)) {
            // 未登录且从表单进入时，禁止滑动返回
            SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        }

        // In edit mode the passed address prefills the form; otherwise a fresh AddressInfo is
        // created so later writes have a target.
        if (address != null) {
            mEtName.setText(address.getName());
            mEtPhone.setText(address.getPhone());
            mEtAddress.setText(address.getAddress());
            mTvLocation.setText(address.getAddress_location());
        } else {
            address = new AddressInfo();
        }

        // Logged-in users see their login phone and the done button inside the login layout;
        // guests get the order contact phone field, a separate done button and a Login action in
        // the title bar.
        if (loggedIn) {
            mLlLoginDone.setVisibility(View.VISIBLE);
            mBtnNotLoginDone.setVisibility(View.GONE);
            mLlEditOrderPhone.setVisibility(View.GONE);
            mTvLoginPhone.setText(session.getLoginPhone());
            hideNext();
        } else {
            mLlLoginDone.setVisibility(View.GONE);
            mBtnNotLoginDone.setVisibility(View.VISIBLE);
            mLlEditOrderPhone.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(session.getOrderPhone())) {
                mEtOrderContactPhone.setText(session.getOrderPhone());
            }
            setNextText(R.string.text_login, this::openLogin);
        }

        // The detail line is capped at 60 characters, and the count hint is shown only while the
        // field is empty.
        mEtAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        mEtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mTvNum60.setVisibility(View.GONE);
                } else {
                    mTvNum60.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    void onBackClick(View view) {
        if (!loggedIn && (from == 1)) {
            setResult(1);
        }
        finish();
    }

    /**
     * When the login page returns OK under request code 2, this page closes with RESULT_OK and no
     * data, so the caller receives no address.
     */
    void openLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_jump_type", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    @OnClick({R.id.vg_location, R.id.btn_not_login_done, R.id.btn_login_done})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vg_location:
                // 选择地区
                startActivityForResult(new Intent(this, SelectCityActivity.class), 1);
                break;
            case R.id.btn_not_login_done:
            case R.id.btn_login_done:
                submitAddress();
                break;
        }
    }

    private void submitAddress() {
        // All values are trimmed and copied into address before validation, so a failed attempt
        // still leaves the typed text on the object.
        String uName = mEtName.getText().toString().trim();
        String uPhone = mEtPhone.getText().toString().trim();
        String uLocation = mTvLocation.getText().toString().trim();
        String uAddress = mEtAddress.getText().toString().trim();

        address.setName(uName);
        address.setPhone(uPhone);
        address.setAddress(uAddress);
        address.setAddress_location(uLocation);

        // Checks run in order and stop at the first failure: name present, name valid, phone
        // valid, region chosen, detail present; the isValidName branch shows no toast of its own
        // here.
        if (TextUtils.isEmpty(uName)) {
            ToastUtils.showResToast(R.string.toast_not_address_name);
            return;
        }
        if (!ValidationUtils.isValidName(uName)) {
            return;
        }
        if (!ValidationUtils.isPhone(uPhone)) {
            ToastUtils.showResToast(R.string.toast_not_address_phone);
            return;
        }
        if (TextUtils.isEmpty(uLocation)) {
            ToastUtils.showResToast(R.string.toast_not_address_loca);
            return;
        }
        if (TextUtils.isEmpty(uAddress)) {
            ToastUtils.showResToast(R.string.toast_not_address_detail);
            return;
        }

        // Guests must give a valid order contact phone, which is stored in preferences before the
        // request so that the add call and the checkout page read the new value.
        if (!loggedIn) {
            String orderPhone = mEtOrderContactPhone.getText().toString().trim();
            if (!ValidationUtils.isPhone(orderPhone)) {
                ToastUtils.showResToast(R.string.text_order_phone_incorrect_toast);
                return;
            }
            session.setOrderPhone(orderPhone);
        }

        // 提交地址
        submitter = new UserInfoApiClient(this);
        // Add mode sends the fields and region ids one by one with tag add_address; edit mode
        // sends the whole address object with tag set_address, so onResponse can tell the two
        // apart.
        if (this.from == 1) {
            submitter.updateAddress(this, token, 1, 0, uName, uPhone, provinceId, cityId, districtId, uAddress,
                    address.getIs_default(), session.getOrderPhone(), "add_address", this);
        } else {
            submitter.saveAddress(this, token, address, "set_address", this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    // A missing city string clears the label instead of showing null, and missing
                    // ids default to 0.
                    String cityString = data.getStringExtra("return_extra_city_str");
                    mTvLocation.setText(cityString == null ? "" : cityString);

                    provinceId = data.getIntExtra("return_extra_province_code", 0);
                    cityId = data.getIntExtra("return_extra_city_code", 0);
                    districtId = data.getIntExtra("return_extra_district_code", 0);

                    // The ids go both to the fields used by add mode and to the address object
                    // used by edit mode.
                    address.setProvince_id(provinceId);
                    address.setCity_id(cityId);
                    address.setDistrict_id(districtId);
                }
            } else if (requestCode == 2) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onResponse(JSONObject response, int resultCode, String desc, String tag) {
        if (resultCode == 0) {
            // Only an add response carries a new id; an edit keeps the id the address already had.
            if ("add_address".equals(tag)) {
                if (response.has("address_id")) {
                    try {
                        int addressId = response.getInt("address_id");
                        address.setAddress_id(addressId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 把地址返回给订单确认页面
            Intent intent = new Intent(this, ConfirmOrderActivity.class);
            intent.putExtra("extra_address", address);
            setResult(RESULT_OK, intent);
            finish();
        } else if (!TextUtils.isEmpty(desc)) {
            ToastUtils.showToast(desc);
        }

    }

    /**
     * Network failures are not reported to the user.
     */
    @Override
    public void onFailure() {

    }
}
