/*
 * Exercises the login screen against the stub server. A correct phone and password log in, store
 * the session in AppPreferences and close the screen. A malformed phone keeps the button disabled,
 * while an empty, wrong or unknown-account attempt leaves a toast and the guest state. A login
 * opened with the order jump type goes on to the order screen. setUp resets the shared
 * preferences, and the helpers type into fields and press login.
 */
package com.eldaren.prints.partsmall.module.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.user.order.OrderInfoActivity;
import com.eldaren.prints.partsmall.utils.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import partsserver.Accounts;
import partsserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        server = AppTest.server();
        prefs = AppPreferences.getInstance();
        // the preferences object outlives each test's application: start each test as a guest
        prefs.setLogin(false);
        // Clearing the stored phone means no test starts with a phone kept by an earlier one.
        prefs.setLoginPhone("");
    }

    private LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void login(Activity a, String phone, String pwd) {
        type(a, R.id.account_edittext, phone);
        type(a, R.id.password_edittext, pwd);
        // The click sends the request; callers wait on its effects with AppTest.waitUntil because
        // the reply comes back later.
        a.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void passwordLoginStoresTheSessionAndCloses() {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // This account already exists in the stub store as uid 100001; the test adds none.
        login(login, "13800000001", "123456");
        AppTest.waitUntil("login closes", login::isFinishing);

        assertTrue(prefs.isLogin());
        assertEquals(100001, prefs.getUid());
        // The local token must map back to the same uid on the server, proving a real session was
        // opened.
        assertEquals(100001, server.store().uidOfSession(prefs.getToken()));
        assertEquals("13800000001", prefs.getLoginPhone());
    }

    @Test
    public void wrongPasswordOrPhoneKeepsTheScreenAndTheGuest() {
        Accounts.of(server.store()).add("13800000011", Md5Util.md5("secret1"));
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The button tracks phone validity: ten digits, a leading "12" and a non-digit each
        // disable it, while eleven digits starting "19" enable it.
        type(login, R.id.account_edittext, "1380000001");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        type(login, R.id.account_edittext, "12800000011");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        type(login, R.id.account_edittext, "1|800000011");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        type(login, R.id.account_edittext, "19800000011");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());

        // An empty password is refused locally with a toast, so no wait is needed.
        login(login, "13800000011", "");
        assertEquals(login.getString(R.string.text_prompt_password), ShadowToast.getTextOfLatestToast());
        login(login, "13800000011", "secret2");
        // A wrong password and an unknown phone give different toasts, each awaited since they
        // follow the server reply.
        AppTest.waitUntil("wrong password", () -> login.getString(R.string.text_login_error).equals(ShadowToast.getTextOfLatestToast()));
        login(login, "13900000011", "secret1");
        AppTest.waitUntil("no account", () -> login.getString(R.string.text_login_null).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        assertFalse(prefs.isLogin());
    }

    @Test
    public void loginFromAPaidOrderGoesOnToTheOrder() {
        Accounts.of(server.store()).add("13800000012", Md5Util.md5("secret1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // Jump type 2 plus the order number make a successful login continue to the order screen,
        // passing the number on under key_order_number.
        intent.putExtra("extra_jump_type", 2);
        intent.putExtra("extra_order_num", "A1001");
        LoginActivity login = open(intent);
        login(login, "13800000012", "secret1");
        AppTest.waitUntil("login closes", login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A1001", next.getStringExtra("key_order_number"));
    }
}
