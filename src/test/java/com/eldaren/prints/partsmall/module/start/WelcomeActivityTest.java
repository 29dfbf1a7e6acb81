/*
 * Builds the splash screen under different permission and network states. With permissions not
 * granted it shows the storage-permission alert and finishes at once. With both permissions
 * granted but no active network, it shows a dialog whose confirm button finishes it and leaves the
 * uid at 0. The second test logs in, grants both permissions and pauses then resumes the splash.
 * It then lets 3000 ms of looper time pass and checks MainActivity is started exactly once.
 */
package com.eldaren.prints.partsmall.module.start;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash's failure paths; its way to the main screen is StartAppTest's. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        AppTest.server();
        app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setLogin(false);
        // The offline case later checks that uid 0 is still stored, showing nothing set a user.
        AppPreferences.getInstance().setUid(0);
    }

    @Test
    public void refusedPermissionOrNoNetworkShowsItsDialogAndTheSplashCloses() {
        WelcomeActivity refused = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog permission = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(permission.isShowing());
        assertEquals(app.getString(R.string.text_open_read_external_storage_permission),
                shadowOf(permission).getMessage().toString());
        // The splash is already finishing while the permission alert shows.
        assertTrue(refused.isFinishing());

        // Granting before the second build moves the splash past the permission check to the
        // network check.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity offline = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.text_check_network),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Unlike the permission case, the offline splash stays open until its dialog is confirmed.
        assertFalse(offline.isFinishing());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(offline.isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals(0, AppPreferences.getInstance().getUid());
    }

    @Test
    public void aResumeAfterThePermissionPromptOpensTheMainScreenOnce() {
        AppPreferences.getInstance().setLogin(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // the system's prompt pauses the splash, and answering it resumes it
        splash.pause().resume();
        // idleFor advances the looper clock by 3000 ms and runs what falls due; the null second
        // start shows the extra resume did not queue another MainActivity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
