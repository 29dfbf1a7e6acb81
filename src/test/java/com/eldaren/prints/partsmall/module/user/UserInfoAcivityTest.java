/*
 * Tests the profile screen end to end against the shared test server. login creates an account in
 * the store and seeds the preferences as a real login would, and openProfile reaches the profile
 * through the main screen's Mine tab. The tests then follow each row to its screen and save names
 * and emails, rejecting bad input. They also walk the avatar flow from the picker through the crop
 * screen to the upload. Results that Robolectric does not deliver on its own are passed back by
 * hand with receiveResult. Server-side effects are checked on the live account record and the
 * upload store.
 */
package com.eldaren.prints.partsmall.module.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.common.ImageParamObject;
import com.eldaren.prints.partsmall.module.common.ViewImageActivity1;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.utils.ImagePickerActivity;
import com.eldaren.prints.partsmall.utils.Md5Util;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import partsserver.Accounts;
import partsserver.Addresses;
import partsserver.CartState;
import partsserver.Store;
import partsserver.UploadStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoAcivityTest {

    static Store store() {
        // Every helper reads the one server instance that AppTest keeps, so accounts made here are
        // the ones the screens load.
        return AppTest.server().store();
    }

    /** A new account with this profile, logged in as a login leaves the prefs. */
    static JsonObject login(String phone, String name, String email) {
        // The password is stored as its MD5. The returned object is the server's own record, since
        // later reads of name, email and av see saved changes.
        JsonObject account = Accounts.of(store()).add(phone, Md5Util.md5("123456"));
        account.addProperty("name", name);
        account.addProperty("email", email);
        int uid = account.get("uid").getAsInt();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setLogin(true);
        prefs.setUid(uid);
        prefs.setToken(store().openSession(uid));
        prefs.setLoginPhone(phone);
        // An empty icon path means there is no avatar on the phone; the first test relies on this
        // when the avatar click opens nothing.
        prefs.setUserHeadIconPath("");
        return account;
    }

    static String owner(JsonObject account) {
        // Addresses are keyed by the owner string derived from the uid, so the address count shown
        // belongs to this account.
        return CartState.userOwner(account.get("uid").getAsInt());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Mine tab's user row opens the profile, which loads from the server. */
    static UserInfoAcivity openProfile(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mainTabBar)).getChildAt(2).performClick();
        idle();
        main.findViewById(R.id.vg_user).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoAcivity.class.getName(), open.getComponent().getClassName());
        // The profile is built from the intent the main screen produced, so any extras it carries
        // reach the profile.
        UserInfoAcivity profile = Robolectric.buildActivity(UserInfoAcivity.class, open).setup().get();
        // The name is filled only when the server's reply arrives, so matching it shows the load
        // completed.
        AppTest.waitUntil("the profile", () -> name.equals(text(profile, R.id.tv_user_name)));
        return profile;
    }

    /** Clicks the row, checks it opened cls for request 111, and returns that screen started. */
    private static <T extends Activity> T openRow(Activity from, int row, Class<T> cls) {
        from.findViewById(row).performClick();
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        // Every row on the profile starts its screen for request code 111, which this helper
        // asserts before starting that screen.
        assertEquals(111, next.requestCode);
        return Robolectric.buildActivity(cls, next.intent).setup().get();
    }

    @Test
    public void profileShowsTheServersValuesAndItsRowsOpenTheirScreens() {
        JsonObject account = login("13800000101", "Zhou Li", "zhouli@example.com");
        // Two saved addresses make the profile's address count read 2.
        for (String street : new String[]{"No. 1 Park Road", "No. 2 Park Road"}) {
            JsonObject fields = new JsonObject();
            fields.addProperty("name", "Zhou Li");
            fields.addProperty("phone", "13800000101");
            fields.addProperty("province_id", 110000);
            fields.addProperty("address", street);
            Addresses.of(store()).add(owner(account), fields);
        }
        UserInfoAcivity profile = openProfile("Zhou Li");
        assertEquals("My information", text(profile, R.id.tv_tb_main_title));
        assertEquals("zhouli@example.com", text(profile, R.id.tv_user_email));
        assertEquals("2", text(profile, R.id.tv_user_addr_num));
        // no avatar on the server nor on the phone: the avatar opens nothing
        profile.findViewById(R.id.user_icon_iv).performClick();
        // A null next intent means the click started nothing.
        assertNull(shadowOf(profile).getNextStartedActivity());

        UserInfoSetActivity name = openRow(profile, R.id.vg_user_name, UserInfoSetActivity.class);
        assertEquals("Name", text(name, R.id.tv_tb_main_title));
        assertEquals("Zhou Li", text(name, R.id.et_input));
        UserInfoSetActivity email = openRow(profile, R.id.vg_user_email, UserInfoSetActivity.class);
        assertEquals("Email", text(email, R.id.tv_tb_main_title));
        assertEquals("zhouli@example.com", text(email, R.id.et_input));
        AddressListActivity book = openRow(profile, R.id.vg_user_addr, AddressListActivity.class);
        assertEquals("Shipping addresses", text(book, R.id.tv_tb_main_title));
    }

    /** Types into the field, saves, and checks the screen stays open with this message. */
    private static void saveShows(UserInfoSetActivity set, String input, String message) {
        // Clearing toasts first stops an earlier toast with the same text from satisfying the wait
        // at once.
        ShadowToast.reset();
        ((EditText) set.findViewById(R.id.et_input)).setText(input);
        set.findViewById(R.id.tv_tb_next).performClick();
        AppTest.waitUntil(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        // A rejected value keeps the screen open, so the next input is typed into the same screen.
        assertFalse(set.isFinishing());
    }

    /** Saves a good value: the screen closes with 200 and the profile, told so, shows it. */
    private static void saveReturns(UserInfoAcivity profile, int row, String input, int shownIn) {
        profile.findViewById(row).performClick();
        ShadowActivity.IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
        UserInfoSetActivity set = Robolectric.buildActivity(UserInfoSetActivity.class, next.intent).setup().get();
        ((EditText) set.findViewById(R.id.et_input)).setText(input);
        set.findViewById(R.id.tv_tb_next).performClick();
        // The screen finishes only after the server accepts the value.
        AppTest.waitUntil("the save", set::isFinishing);
        assertEquals(200, shadowOf(set).getResultCode());
        // Robolectric does not pass the result back by itself; delivering code 200 makes the
        // profile reload from the server.
        shadowOf(profile).receiveResult(next.intent, 200, null);
        // The input is compared trimmed: " Sun Mei " must show as "Sun Mei".
        AppTest.waitUntil("the reload", () -> input.trim().equals(text(profile, shownIn)));
    }

    @Test
    public void wrongNamesAndEmailsShowTheirMessagesAndSendNothingGoodOnesAreSaved() {
        JsonObject account = login("13800000102", "Qian Yu", "qianyu@example.com");
        UserInfoAcivity profile = openProfile("Qian Yu");
        UserInfoSetActivity name = openRow(profile, R.id.vg_user_name, UserInfoSetActivity.class);
        saveShows(name, "  ", "The name must not be empty");
        saveShows(name, "Qian 2", "The name cannot contain digits");
        saveShows(name, "Qian钱", "The name cannot mix letters and Chinese characters");
        saveShows(name, "Qian_Yu", "The name cannot contain special characters");
        UserInfoSetActivity email = openRow(profile, R.id.vg_user_email, UserInfoSetActivity.class);
        // an empty email's message is replaced at once by the format's (one toast)
        saveShows(email, "", "Incorrect email format");
        saveShows(email, "qianyu@", "Incorrect email format");
        saveShows(email, "qy@examplecom", "Incorrect email format");
        // The server record still holds the first values, so none of the rejected inputs were
        // sent.
        assertEquals("Qian Yu", account.get("name").getAsString());
        assertEquals("qianyu@example.com", account.get("email").getAsString());

        saveReturns(profile, R.id.vg_user_name, " Sun Mei ", R.id.tv_user_name);
        saveReturns(profile, R.id.vg_user_email, "sun.mei@mail.example-shop.com", R.id.tv_user_email);
        assertEquals("Sun Mei", account.get("name").getAsString());
        assertEquals("sun.mei@mail.example-shop.com", account.get("email").getAsString());
    }

    /** A wide picture, as a gallery holds. */
    private static byte[] png() {
        // The picture is 60x40, wider than tall, so the crop with a kept aspect ratio has
        // something to square off.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aNewAvatarIsPickedCroppedSquareUploadedAndShownFullScreen() throws Exception {
        JsonObject account = login("13800000103", "Wu Lan", "");
        // Granting the camera and storage permissions up front lets the avatar row go straight to
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The upload tokens are cleared so the wait below passes only once the profile has fetched
        // new ones.
        AppPreferences.getInstance().clearQiniuTokens();
        UserInfoAcivity profile = openProfile("Wu Lan");
        AppTest.waitUntil("upload tokens", () -> !AppPreferences.getInstance().getQiniuToken(1).isEmpty());

        profile.findViewById(R.id.vg_user_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(4660, pick.requestCode);
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        // The picker in turn asks the system for a picture; answering that request with a
        // registered content URI stands in for choosing one.
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        // nanoTime makes the URI differ on every run, so its registered stream does not collide
        // with another.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png()));
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picker's result is forwarded by hand to the profile, which then starts the crop
        // screen.
        shadowOf(profile).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertTrue(crop.intent.getBooleanExtra("extra_keeping_aspect_ratio_tag", false));
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.tv_tb_next).performClick();
        // Idling lets the crop's save and finish run before its result intent is read.
        idle();
        String cropped = shadowOf(cropper).getResultIntent().getStringExtra("extra_image_save_path_tag");
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The profile keeps the cropped file's path as the local avatar.
        assertEquals(cropped, AppPreferences.getInstance().getUserHeadIconPath());

        AppTest.waitUntil("the avatar set", () -> !account.get("av").getAsString().isEmpty());
        String key = account.get("av").getAsString();
        // The key must be the uid, then "_image_", then 13 digits, then an underscore and six
        // lowercase letters or digits.
        assertTrue(key, key.matches(account.get("uid").getAsInt() + "_image_\\d{13}_[a-z0-9]{6}"));
        byte[] picture = Files.readAllBytes(Paths.get(cropped));
        // The bytes stored under the key equal the cropped file, so the upload sent that file
        // unchanged.
        assertArrayEquals(picture, UploadStore.of(store()).file(UploadStore.PIC, key));

        // the reloaded profile's avatar is the uploaded picture, at its address on the picture host
        String url = "http://qiniu-items-pic.parts-shop.example/" + key;
        // The click is repeated inside the wait because the profile reloads after the upload, and
        // earlier clicks may still see the old avatar.
        AppTest.waitUntil("the full-screen avatar", () -> {
            profile.findViewById(R.id.user_icon_iv).performClick();
            Intent view = shadowOf(profile).getNextStartedActivity();
            ArrayList<?> images = (ArrayList<?>) view.getSerializableExtra("extra_image_array");
            return url.equals(((ImageParamObject) images.get(0)).getUrl());
        });
        // Fetching the address shows the picture host serves the same bytes that were uploaded.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        // One more click reads the viewer intent outside the wait to check its target screen and
        // title.
        profile.findViewById(R.id.user_icon_iv).performClick();
        Intent view = shadowOf(profile).getNextStartedActivity();
        assertEquals(ViewImageActivity1.class.getName(), view.getComponent().getClassName());
        assertEquals("View image", view.getStringExtra("extra_view_page_title"));
    }
}
