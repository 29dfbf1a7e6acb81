/*
 * Tests AppUpdater's update check and APK download through the main screen, the About screen and
 * direct calls. The test server's settings state answers version checks and counts them. The
 * installed version and the package signatures are set on Robolectric's package manager, since no
 * real APK can be installed here. Replies arrive asynchronously, so the tests poll with
 * AppTest.waitUntil for dialogs, badges and finished downloads instead of idling the looper once.
 * The download lands in the file apkFile() names, and the tests check its size, whether it exists
 * and the install intent after a cancel, a full download, a failure and a signature mismatch.
 */
package com.eldaren.prints.partsmall.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.user.VesionInfo;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.module.user.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import partsserver.SettingsState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    /**
     * The byte length the test server serves for the update APK; a completed download must be
     * exactly this long.
     */
    private static final int APK_SIZE = 65536;
    private Application app;
    private ShadowPackageManager packages;
    private SettingsState settings;

    @Before
    public void setUp() {
        // The server's settings state, whose check counter shows when the app has asked for the
        // version.
        settings = AppTest.server().store().part(SettingsState.class, SettingsState::new);
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
    }

    /** The installed app as the package manager reports it (the manifest has 10, 1.0.10). */
    public static void installedVersion(int code, String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package manager's own record for this package, so the app's later reads see
        // the new code and name.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = code;
        info.versionName = name;
    }

    /** Runs the main looper for a while, so that replies already on their way arrive. */
    public static void settle() {
        // A fixed 400 ms of wall-clock time while waitUntil keeps the looper running, so late
        // replies are handled and a dialog that should not appear has had its chance.
        long end = System.currentTimeMillis() + 400;
        AppTest.waitUntil("a pause", () -> System.currentTimeMillis() > end);
    }

    private static AlertDialog waitForDialog(AlertDialog after) {
        // Passing the previous dialog as after makes this wait for a new one, because the latest
        // dialog stays reported even after it is dismissed.
        AppTest.waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != after
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What the package manager reads from the downloaded file: a real APK can't be had here. */
    private void downloadedApkIs(String packageName, String signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{new Signature(signature)};
        // The installed app's signature; a downloaded archive that matches it leads to an install,
        // and one that differs does not, as the tests below expect.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        // Registers the archive info for the exact path the download writes, so apkFile() must
        // name the file the updater uses.
        packages.setPackageArchiveInfo(apkFile().getAbsolutePath(), archive);
    }

    private File apkFile() {
        // External storage when mounted, otherwise the app's cache directory.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "lingjiandog.apk")
                : new File(app.getCacheDir(), "lingjiandog.apk");
    }

    /** Opens About, waits for the update check, taps the update row and "Update now". */
    private AlertDialog startDownload(AboutActivity about) {
        // The badge appears once the check has answered that a newer version exists.
        AppTest.waitUntil("the new badge", () -> about.findViewById(R.id.tv_new).isShown());
        about.findViewById(R.id.vg_update).performClick();
        AlertDialog offer = waitForDialog(null);
        // In the offer dialog the negative button is the one that starts the download.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog progress = waitForDialog(offer);
        assertEquals(app.getString(R.string.dialog_has_down), shadowOf(progress).getMessage());
        return progress;
    }

    @Test
    public void mainScreenOffersANewerVersionOnlyWhenThereIsOne() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen checks for updates during setup and offers the newer version.
        AlertDialog offer = waitForDialog(null);
        assertEquals(app.getString(R.string.dialog_has_new_vesion), shadowOf(offer).getTitle());
        assertEquals("Faster part search; the cart count shows on the home screen.", shadowOf(offer).getMessage());
        // The positive button closes the offer without downloading.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());

        // Now the installed build reports 11, so the same server answer no longer counts as newer.
        installedVersion(11, "1.0.11");
        int checks = settings.checks();
        // Resuming triggers another check, and the counter shows when it reached the server.
        main.pause().resume();
        AppTest.waitUntil("the second check", () -> settings.checks() > checks);
        // Waits longer, so a dialog from that reply would have had time to appear.
        settle();
        // No new dialog: the latest is still the dismissed first offer.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadShowsProgressAndInstallsAMatchingApkAndCancelStopsIt() {
        // The download writes to external storage, so both storage permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloadedApkIs(app.getPackageName(), "0a0b0c");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        AlertDialog progress = startDownload(about);
        // The progress dialog's negative button cancels the download.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(shadowOf(about).getNextStartedActivity());
        // The cancelled download leaves a partial file, shorter than the full APK.
        assertTrue(apkFile().length() < APK_SIZE);

        progress = startDownload(about);
        // A separate local for the lambda, because progress is reassigned and so is not
        // effectively final.
        AlertDialog dialog = progress;
        AppTest.waitUntil("the download", () -> !dialog.isShowing());
        // 100 shows the bar had filled by the time the dialog closed.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        assertEquals(APK_SIZE, apkFile().length());
        // A matching package name and signature lead to an intent that views the downloaded file
        // with the APK MIME type.
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkFile().getAbsolutePath(), install.getData().getPath());

        // a forced update's download that fails (the server lacks the file) closes its dialog
        AppUpdater.downloadApk("http://update.app.app-vendor.example/app/download/none.apk", about, false);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        AppTest.waitUntil("the failed download", () -> !failed.isShowing());
        assertNull(shadowOf(about).getNextStartedActivity());
        assertFalse(apkFile().exists());
    }

    @Test
    public void updateDialogAndInstallFollowTheRules() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        VesionInfo info = new VesionInfo();
        // Code 1 with version 10, the same as the installed build, so no dialog is shown.
        info.setCode(1);
        info.setVersion(10);
        AppUpdater.showUpdateDialog(about, info);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Code 0 shows no dialog even when version 11 is newer.
        info.setCode(0);
        info.setVersion(11);
        AppUpdater.showUpdateDialog(about, info);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a forced update: no "later", no way to close it
        info.setCode(1);
        // With update type 1 the dialog is forced.
        info.setUpdate_type(1);
        AppUpdater.showUpdateDialog(about, info);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        // Not cancelable, so neither back nor an outside tap closes it.
        assertFalse(shadowOf(forced).isCancelable());
        assertNotEquals(0, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length());
        // The later button has no text, which leaves only the download button.
        assertEquals(0, forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().length());
        // Dismissed by hand, so startDownload's first wait does not take this dialog as the offer.
        forced.dismiss();

        // an APK signed by someone else downloads but is not offered for install
        downloadedApkIs(app.getPackageName(), "ffff");
        AlertDialog progress = startDownload(about);
        AppTest.waitUntil("the download", () -> !progress.isShowing());
        assertEquals(APK_SIZE, apkFile().length());
        // The file downloads in full, but no install intent is started.
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
