/*
 * Sends JSON POST requests and turns each reply into ResultCallback calls on the main thread.
 * Replies from the okhttp wrapper are posted through mainHandler. There the ret code, errmsg and
 * head fields are read, the session id is saved as the app token, and session or server error
 * codes are handled before the listener sees them. Transport errors go through onError, which
 * calls onFailure and then picks a message from the exception text.
 */
package com.eldaren.prints.partsmall.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eldaren.okhttp.HttpClientManager;
import com.eldaren.okhttp.callback.JsonCallback;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.session.SessionHelper;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 功能：处理请求结果
 * <p/>
 */

class HttpHelper {

    /**
     * Handler bound to the main looper, so listener calls and toasts run on the UI thread
     * whichever thread the HTTP callback arrives on.
     */
    final Handler mainHandler;

    private HttpHelper() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized HttpHelper getInstance() {
        // The holder class is loaded on the first call, so the single instance is created lazily,
        // once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 发送请求
     *
     * @param url      请求链接
     * @param content  请求参数
     * @param isEncode 传给请求构建器的 encode 标志
     * @param listener 请求回调
     */
    void postRequest(final Context context, final String url, final JSONObject content, boolean isEncode, final ResultCallback listener) {
        // content must not be null, because its text is logged and then sent as the body.
        LogUtil.d("HttpHelper", "content-->" + content.toString());
        HttpClientManager.newBuilder().url(url)
                .header("Content-Encoding", "gzip")
                .header("Content-Type", "text/json")
                .content(content.toString())
                .encode(isEncode)
                .build()
                .timeout(20000L)
                .enqueue(new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        mainHandler.post(() -> {
                            if (null != jsonObject) {
                                String errMsg = null;
                                String pid = null;
                                try {
                                    // ret is required: if it is missing or not an int, getInt
                                    // throws and the outer catch reports onFailure.
                                    int resCode = jsonObject.getInt("ret");
                                    try {
                                        if (jsonObject.has("errmsg")) {
                                            errMsg = jsonObject.getString("errmsg");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Without a head object, or without pid in it, pid stays
                                        // null and the token is not updated; a head with pid but
                                        // no sid stores an empty token.
                                        JSONObject headJsonObject = jsonObject.getJSONObject("head");
                                        pid = headJsonObject.getString("pid");
                                        String session = headJsonObject.optString("sid");
                                        AppPreferences.getInstance().setToken(session);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The token is saved before this switch, so even a session
                                    // error reply updates it. Codes -10000 to -10004 end in the
                                    // session handler and never reach the listener, not even
                                    // through onFailure.
                                    switch (resCode) {
                                        // 会话失效
                                        case -10003:
                                        case -10002:
                                        case -10001:
                                        case -10000:
                                            SessionHelper.handleSessionError(context, R.string.text_login_session_timeout);
                                            return;
                                        case -10004:
                                            SessionHelper.handleSessionError(context, R.string.text_login_on_other_side);
                                            return;
                                        case -10005:
                                            // The server's errmsg is replaced by the local text
                                            // here. For a login request, where pid is tag_login,
                                            // the code breaks out and the listener gets onResponse
                                            // with that text; any other pid is handled as a lost
                                            // session.
                                            errMsg = context.getString(R.string.text_user_was_removed_from_company);
                                            //登录成功之后被移出
                                            if (!"tag_login".equals(pid)) {
                                                SessionHelper.handleSessionError(context, R.string.text_user_was_removed_from_company);
                                                return;
                                            }
                                            break;
                                        case -10006:
                                            // Codes -10006 to -10008 show a toast and report
                                            // onFailure, so the listener never gets the reply body
                                            // for them.
                                            ToastUtils.showResToast(R.string.text_error_server_db_error);
                                            if (listener != null) {
                                                listener.onFailure();
                                            }
                                            return;
                                        case -10007:
                                            ToastUtils.showResToast(R.string.text_error_no_qual);
                                            if (listener != null) {
                                                listener.onFailure();
                                            }
                                            return;
                                        case -10008:
                                            ToastUtils.showResToast(R.string.text_extra_error);
                                            if (listener != null) {
                                                listener.onFailure();
                                            }
                                            return;
                                    }
                                    // Any code not listed above, such as 0 or 1, reaches
                                    // onResponse with the whole reply, so the listener must check
                                    // resCode itself.
                                    if (null != listener) {
                                        listener.onResponse(jsonObject, resCode, errMsg, pid);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                    LogUtil.error("HttpHelper", "Parameter parsing exception");
                                }
                            } else {
                                // A null reply only shows a toast; the listener gets neither
                                // onResponse nor onFailure.
                                ToastUtils.showToast("Parameter is null");
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, final Exception e) {
                        mainHandler.post(() -> {
                            if (e != null) {
                                if (listener != null) {
                                    // onFailure runs before the message is examined, so it is
                                    // called for every non-null exception.
                                    listener.onFailure();
                                }
                                String errStr = e.getMessage();
                                if (!TextUtils.isEmpty(errStr)) {
                                    // The choice is made by matching class names in the message
                                    // text. A message such as java.net.UnknownHostException: host
                                    // gives the network toast, one naming EOFException or
                                    // IOException is handled as an expired session, and anything
                                    // else also gives the network toast.
                                    if (errStr.contains(EOFException.class.getSimpleName())) {
                                        SessionHelper.handleSessionError(context, R.string.text_login_session_timeout);
                                    } else if (errStr.contains(UnknownHostException.class.getSimpleName())) {
                                        ToastUtils.showResToast(R.string.text_check_network);
                                    } else if (errStr.contains(IOException.class.getSimpleName())) {
                                        SessionHelper.handleSessionError(context, R.string.text_login_session_timeout);
                                    } else {
                                        ToastUtils.showResToast(R.string.text_check_network);
                                    }
                                } else {
                                    // An exception with no message gets the generic request error
                                    // toast.
                                    ToastUtils.showResToast(R.string.text_request_error);
                                }
                            }
                        });
                    }
                });
    }

    private static class SingletonHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }
}
