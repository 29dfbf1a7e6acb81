/*
 * Drives the ask-price page under Robolectric against the stub server and checks what the server
 * receives. A user is logged in by filling the prefs and saving a profile row. Each picture goes
 * through the picker and the cropper by hand: each activity is built from the intent the previous
 * one launched, and its result is fed back with receiveResult. The order of start, build and
 * receive in addPicture therefore matters. The sent request is then read back from the server's
 * upload store. A second test denies one of the two needed permissions at a time and checks that
 * no picker starts.
 */
package com.eldaren.prints.partsmall.module.askprice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.module.user.CropImageActivity;
import com.eldaren.prints.partsmall.utils.ImagePickerActivity;
import com.eldaren.prints.partsmall.utils.Md5Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import partsserver.Accounts;
import partsserver.StubServer;
import partsserver.UploadStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AskPriceActivityTest {
    /**
     * Shared stub server from AppTest; its store holds the accounts, the sessions and the uploaded
     * ask requests that the first test reads back.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTest.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs a new user in as a login does, with the profile row the mine page saves. */
    private int login(String phone, String name) {
        // Registers an account in the server's store; the returned JSON object carries the new uid
        // used below.
        JsonObject account = Accounts.of(server.store()).add(phone, Md5Util.md5("123456"));
        int uid = account.get("uid").getAsInt();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setLogin(true);
        prefs.setUid(uid);
        // The token is a session the store itself opened for this uid, so the app's requests carry
        // an identity the stub server knows.
        prefs.setToken(server.store().openSession(uid));
        MineInfo info = new MineInfo();
        info.setPhone(phone);
        info.setName(name);
        // The ask page prefills its name and phone fields from this saved row, as the first
        // assertions of the home-screen test show.
        DatabaseHelper.getInstance().getUserInfoDao().save(info);
        return uid;
    }

    /** A small PNG picture, as a gallery holds. */
    static byte[] png(int color) {
        // A 40x30 bitmap filled with one colour; each call uses its own colour, so the three kept
        // crops differ and the set comparison at the end sees three entries.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView grid(Activity a) {
        RecyclerView grid = a.findViewById(R.id.rv_add_img);
        // A RecyclerView has no child views until it is measured and laid out; a 1000x1000 layout
        // binds every cell of the small grid.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    /** Taps the add cell, picks a picture in the system picker, crops it; returns the crop's path. */
    private String addPicture(AskPriceActivity ask, byte[] picture) {
        RecyclerView grid = grid(ask);
        // The add cell is always the grid's last child, so clicking its image starts the picker.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add_image_iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // as many pictures as there are free places (three less those shown)
        assertEquals(4 - grid.getChildCount(), pick.intent.getIntExtra("max_select_count", 0));
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        // nanoTime makes each call's Uri new, so a stream registered for an earlier picture is
        // never read again.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        // The picker gets the chosen Uri back as if from the system picker, then finishes with its
        // own result, which is passed on to the ask page unchanged.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picker.isFinishing());
        shadowOf(ask).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Receiving the picker's result makes the ask page start the cropper next.
        ShadowActivity.IntentForResult crop = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The toolbar's next button confirms the crop and sets a result that carries the saved
        // crop's path.
        cropper.findViewById(R.id.tv_tb_next).performClick();
        shadowOf(ask).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Idling 60 ms of main-looper time lets the ask page's posted work after the crop run
        // before the grid is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // The path comes from the cropper's result, so the file's bytes can later be compared with
        // what the server stored.
        return shadowOf(cropper).getResultIntent().getStringExtra("extra_image_save_path_tag");
    }

    @Test
    public void askPriceWithPicturesFromTheHomeScreen() throws Exception {
        int uid = login("13800000071", "Wang Wu");
        // The upload tokens are cleared first, so the wait below can only pass once the home
        // screen has fetched new ones.
        AppPreferences.getInstance().clearQiniuTokens();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.waitUntil("upload tokens", () -> !AppPreferences.getInstance().getQiniuToken(1).isEmpty());
        main.findViewById(R.id.iv_main_home_enquiry).performClick();
        // The ask page is built from the enquiry icon's own intent, so it opens exactly as it
        // would from the home screen.
        Intent open = shadowOf(main).getNextStartedActivity();
        AskPriceActivity ask = Robolectric.buildActivity(AskPriceActivity.class, open).setup().get();

        assertEquals("Wang Wu", text(ask, R.id.ed_name));
        assertEquals("13800000071", text(ask, R.id.ed_phone));
        assertTrue(ask.findViewById(R.id.btn_submit_ask_price).isEnabled());
        ((EditText) ask.findViewById(R.id.ed_name)).setText(" ");
        // A name of only a space disables submit, so the check treats blank text as empty.
        assertFalse(ask.findViewById(R.id.btn_submit_ask_price).isEnabled());
        ((EditText) ask.findViewById(R.id.ed_name)).setText("Wang");
        ((EditText) ask.findViewById(R.id.ed_phone)).setText("");
        assertFalse(ask.findViewById(R.id.btn_submit_ask_price).isEnabled());
        // Neither bad number disables the button; the number is checked on click, and a toast
        // shows instead.
        for (String wrong : new String[]{"12800000071", "1|800000071"}) {
            // Resetting first makes the latest toast the one raised by this click.
            ShadowToast.reset();
            ((EditText) ask.findViewById(R.id.ed_phone)).setText(wrong);
            ask.findViewById(R.id.btn_submit_ask_price).performClick();
            assertEquals(ask.getString(R.string.text_ask_price_input_right_phone_number), ShadowToast.getTextOfLatestToast());
            // Idling runs the toast's posted work before the next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a number in the 19x range is a mobile number too
        ((EditText) ask.findViewById(R.id.ed_phone)).setText("19800000071");
        ((EditText) ask.findViewById(R.id.ed_desc)).setText("Fuser for LBP2900");

        // The red picture is deleted below, so only the second, third and fourth crops reach the
        // server.
        addPicture(ask, png(Color.RED));
        String second = addPicture(ask, png(Color.GREEN));
        // Two pictures plus the add cell make three children.
        assertEquals(3, grid(ask).getChildCount());
        // three pictures leave no add cell; deleting one brings it back
        String third = addPicture(ask, png(Color.BLUE));
        assertEquals(3, grid(ask).getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, grid(ask).getChildAt(i).findViewById(R.id.delete_image_delete_iv).getVisibility());
        }
        // Deleting the first picture leaves two pictures and the add cell; the add cell sits last,
        // at index 2, and shows no delete icon.
        grid(ask).getChildAt(0).findViewById(R.id.delete_image_delete_iv).performClick();
        assertEquals(3, grid(ask).getChildCount());
        assertEquals(View.GONE, grid(ask).getChildAt(2).findViewById(R.id.delete_image_delete_iv).getVisibility());
        // The add cell is back, so a fourth picture fits.
        String fourth = addPicture(ask, png(Color.YELLOW));

        ask.findViewById(R.id.btn_submit_ask_price).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // Waits until the page finishes; only then is the server's store read.
        AppTest.waitUntil("the request is sent", ask::isFinishing);
        assertEquals(AskPriceResultActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

        List<JsonObject> asks = UploadStore.of(server.store()).askPrices();
        // The most recent ask in the store is the one this test just sent.
        JsonObject sent = asks.get(asks.size() - 1);
        assertEquals(uid, sent.get("uid").getAsInt());
        assertEquals("Wang", sent.get("name").getAsString());
        assertEquals("19800000071", sent.get("phone").getAsString());
        assertEquals("Fuser for LBP2900", sent.get("desc").getAsString());
        assertEquals(3, sent.getAsJsonArray("pic").size());
        Set<String> stored = new HashSet<>();
        for (JsonElement key : sent.getAsJsonArray("pic")) {
            // Each key is the uid, then "_image_", then thirteen digits, then six lowercase
            // letters or digits; the key itself is the failure message.
            assertTrue(key.getAsString(), key.getAsString().matches(uid + "_image_\\d{13}_[a-z0-9]{6}"));
            // ISO-8859-1 maps every byte to exactly one char, so these strings compare the stored
            // files byte for byte.
            stored.add(new String(UploadStore.of(server.store()).file(UploadStore.PIC, key.getAsString()), StandardCharsets.ISO_8859_1));
        }
        Set<String> cropped = new HashSet<>();
        for (String path : new String[]{second, third, fourth}) {
            cropped.add(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1));
        }
        // Sets ignore upload order: the three stored files must be exactly the three kept crops,
        // with the deleted red one absent.
        assertEquals(cropped, stored);
    }

    @Test
    public void refusedPermissionShowsTheDialogAndPicksNothing() {
        // There is no login and no upload token setup; the grid starts with only the add cell.
        AskPriceActivity ask = Robolectric.buildActivity(AskPriceActivity.class).setup().get();
        // storage without the camera, then the camera without storage
        for (String granted : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}) {
            // Both permissions are denied first, so each round holds exactly one of the two.
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            shadowOf(app).grantPermissions(granted);
            grid(ask).getChildAt(0).findViewById(R.id.add_image_iv).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(ask.getString(R.string.text_open_camera_permission), shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            // No picker starts while either permission is missing.
            assertNull(shadowOf(ask).getNextStartedActivity());
        }
        // Nothing was added: the add cell is still the grid's only child.
        assertEquals(1, grid(ask).getChildCount());
    }
}
