/*
 * Wraps the address-list and order-submission requests in ApiRequests and turns each raw JSON
 * response into a value for a DataCallback. The two address loaders send the same request and
 * parse the "address_list" array with Gson. One picks out a single default entry and the other
 * hands back the whole list. Every method passes code, error and msg through unchanged and maps a
 * failed request to onEmpty instead of onData.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 地址信息 request、edit
 *
 */
public class AddressDataLoader {

    /**
     * Context handed to every ApiRequests call this loader makes; it is held for the loader's
     * whole lifetime.
     */
    private Context context;

    public AddressDataLoader(Context context) {
        this.context = context;
    }

    /**
     * 默认地址
     */
    public void loadDefaultAddress(String deviceId, final DataCallback callback) {
        ApiRequests.requestAddressList(context, deviceId, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int code, String error, String msg) {
                // Starts as an empty AddressInfo, so callers get an object, not null, when code is
                // non-zero or no entry is marked default.
                AddressInfo defaultAddress = new AddressInfo();
                if (code == 0) {
                    Gson gson = new Gson();
                    List<AddressInfo> addressList = gson.fromJson(jsonObject.optString("address_list"), new TypeToken<List<AddressInfo>>() {}.getType());
                    if (addressList != null && addressList.size() > 0) {
                        // The loop never breaks, so if several entries have is_default equal to 1
                        // the last one wins; defaults at positions 0 and 2 yield position 2.
                        for (AddressInfo addressInfo : addressList) {
                            if (1 == addressInfo.getIs_default()) {
                                defaultAddress = addressInfo;
                            }
                        }
                    }
                }
                // Reached for every response, including non-zero codes, so the receiver must check
                // code before using the address.
                callback.onData(defaultAddress, code, error, msg);
            }

            @Override
            public void onFailure() {
                // A failed request reports onEmpty with no code or message, unlike a server error,
                // which arrives through onData.
                callback.onEmpty();
            }
        });
    }

    /**
     * 地址列表
     */
    public void loadAddressList(String deviceId, final DataCallback callback) {
        ApiRequests.requestAddressList(context, deviceId, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int code, String error, String msg) {
                // Callers see this empty list when code is non-zero; on a zero code it is replaced
                // by whatever Gson parses from address_list.
                List<AddressInfo> addressList = new ArrayList<>();
                if (code == 0) {
                    Gson gson = new Gson();
                    addressList = gson.fromJson(jsonObject.optString("address_list"), new TypeToken<List<AddressInfo>>() {}.getType());
                }
                callback.onData(addressList, code, error, msg);
            }

            @Override
            public void onFailure() {
                callback.onEmpty();
            }
        });
    }

    /**
     * 提交订单
     */
    public void submitOrder(String deviceId, String phone, int addressId, List<Integer> cartIds, final DataCallback callback) {
        // phone, addressId and cartIds go straight to submitCartOrder. The raw response JSON is
        // returned unparsed, so callers must read it themselves.
        ApiRequests.submitCartOrder(context, deviceId, phone, addressId, cartIds, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int code, String error, String msg) {
                callback.onData(jsonObject, code, error, msg);
            }

            @Override
            public void onFailure() {
                callback.onEmpty();
            }
        });
    }
}
