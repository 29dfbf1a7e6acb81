/*
 * Walks the two-step password flows against the stub server. The set-password screen takes a phone
 * and password, then starts the code screen for a result; that screen requests a code, sends it
 * back and, on success, logs in and finishes with result 200. Op type 0 registers a phone; op type
 * 1 resets a password, reached from login's forgot-password link or from settings. Helpers build
 * each next screen from the intent the previous one started and read the sent code straight from
 * the server's store. They confirm a login by a new token mapping to the expected uid, and
 * loginRet then asks the server which password it accepts.
 */
package com.eldaren.prints.partsmall.module.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.user.SettingActivity;
import com.eldaren.prints.partsmall.utils.Md5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import partsserver.AccountCodes;
import partsserver.Accounts;
import partsserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register (SetPwdActivity, op type 0) and reset or change the password (op type 1). */
@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {
    private StubServer server;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        server = AppTest.server();
        prefs = AppPreferences.getInstance();
        prefs.setLogin(false);
        prefs.setLoginPhone("");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component in the intent with the given class, so callers can pass
        // bare intents that carry only extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The screen the activity opened for a result, opened the same way. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Building the next screen from the started intent gives it exactly the extras the real
        // flow passed.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return open(type, started.intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitForToast(Activity a, int text) {
        AppTest.waitUntil(a.getString(text), () -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sets the password on the first screen, asks for the code on the second and sends it. */
    private GetCodeActivity setPassword(SetPwdActivity setPwd, String pwd, String codeType) {
        type(setPwd, R.id.pwd_edittext, pwd);
        setPwd.findViewById(R.id.next_btn).performClick();
        GetCodeActivity getCode = next(setPwd, GetCodeActivity.class);
        getCode.findViewById(R.id.get_ver_code_btn).performClick();
        // The test treats the code button turning disabled as the sign the request went through,
        // and only then reads the code from the store.
        AppTest.waitUntil("code sent", () -> !getCode.findViewById(R.id.get_ver_code_btn).isEnabled());
        String phone = ((EditText) getCode.findViewById(R.id.phone_edittext)).getText().toString();
        // Codes are kept per phone and type ("reg" or "resetpasswd"), so codeType must match the
        // screen's op type or no code is found.
        type(getCode, R.id.code_edittext, AccountCodes.of(server.store()).code(phone, codeType));
        getCode.findViewById(R.id.register_next_btn).performClick();
        return getCode;
    }

    private void waitForLogin(GetCodeActivity getCode, String phone) {
        // Recording the old token means a login already in place, as in the settings test, cannot
        // end the wait; only a new token can.
        String before = prefs.getToken();
        AppTest.waitUntil("login", () -> prefs.isLogin() && !prefs.getToken().equals(before));
        int uid = Accounts.of(server.store()).byPhone(phone).get("uid").getAsInt();
        assertEquals(uid, prefs.getUid());
        assertEquals(uid, server.store().uidOfSession(prefs.getToken()));
        assertTrue(getCode.isFinishing());
        // 200 is the result the tests hand back to the set-password screen to close it.
        assertEquals(200, shadowOf(getCode).getResultCode());
    }

    /** The ret of a login with the phone and password. */
    private static int loginRet(String phone, String pwd) {
        // MIN_VALUE marks "no reply yet"; the one-element array lets the callback write the
        // result, and onFailure leaves the marker, so only a response ends the wait.
        int[] ret = {Integer.MIN_VALUE};
        ApiRequests.loginWithPassword(RuntimeEnvironment.getApplication(), phone, pwd, "tag_login", new ResultCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onResponse(JSONObject response, int resCode, String errMsg, String pid) {
                ret[0] = resCode;
            }
        });
        AppTest.waitUntil("login reply", () -> ret[0] != Integer.MIN_VALUE);
        return ret[0];
    }

    @Test
    public void registerANewPhoneLogsTheUserIn() {
        SetPwdActivity setPwd = open(SetPwdActivity.class, new Intent().putExtra("extra_op_type", 0));
        type(setPwd, R.id.phone_edittext, "13900000101");
        GetCodeActivity getCode = setPassword(setPwd, "abc123", "reg");
        waitForLogin(getCode, "13900000101");

        // Delivering result 200 back to the set-password screen finishes it as well, closing the
        // whole flow.
        shadowOf(setPwd).receiveResult(getCode.getIntent(), 200, null);
        assertTrue(setPwd.isFinishing());
    }

    @Test
    public void registerChecksPasswordCodeAndAgreement() {
        SetPwdActivity setPwd = open(SetPwdActivity.class, new Intent().putExtra("extra_op_type", 0));
        // A ten-digit phone leaves next disabled.
        type(setPwd, R.id.phone_edittext, "1390000010");
        assertFalse(setPwd.findViewById(R.id.next_btn).isEnabled());
        type(setPwd, R.id.phone_edittext, "13900000102");
        // A password of only spaces gets the prompt-password toast, and a five-character one gets
        // the invalid-password toast; neither starts the code screen.
        type(setPwd, R.id.pwd_edittext, "   ");
        setPwd.findViewById(R.id.next_btn).performClick();
        assertEquals(setPwd.getString(R.string.text_prompt_password), ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.pwd_edittext, "abc12");
        setPwd.findViewById(R.id.next_btn).performClick();
        assertEquals(setPwd.getString(R.string.text_error_invalid_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setPwd).getNextStartedActivity());

        // The code screen is opened directly with the extras the first screen would pass, so its
        // own checks run alone.
        GetCodeActivity getCode = open(GetCodeActivity.class, new Intent().putExtra("extra_op_type", 0)
                .putExtra("account", "13900000102").putExtra("pwd", "abc123"));
        // Pressing next with no code typed is refused locally.
        getCode.findViewById(R.id.register_next_btn).performClick();
        assertEquals(getCode.getString(R.string.text_input_ver_code), ShadowToast.getTextOfLatestToast());
        getCode.findViewById(R.id.get_ver_code_btn).performClick();
        waitForToast(getCode, R.string.text_get_ver_code_successful);
        String code = AccountCodes.of(server.store()).code("13900000102", "reg");
        // Picks a code sure to differ from the real one: "111111" if the real one is "000000",
        // otherwise "000000".
        type(getCode, R.id.code_edittext, code.equals("000000") ? "111111" : "000000");
        getCode.findViewById(R.id.register_next_btn).performClick();
        waitForToast(getCode, R.string.text_error_code_error);
        type(getCode, R.id.code_edittext, code);
        // The successful flows never touch this toggle, so it starts agreed; this click clears it,
        // and the next press is refused with the agree toast.
        getCode.findViewById(R.id.iv_choose).performClick();
        getCode.findViewById(R.id.register_next_btn).performClick();
        assertEquals(getCode.getString(R.string.text_agree), ShadowToast.getTextOfLatestToast());

        assertFalse(getCode.isFinishing());
        // None of the refused steps created the account or logged anyone in.
        assertNull(Accounts.of(server.store()).byPhone("13900000102"));
        assertFalse(prefs.isLogin());
    }

    @Test
    public void codeIsRefusedForAnExistingPhoneOrAResetWithoutAccount() {
        // Registering a phone that already has an account, and resetting for a phone without one,
        // are both refused with their own toasts, and no code is stored for either.
        GetCodeActivity register = open(GetCodeActivity.class, new Intent().putExtra("extra_op_type", 0)
                .putExtra("account", "13800000001").putExtra("pwd", "abc123"));
        register.findViewById(R.id.get_ver_code_btn).performClick();
        waitForToast(register, R.string.text_get_ver_code_user_exists);
        GetCodeActivity reset = open(GetCodeActivity.class, new Intent().putExtra("extra_op_type", 1)
                .putExtra("account", "13900000103").putExtra("pwd", "abc123"));
        reset.findViewById(R.id.get_ver_code_btn).performClick();
        waitForToast(reset, R.string.text_get_ver_code_user_not_exists);

        assertNull(AccountCodes.of(server.store()).code("13800000001", "reg"));
        assertNull(AccountCodes.of(server.store()).code("13900000103", "resetpasswd"));
    }

    @Test
    public void resetFromLoginChangesThePassword() {
        Accounts.of(server.store()).add("13700000201", Md5Util.md5("oldpass1"));
        // The stored login phone is carried into the set-password screen's phone field, as
        // asserted below.
        prefs.setLoginPhone("13700000201");
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.forget_pwd).performClick();
        SetPwdActivity setPwd = next(login, SetPwdActivity.class);
        assertEquals("13700000201", ((EditText) setPwd.findViewById(R.id.phone_edittext)).getText().toString());
        waitForLogin(setPassword(setPwd, "newpass1", "resetpasswd"), "13700000201");

        // After the reset the old password gets ret -3 and the new one 0.
        assertEquals(-3, loginRet("13700000201", "oldpass1"));
        assertEquals(0, loginRet("13700000201", "newpass1"));
    }

    @Test
    public void changeFromSettingsChangesThePassword() {
        int uid = Accounts.of(server.store()).add("13700000202", Md5Util.md5("oldpass1")).get("uid").getAsInt();
        // A logged-in user is set up by opening a server session directly and storing it, so
        // settings sees a signed-in account without the login screen.
        prefs.setLogin(true);
        prefs.setUid(uid);
        prefs.setToken(server.store().openSession(uid));
        prefs.setLoginPhone("13700000202");
        SettingActivity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.vg_update_pd).performClick();
        SetPwdActivity setPwd = next(settings, SetPwdActivity.class);
        // Coming from settings, the phone field is disabled and holds the logged-in phone.
        assertFalse(setPwd.findViewById(R.id.phone_edittext).isEnabled());
        waitForLogin(setPassword(setPwd, "newpass2", "resetpasswd"), "13700000202");

        assertEquals(-3, loginRet("13700000202", "oldpass1"));
        assertEquals(0, loginRet("13700000202", "newpass2"));
    }
}
