/*
 * Runs the password login, password reset and registration requests and applies their outcome on
 * the device. login changes the stored session only on result code 0 and shows a toast for any
 * other code. resetPassword and register send their own request and, when it returns 0, chain into
 * login with the same phone and password. Each method hands its caller the reply of the request it
 * sent itself.
 */
package com.eldaren.prints.partsmall.module.login;

import android.app.Activity;
import android.content.Context;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginModel {
    private Context context;

    public LoginModel(Context context) {
        this.context = context;
    }

    /**
     * The caller's callback may be null here. When it is set, it is called after the session
     * update or the toast, for every reply.
     */
    public void login(final Activity activity, final String phone, String password, String tag, final ResultCallback resultCallback) {
        ApiRequests.loginWithPassword(activity, phone, password, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject jBody, int resultCode, String message, String detail) {
                LogUtil.d("xxx", jBody.toString());
                if (resultCode == 0) {
                    // sendLogout runs while the previous uid is still stored, and sendLogin only
                    // after the new one is saved; moving either past setUid changes which uid is
                    // stored when it runs.
                    ApiRequests.sendLogout();
                    AppPreferences.getInstance().setLogin(true);
                    int uid = jBody.optJSONObject("head").optInt("uid");
                    AppPreferences.getInstance().setUid(uid);
                    ApiRequests.sendLogin();
                    String sid = jBody.optJSONObject("head").optString("sid");
                    AppPreferences.getInstance().setToken(sid);

                    AppPreferences.getInstance().setLoginPhone(phone);
                    LogUtil.d("xxx", jBody.toString());
                    // Posted after every preference is written, so subscribers already see the new
                    // uid, token and phone.
                    EventBus.getDefault().post(new MessageCounter(1));

                } else if (resultCode == -1) {
                    // Codes -1 to -4 each have their own string; any other nonzero code, such as
                    // -5 or 1, shows the server error text.
                    ToastUtils.showResToast(R.string.text_extra_error);

                } else if (resultCode == -2) {
                    ToastUtils.showResToast(R.string.text_login_p_null);

                } else if (resultCode == -3) {
                    ToastUtils.showResToast(R.string.text_login_error);

                } else if (resultCode == -4) {
                    ToastUtils.showResToast(R.string.text_login_null);

                } else {
                    ToastUtils.showResToast(R.string.text_error_server_db_error);

                }

                if (resultCallback != null) {
                    resultCallback.onResponse(jBody, resultCode, message, detail);
                }
            }

            @Override
            public void onFailure() {
                if (resultCallback != null) {
                    resultCallback.onFailure();
                }
            }
        });
    }

    /**
     * On a 0 reset reply, logs in with the same phone and new password, passing the reply's detail
     * as the login tag; only a 0 login reply sets result 200 on the screen and closes it.
     */
    public void resetPassword(final GetCodeActivity activity, String phone, String password, final String verifyCode, String tag, final ResultCallback resultCallback) {

        ApiRequests.resetPassword(activity, phone, password, verifyCode, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject jBody, int resultCode, String message, String detail) {
                if (resultCode == 0) {
                    login(activity, phone, password, detail, new ResultCallback() {
                        @Override
                        public void onResponse(JSONObject jBody, int resultCode, String message, String detail) {
                            if (resultCode == 0) {
                                activity.setResult(200);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
                // Called as soon as the login is started, and for failed resets too, so the caller
                // sees the reset reply only.
                resultCallback.onResponse(jBody, resultCode, message, detail);

            }

            @Override
            public void onFailure() {
                resultCallback.onFailure();
            }
        });
    }

    /**
     * Same chain as resetPassword, except that the follow-up login's reply is ignored: the screen
     * is not closed here, though login still stores the session or shows its error toast.
     */
    public void register(final GetCodeActivity activity, final String phoneNum, final String password, final String verifyCode, String tag, final ResultCallback resultCallback) {
        ApiRequests.register(activity, phoneNum, password, verifyCode, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject jBody, int resultCode, String message, String detail) {
                if (resultCode == 0) {
                    login(activity, phoneNum, password, detail, new ResultCallback() {
                        @Override
                        public void onResponse(JSONObject jBody, int resultCode, String message, String detail) {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
                resultCallback.onResponse(jBody, resultCode, message, detail);
            }

            @Override
            public void onFailure() {
                resultCallback.onFailure();
            }
        });
    }
}
