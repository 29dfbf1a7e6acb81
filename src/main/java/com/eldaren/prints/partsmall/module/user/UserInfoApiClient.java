/*
 * Wraps ApiRequests calls for the user, address and order screens, passing each request tag
 * through unchanged. Some methods hand the caller's ResultCallback straight to ApiRequests. Others
 * wrap it in an anonymous ResultCallback that either relays the same four response values or, for
 * the temp-uid, user-info and field-update calls, turns the reply into DataCallback.onData and
 * maps onFailure to onEmpty. Every request uses the Context or Activity passed to that method.
 */
package com.eldaren.prints.partsmall.module.user;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.utils.DeviceInfo;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import org.json.JSONObject;

public class UserInfoApiClient {

    private Context context;

    public UserInfoApiClient(Context context) {
        this.context = context;
    }

    /**
     * Requests a temporary uid keyed by the id from DeviceInfo.getDeviceId. A null callback is
     * allowed, and both the response and the failure are then dropped. The raw JSONObject goes to
     * onData whatever the status code.
     */
    public void fetchTempUid(Context context, String tag, final DataCallback callback) {
        ApiRequests.requestTempUid(context, DeviceInfo.getDeviceId(context), tag, new ResultCallback() {

            @Override
            public void onResponse(JSONObject obj, int statusCode, String statusMsg, String ref) {
                if (callback != null) {
                    callback.onData(obj, statusCode, statusMsg, ref);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        });
    }

    /**
     * Delivers the current user's info as a MineInfo. Gson parses the JSON only when statusCode is
     * 0. For any other status, or if parsing gives null, an empty MineInfo is sent instead, so
     * onData always gets a non-null object and callers must use statusCode to tell success apart.
     */
    public void fetchMineInfo(Activity context, String tag, final DataCallback callback){
        ApiRequests.requestUserInfo(context, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject obj, int statusCode, String statusMsg, String ref) {
                MineInfo mineInfo = null;
                if(statusCode == 0){
                    mineInfo = new Gson().fromJson(obj.toString(), MineInfo.class);
                }
                // For example, a reply with statusCode 5 skips parsing and calls onData with new
                // MineInfo() and status 5, so callers never have to handle a null MineInfo.
                if(mineInfo == null)
                    mineInfo = new MineInfo();
                // Unlike in fetchTempUid, the callback is not null-checked here, so it must be
                // non-null.
                callback.onData(mineInfo,statusCode,statusMsg,ref);
            }

            @Override
            public void onFailure() {
                callback.onEmpty();
            }
        });
    }

    /**
     * 更新用户信息
     * @param field 字段值
     * @param fieldType 字段类型，2：用户名，3：邮箱
     */
    public void setUserField(Activity context,String field,int fieldType,String tag,final DataCallback callback){
        // The whole response is logged at debug level first. A non-zero status shows the
        // set-failed toast here, before onData runs, so the user already sees a message for a
        // failed update. onData still gets the raw response and status either way, and callback is
        // dereferenced without a check, so it must be non-null.
        ApiRequests.updateUserField(context, field, fieldType, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject obj, int statusCode, String statusMsg, String ref) {
                LogUtil.d("xxx",obj.toString());
                if(statusCode != 0){
                    ToastUtils.showResToast(R.string.text_set_failed);
                }
                callback.onData(obj, statusCode, statusMsg, ref);
            }

            @Override
            public void onFailure() {
                callback.onEmpty();
            }
        });
    }


    /**
     * Relays the address-list response and failure to the caller's callback unchanged. The wrapper
     * adds nothing else, and callback is dereferenced without a check, so it must be non-null.
     */
    public void loadAddresses(Activity context,String appKey,String tag,final ResultCallback callback){
        ApiRequests.requestAddressList(context, appKey, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject obj, int statusCode, String statusMsg, String ref) {
                callback.onResponse(obj, statusCode, statusMsg, ref);
            }

            @Override
            public void onFailure() {
                    callback.onFailure();
            }
        });
    }

    /**
     * cancelOrder and the other one-line methods below pass the caller's callback directly to
     * ApiRequests, so what happens with a null callback depends on ApiRequests alone.
     */
    public void cancelOrder(Context context, String orderIds, String reason, String tag, final ResultCallback callback) {
        ApiRequests.cancelOrder(context, orderIds, reason, tag, callback);
    }

    public void loadOrderInfo(Context context, String orderNumber, String tag, ResultCallback callback) {
        ApiRequests.requestOrderInfo(context, orderNumber, tag, callback);
    }

    public void fetchSettingInfo(Context context, String tag, ResultCallback callback) {
        // requestSettingInfo takes the callback before the tag, the reverse of the neighbouring
        // calls.
        ApiRequests.requestSettingInfo(context, callback, tag);
    }

    public void saveAddress(Context context, String appKey, AddressInfo addressInfo, String tag, ResultCallback callback) {
        ApiRequests.saveAddress(context, appKey, addressInfo, tag, callback);
    }

    /**
     * type and page go to requestPageList unchanged. No range check is made here, so the page
     * numbering base is whatever ApiRequests expects.
     */
    public void loadOrderList(Context context, int type,int page, String tag, ResultCallback callback) {
        ApiRequests.requestPageList(context, type,page, tag, callback);
    }

    public void loadCancelReasons(Context context, String tag, ResultCallback callback) {
        ApiRequests.requestCancelReasons(context, tag, callback);
    }

    public void loadLogisticsTrack(Context context, String orderNumber, int type, String tag, ResultCallback callback) {
        ApiRequests.requestLogisticsTrack(context, orderNumber, type, tag, callback);
    }

    public void updateAddress(Context context, String appKey, int type, int addressId, String
            name, String phone, int provinceId, int cityId, int districtId, String address, int isDefault, String buyerPhone, String tag, final ResultCallback callback) {
        // The address fields are passed in the same order ApiRequests.updateAddress takes them,
        // and isDefault is an int flag rather than a boolean. As with loadAddresses, the wrapper
        // only relays onResponse and onFailure and needs a non-null callback.
        ApiRequests.updateAddress(context, appKey, type, addressId, name, phone,
                provinceId, cityId, districtId, address, isDefault, buyerPhone, tag, new ResultCallback() {
                    @Override
                    public void onResponse(JSONObject obj, int statusCode, String statusMsg, String ref) {
                        callback.onResponse(obj, statusCode, statusMsg, ref);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                });
    }

    public void confirmReceipt(Context context, String separateNumber, String tag, ResultCallback callback) {
        ApiRequests.confirmReceipt(context, separateNumber, tag, callback);
    }

    /**
     * Like confirmReceipt, this passes the caller's callback straight through with no wrapping.
     */
    public void logout(Context context, String tag, ResultCallback callback) {
        ApiRequests.requestLogout(context, tag, callback);
    }
}
