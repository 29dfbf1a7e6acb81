/*
 * Exercises the about, settings and message-settings screens against the shared test server and
 * the preferences singleton. Each test seeds the preferences, builds a screen, clicks its rows and
 * reads Robolectric's record of what was started, toasted or posted. Results that depend on a
 * server reply are awaited with AppTest.waitUntil rather than asserted at once. The update check
 * is counted in the store's settings part, and the installed version is set through
 * AppUpdaterTest. The last test resets the notification helper by reflection before reading the
 * defaults of the notifications it posts.
 */
package com.eldaren.prints.partsmall.module.user;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.NotificationHelper;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.module.login.SetPwdActivity;
import com.eldaren.prints.partsmall.utils.AppUpdaterTest;
import com.eldaren.prints.partsmall.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import partsserver.SettingsState;
import partsserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    /**
     * The test server's state, read to see what the screens' requests did, such as update checks
     * and ended sessions.
     */
    private Store store;
    /**
     * The preferences singleton that the screens read and write; tests seed it before building an
     * activity.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        store = AppTest.server().store();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance();
    }

    /**
     * Assumes the view under id is a TextView and returns its current text.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionNewBadgeUpdateDialogAndAgreement() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", text(about, R.id.tv_tb_main_title));
        assertEquals("Version 1.0.10", text(about, R.id.tv_vesion));
        // The badge can appear only after the update check answers, hence the wait instead of a
        // plain assertion.
        AppTest.waitUntil("the new badge", () -> about.findViewById(R.id.tv_new).isShown());

        // With a newer release offered, clicking the update row opens a dialog instead of showing
        // a toast.
        about.findViewById(R.id.vg_update).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.dialog_has_new_vesion), shadowOf(offer).getTitle());
        offer.dismiss();

        about.findViewById(R.id.vg_provision).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConstants.AGREEMENT_URL, page.getStringExtra("extra_url"));
        assertEquals("User agreement", page.getStringExtra("extra_title"));
    }

    @Test
    public void aboutComparesVersionsAsNumbers() {
        // The part is created on first use, and its check counter tells the test when a screen's
        // update check reached the server.
        SettingsState settings = store.part(SettingsState.class, SettingsState::new);
        // 1.0.9 is older than the release 1.0.11 (as text it would sort after it)
        AppUpdaterTest.installedVersion(9, "1.0.9");
        AboutActivity older = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppTest.waitUntil("the new badge", () -> older.findViewById(R.id.tv_new).isShown());

        AppUpdaterTest.installedVersion(11, "1.0.11");
        // The count is read before the second screen is built, so the wait below passes only for
        // that screen's own check.
        int checks = settings.checks();
        AboutActivity same = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppTest.waitUntil("the check", () -> settings.checks() > checks);
        // The badge is asserted only after settle, since the server having seen the check does not
        // mean the reply was handled.
        AppUpdaterTest.settle();
        assertFalse(same.findViewById(R.id.tv_new).isShown());
        same.findViewById(R.id.vg_update).performClick();
        assertEquals("Already the latest version", ShadowToast.getTextOfLatestToast());
        // Robolectric holds no dialog from earlier in this test, so null proves the click showed
        // none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndThePhoneRowDialsTheOfficialPhone() {
        // Logged out and with no stored phone, the screen hides the logout row and fetches the
        // phone number, which the wait below detects.
        prefs.setLogin(false);
        prefs.setOffPhone("");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);
        assertEquals("Settings", text(settings, R.id.tv_tb_main_title));
        assertEquals(View.GONE, settings.findViewById(R.id.vg_out).getVisibility());
        AppTest.waitUntil("the official phone", () -> "400-820-1010".equals(prefs.getOffPhone()));

        settings.findViewById(R.id.vg_must_phone).performClick();
        // getNextStartedActivity takes intents off a queue, so each click's intent is read right
        // after that click.
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-820-1010", dial.getDataString());
        settings.findViewById(R.id.vg_msg_set).performClick();
        assertEquals(MsgSetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.vg_about_dog).performClick();
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.vg_update_pd).performClick();
        // The password row is started for a result, so it appears in the for-result queue rather
        // than the plain one.
        ShadowActivity.IntentForResult pwd = shadow.getNextStartedActivityForResult();
        assertEquals(SetPwdActivity.class.getName(), pwd.intent.getComponent().getClassName());
        assertEquals(100, pwd.requestCode);
        assertEquals(1, pwd.intent.getIntExtra("extra_op_type", 0));
        assertFalse(pwd.intent.getBooleanExtra("extra_is_edit", true));
    }

    @Test
    public void logoutEndsTheSessionShowsLoginAndTakesANewGuestUid() {
        // A real server session lets the test see the logout end it, because uidOfSession then
        // gives 0.
        String sid = store.openSession(100001);
        prefs.setLogin(true);
        prefs.setUid(100001);
        prefs.setToken(sid);
        prefs.setLoginPhone("13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.vg_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Log out?", ((TextView) confirm.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Confirming must close the dialog and start the logout; the login flag clears only once
        // that finishes.
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(confirm.isShowing());

        AppTest.waitUntil("the logout", () -> !prefs.isLogin());
        assertEquals(0, store.uidOfSession(sid));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // After logout the app takes a new uid, which must differ from the logged-out user's
        // 100001.
        AppTest.waitUntil("a guest uid", () -> prefs.getUid() != 0);
        assertNotEquals(100001, prefs.getUid());
    }

    @Test
    public void soundAndVibrationSwitchesSetTheMessageNotifications() throws Exception {
        prefs.setVoice(true);
        prefs.setShock(true);
        // a helper made for this test's application (it keeps the first one's NotificationManager)
        Field instance = NotificationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the helper to null drops the one kept from an earlier test.
        instance.set(null, null);
        MsgSetActivity msgSet = Robolectric.buildActivity(MsgSetActivity.class).setup().get();
        assertEquals("Message settings", text(msgSet, R.id.tv_tb_main_title));
        CompoundButton voice = msgSet.findViewById(R.id.sb_voice);
        CompoundButton shock = msgSet.findViewById(R.id.sb_shock);
        assertTrue(voice.isChecked() && shock.isChecked());
        // Both switches on give DEFAULT_ALL.
        assertEquals(Notification.DEFAULT_ALL, notifiedDefaults());

        voice.performClick();
        // Sound off leaves DEFAULT_VIBRATE; vibration off as well gives 0; sound back on gives
        // DEFAULT_SOUND alone.
        assertEquals(Notification.DEFAULT_VIBRATE, notifiedDefaults());
        shock.performClick();
        assertEquals(0, notifiedDefaults());
        voice.performClick();
        assertEquals(Notification.DEFAULT_SOUND, notifiedDefaults());
    }

    /** The defaults of the notification that a new chat message posts. */
    private int notifiedDefaults() {
        // Posts a plain chat message through the helper and reads the notification under id 4107,
        // so each call sees what the latest post left there with the switches as they stand.
        MessageModel message = new MessageModel();
        message.setMsgtype(0);
        message.setMsg("Is the fuser in stock?");
        NotificationHelper.getInstance().showMessageNotification(message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(4107).defaults;
    }
}
