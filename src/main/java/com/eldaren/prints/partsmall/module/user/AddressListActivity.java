/*
 * Lists the user's delivery addresses and lets them pick a default or add a new one. Every request
 * goes through UserInfoApiClient with this screen as callback, and onResponse tells the replies
 * apart by action. get_address_list replaces the list and toggles between the list and the empty
 * view, while set_address moves the default flag to selectedIndex. The list loads once with a
 * waiting dialog on start, and again without it after AddressInfoActivity returns RESULT_OK for
 * request 100.
 */
package com.eldaren.prints.partsmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.user.adapter.AddressAdapter;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

import java.util.List;

import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements ResultCallback {
    @BindView(R.id.lv_address)
    ListView lvAddress;
    @BindView(R.id.tv_null_address)
    TextView tvNullAddress;
    @BindView(R.id.tv_add_address)
    TextView tvAddAddress;
    private UserInfoApiClient userApi;
    private List<AddressInfo> addresses;
    private AddressAdapter adapter;
    /**
     * Row position of the address sent as default; onResponse reads it as the index into
     * addresses, so it must stay set until the set_address reply comes.
     */
    int selectedIndex;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        userApi = new UserInfoApiClient(this);

    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.title_address);
        setCommonBack();

        loadAddresses(true);

        // addresses is reassigned on each list reply, so the adapter is updated through
        // setAddresses rather than relying on the list passed here.
        adapter = new AddressAdapter(this, addresses);
        lvAddress.setAdapter(adapter);
        lvAddress.setOnItemClickListener(AddressListItemClickForwarder.create(this));

        tvAddAddress.setOnClickListener(AddressListClickForwarder.create(this));
    }

    void onAddressItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddressInfo address = (AddressInfo) parent.getItemAtPosition(position);

        // Tapping the current default does nothing; only other rows ask for confirmation.
        if (address.getIs_default() == 0) {
            final ConfirmDialog setDefaultDialog = ConfirmDialog.create(this);
            setDefaultDialog.setMessage(R.string.dialog_set_def_address_msg)
                    .setConfirmListener(AddressListSetDefaultClickForwarder.create(this, address, position, setDefaultDialog));
            setDefaultDialog.show();
        }
    }

    void onSetDefaultConfirmed(AddressInfo address, int position, ConfirmDialog setDefaultDialog, View v) {
        String deviceId = null;
        if (!AppPreferences.getInstance().isLogin()) {
            deviceId = AppPreferences.getInstance().getDeviceId();
        }
        // Marked default locally before the request. A refusal by the server takes the flag back in
        // onResponse; if the request gets no reply, the item keeps it until the next reload.
        address.setIs_default(1);

        selectedIndex = position;
        userApi.saveAddress(this, deviceId, address, "set_address", this);

        setDefaultDialog.dismiss();
    }

    void onAddClick(View v) {
        startActivityForResult(new Intent(this, AddressInfoActivity.class), 100);
    }

    /**
     * Guests are identified by the stored device id; logged-in users send null.
     */
    private void loadAddresses(boolean showWaitingDialog) {
        String deviceId = null;
        if (!AppPreferences.getInstance().isLogin()) {
            deviceId = AppPreferences.getInstance().getDeviceId();
        }
        if (showWaitingDialog)
            showWaitingDialog(true);
        userApi.loadAddresses(this, deviceId, "get_address_list", this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a saved address reloads; backing out of the form leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            loadAddresses(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(JSONObject jBody, int resultCode, String message, String action) {
        // closeDialog runs for every reply, including list reloads started without a waiting
        // dialog.
        closeDialog();
        LogUtil.d("xxx", jBody.toString());
        if (resultCode == 0) {
            if (action.equals("get_address_list")) {
                addresses = new Gson().fromJson(jBody.optString("address_list"), new TypeToken<List<AddressInfo>>() {
                }.getType());
                if (!hasData(addresses)) {
                    lvAddress.setVisibility(View.GONE);
                    tvNullAddress.setVisibility(View.VISIBLE);
                } else {
                    lvAddress.setVisibility(View.VISIBLE);
                    tvNullAddress.setVisibility(View.GONE);
                }

                adapter.setAddresses(addresses);

            } else if (action.equals("set_address")) {
                ToastUtils.showResToast(R.string.toast_set_ok);

                // Example: with three addresses and selectedIndex 2, the flags become 0, 0, 1,
                // which clears the old default without another reload.
                for (int i = 0; i < addresses.size(); i++) {
                    if (i == selectedIndex) {
                        addresses.get(i).setIs_default(1);
                    } else {
                        addresses.get(i).setIs_default(0);
                    }

                }

                adapter.setAddresses(addresses);
            }
        }else {
            if (action.equals("set_address")) {
                // The tapped row was not the default, so it drops the flag it was given for the
                // request and can be tapped again.
                addresses.get(selectedIndex).setIs_default(0);
                ToastUtils.showResToast(R.string.text_set_failed);
            }
        }
    }

    @Override
    public void onFailure() {
        // A request without a reply only closes the waiting dialog; the list and flags stay as
        // they were.
        closeDialog();
    }
}
