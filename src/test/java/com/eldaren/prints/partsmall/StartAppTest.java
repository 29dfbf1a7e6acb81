/*
 * Drives the launcher activity of a fresh install from start to main screen against the shared
 * server. It clears login and uid, grants two permissions, starts the activity named by the
 * package's launch intent, and waits for a guest uid to be stored. It then advances the main
 * looper's clock to check that the main screen is started at 3 s and not before, builds that
 * screen from the captured intent, and waits until the home list shows rows.
 */
package com.eldaren.prints.partsmall;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start from the manifest's launcher activity on a clean install. With
 * -Drobolectric.graphicsMode=NATIVE it saves the main screen to target/main-screen.png (not set
 * here: a second sandbox in one run could not start the shared server again).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherGetsAGuestUidAndOpensTheMainScreenAfterThreeSeconds() throws Exception {
        AppTest.server();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setLogin(false);
        AppPreferences.getInstance().setUid(0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through create, start, resume and visible, so the splash is on
        // screen before the waits begin.
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        AppTest.waitUntil("guest uid", () -> AppPreferences.getInstance().getUid() != 0);
        assertFalse(AppPreferences.getInstance().isLogin());
        assertFalse(AppPreferences.getInstance().getDeviceId().isEmpty());
        // At 2900 ms nothing has been started yet; the next 100 ms reach 3000 ms, where the main
        // screen must have been started and the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class, activityClass(next));
        assertTrue(splash.isFinishing());

        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        RecyclerView home = ((PullToRefreshRecyclerView) main.findViewById(R.id.ptr_main)).getRefreshableView();
        // Both counts are needed: the adapter can hold items before the RecyclerView has laid out
        // any child views.
        AppTest.waitUntil("home page", () -> home.getAdapter().getItemCount() > 0 && home.getChildCount() > 0);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            save(main.getWindow().getDecorView(), new File("target/main-screen.png"));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void save(View view, File file) throws Exception {
        // The bitmap takes the view's size; under the class's qualifiers, 360 by 640 dp at xhdpi's
        // 2 pixels per dp, a view filling the screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen saved to " + file.getAbsolutePath());
    }
}
