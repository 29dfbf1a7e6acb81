package com.eldaren.prints.partsmall.module.user;

import org.json.JSONObject;

/**
 * Adapts the upload completion callback. The key, the info and the JSON body go unchanged to
 * onUploadResult.
 */
final class UserInfoQiniuCallbackForwarder implements com.qiniu.android.a.g {

    private final UserInfoAcivity activity;

    private UserInfoQiniuCallbackForwarder(UserInfoAcivity activity) {
        this.activity = activity;
    }

    public static com.qiniu.android.a.g create(UserInfoAcivity activity) {
        return new UserInfoQiniuCallbackForwarder(activity);
    }

    @Override
    public void a(String key, com.qiniu.android.http.j info, JSONObject jsonObject) {
        activity.onUploadResult(key, info, jsonObject);
    }
}
