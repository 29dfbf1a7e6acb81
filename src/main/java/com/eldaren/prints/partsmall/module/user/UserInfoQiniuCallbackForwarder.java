/*
 * Receives the Qiniu upload completion callback and passes the key, ResponseInfo and response JSON
 * unchanged to UserInfoAcivity.onUploadResult. Instances come only from create, which binds one
 * activity.
 */
package com.eldaren.prints.partsmall.module.user;

import org.json.JSONObject;

final class UserInfoQiniuCallbackForwarder implements com.qiniu.android.storage.UpCompletionHandler {

    private final UserInfoAcivity activity;

    private UserInfoQiniuCallbackForwarder(UserInfoAcivity activity) {
        this.activity = activity;
    }

    public static com.qiniu.android.storage.UpCompletionHandler create(UserInfoAcivity activity) {
        return new UserInfoQiniuCallbackForwarder(activity);
    }

    @Override
    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject jsonObject) {
        activity.onUploadResult(key, info, jsonObject);
    }
}
