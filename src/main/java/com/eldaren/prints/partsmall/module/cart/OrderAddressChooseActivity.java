/*
 * Lets the user pick an order delivery address from the saved list and hands it back to the caller
 * as a result. initData starts loading the list. Its callback marks the entry whose id matches the
 * preselected id and pushes the list into the adapter that initViews created. Selecting an entry
 * returns it at once, while editing or adding opens the edit form under request code 1 and passes
 * its successful result straight through.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.module.cart.list.AddressAdapter;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderAddressChooseActivity extends BaseActivity {

    @BindView(R.id.rv_address)
    RecyclerView mRvAddress;

    @BindView(R.id.et_order_contact_phone)
    TextView mEtOrderContactPhone;

    @BindView(R.id.sv_address)
    ScrollView mSvAddress;

    @BindView(R.id.tv_null_address)
    TextView mTvNullAddress;

    private AppPreferences session;
    /**
     * Read once at start; decides whether the device id is sent with the list request and whether
     * the contact phone can be edited.
     */
    private boolean loggedIn;

    private List<AddressInfo> addressList = new ArrayList<>();
    private AddressAdapter adapter;
    /**
     * Defaults to 0 when the caller passes no id.
     */
    private int selectedAddressId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_address_choose;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);

        if (getIntent() != null) {
            selectedAddressId = getIntent().getIntExtra("extra_choose_address_id", 0);
        }

        session = AppPreferences.getInstance();
        loggedIn = session.isLogin();

        AddressDataLoader loader = new AddressDataLoader(this);
        loader.loadAddressList(loggedIn ? "" : session.getDeviceId(), new DataCallback() {
            @Override
            public void onData(Object data, int code, String desc, String extra) {
                // On failure the previous list, initially empty, is kept and the empty-state view
                // is shown.
                if (code == 0) {
                    addressList = (List<AddressInfo>) data;
                } else if (!TextUtils.isEmpty(desc)) {
                    ToastUtils.showToast(desc);
                }
                refreshAddresses();
            }

            private void refreshAddresses() {
                if (addressList != null && addressList.size() > 0) {

                    // Exactly the entries whose id equals selectedAddressId are marked; with a
                    // preselected id of 12 and ids 5 and 12, only the second is chosen.
                    for (AddressInfo address : addressList) {
                        if (address.getAddress_id() == selectedAddressId) {
                            address.setChosen(true);
                        } else {
                            address.setChosen(false);
                        }
                    }

                    mSvAddress.setVisibility(View.VISIBLE);
                    mTvNullAddress.setVisibility(View.GONE);
                    // The adapter is created in initViews and must exist by the time this callback
                    // runs.
                    adapter.setAddresses(addressList);
                } else {
                    mSvAddress.setVisibility(View.GONE);
                    mTvNullAddress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEmpty() {
                refreshAddresses();
            }
        });
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_order_address_info);
        setCommonBack();

        // Starts with the empty initial list; setAddresses later replaces it with the loaded one.
        adapter = new AddressAdapter(addressList);
        mRvAddress.setAdapter(adapter);

        if (!TextUtils.isEmpty(session.getOrderPhone())) {
            mEtOrderContactPhone.setText(session.getOrderPhone());
        }
        // Only guests can change the order contact phone here.
        mEtOrderContactPhone.setEnabled(!loggedIn);

        adapter.setOnSelectListener(this::returnSelectedAddress);
        adapter.setOnSetListener(this::openEditAddress);
    }

    /**
     * RESULT_OK is the value ConfirmOrderActivity checks before reading "extra_address".
     */
    void returnSelectedAddress(AddressInfo address) {
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra("extra_address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the form in edit mode (extra_from 2) with the tapped address; a saved edit comes back
     * under request code 1.
     */
    void openEditAddress(AddressInfo address) {
        Intent intent = new Intent(this, OrderAddressEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_from", 2);
        bundle.putSerializable("extra_address", address);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }


    @OnClick
    public void onClick() {
        // Opens the form in add mode, since extra_from is left unset and defaults to 1 there.
        startActivityForResult(new Intent(this, OrderAddressEditActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    // The edit form's data already holds the saved address in extra_address, so it
                    // is forwarded unchanged and this page closes; a result without data keeps the
                    // list open.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }
}
