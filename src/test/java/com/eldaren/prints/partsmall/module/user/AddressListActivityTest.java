/*
 * Tests the address book reached from the profile screen against the stub server. It covers the
 * empty notice, setting a default after a confirm dialog, deleting, and adding and editing through
 * a form that checks each field in turn and uses the region picker. Login, profile and store
 * helpers come from UserInfoAcivityTest, and addresses are seeded and read back through Addresses,
 * so each check compares what the screen shows with what the server keeps. Screens started for a
 * result are built from their intents by hand, and their results are delivered back with
 * receiveResult.
 */
package com.eldaren.prints.partsmall.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.module.user.select_city.SelectCityActivity;
import com.eldaren.prints.partsmall.module.user.select_city.widget.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import partsserver.Addresses;

import static com.eldaren.prints.partsmall.module.user.UserInfoAcivityTest.idle;
import static com.eldaren.prints.partsmall.module.user.UserInfoAcivityTest.login;
import static com.eldaren.prints.partsmall.module.user.UserInfoAcivityTest.openProfile;
import static com.eldaren.prints.partsmall.module.user.UserInfoAcivityTest.owner;
import static com.eldaren.prints.partsmall.module.user.UserInfoAcivityTest.store;
import static com.eldaren.prints.partsmall.module.user.UserInfoAcivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier leaves room for every row of these short lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AddressListActivityTest {

    /** The profile's address row opens the list, which loads from the server. */
    private static AddressListActivity openList(UserInfoAcivity profile) {
        profile.findViewById(R.id.vg_user_addr).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        AddressListActivity book = Robolectric.buildActivity(AddressListActivity.class, open).setup().get();
        // The wait ends on whichever the reply produces: the empty notice shown or an adapter with
        // rows.
        AppTest.waitUntil("the list", () -> book.findViewById(R.id.tv_null_address).isShown()
                || ((ListView) book.findViewById(R.id.lv_address)).getAdapter().getCount() > 0);
        return book;
    }

    private static List<View> rows(Activity book) {
        ListView list = book.findViewById(R.id.lv_address);
        // Measuring and laying out the ListView by hand makes it create its child rows; 1000 by
        // 3000 px fits every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Which rows show the default mark, e.g. "[0, 1, 0]"; and the same from the server. */
    private static String shownDefaults(Activity book) {
        List<Integer> marks = new ArrayList<>();
        for (View row : rows(book)) {
            ImageView mark = row.findViewById(R.id.iv_choose);
            // Compares the resource the mark's drawable was created from with the "yes" icon: 1
            // for a default row, 0 otherwise.
            marks.add(shadowOf(mark.getDrawable()).getCreatedFromResId() == R.mipmap.icon_address_choose_yes ? 1 : 0);
        }
        return marks.toString();
    }

    private static String serverDefaults(String owner) {
        List<Integer> marks = new ArrayList<>();
        // Reads the server's is_default flags in the store's order, so an equal string from
        // shownDefaults means screen and server agree row by row.
        for (JsonObject address : Addresses.of(store()).list(owner)) {
            marks.add(address.get("is_default").getAsInt());
        }
        return marks.toString();
    }

    /**
     * Fixture addresses share phone, region ids and street and differ only in name.
     */
    private static JsonObject add(String owner, String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("name", name);
        fields.addProperty("phone", "13900000001");
        fields.addProperty("province_id", 110000);
        fields.addProperty("city_id", 110100);
        fields.addProperty("district_id", 110101);
        fields.addProperty("address", "No. 1 Park Road");
        return Addresses.of(store()).add(owner, fields);
    }

    /** Checks the confirm dialog's message and confirms. */
    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // Confirming must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDefaultIsSetAfterTheConfirmAndOneIsDeletedAnEmptyBookSaysSo() {
        JsonObject account = login("13800000111", "Zheng He", "");
        String owner = owner(account);
        UserInfoAcivity profile = openProfile("Zheng He");
        AddressListActivity empty = openList(profile);
        // An empty book shows the notice and hides the list.
        assertEquals("No address yet", text(empty, R.id.tv_null_address));
        assertFalse(empty.findViewById(R.id.lv_address).isShown());

        for (String name : new String[]{"Zheng He", "Lin Tao", "Xu Jing"}) {
            add(owner, name);
        }
        AddressListActivity book = openList(profile);
        assertEquals(3, rows(book).size());
        assertEquals("Lin Tao 13900000001", rowText(rows(book).get(1), R.id.tv_name));
        assertEquals("北京市北京市东城区 No. 1 Park Road", rowText(rows(book).get(1), R.id.tv_address));
        // The first address added is the default, so the marks read [1, 0, 0].
        assertEquals("[1, 0, 0]", shownDefaults(book));

        ListView list = book.findViewById(R.id.lv_address);
        // An item click asks for confirmation first; after the "Saved" toast both screen and
        // server have moved the default to the third row.
        list.performItemClick(rows(book).get(2), 2, 2);
        confirm("Set as default address?");
        AppTest.waitUntil("the default set", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[0, 0, 1]", shownDefaults(book));
        assertEquals("[0, 0, 1]", serverDefaults(owner));

        // deleting the default passes it on to the first address left
        rows(book).get(2).findViewById(R.id.iv_delete).performClick();
        confirm("Delete this address?");
        AppTest.waitUntil("the delete", () -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(book).size());
        // With the old default deleted, the first remaining address becomes the default, and the
        // second name added stays second.
        assertEquals("[1, 0]", serverDefaults(owner));
        assertEquals("Lin Tao", Addresses.of(store()).list(owner).get(1).get("name").getAsString());
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void saveShows(Activity form, String message) {
        // Resetting clears earlier toasts, so the assertion sees only what this click produced,
        // even when the message repeats.
        ShadowToast.reset();
        form.findViewById(R.id.tv_tb_next).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** Picks a region in the picker the form opens; returns the region's text the form shows. */
    private static String pickRegion(Activity form, int province, int city) {
        form.findViewById(R.id.vg_location).performClick();
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), open.intent.getComponent().getClassName());
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, open.intent).setup().get();
        ((WheelView) picker.findViewById(R.id.id_province_wv)).setCurrentItem(province);
        ((WheelView) picker.findViewById(R.id.id_city_wv)).setCurrentItem(city);
        picker.findViewById(R.id.select_ok_btn).performClick();
        // The picker's own result code and intent go back to the form, which then shows the picked
        // region's text.
        shadowOf(form).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return text(form, R.id.tv_location);
    }

    /** Saves the form: it closes with RESULT_OK and its message, and the list is told so. */
    private static void saveReturns(AddressListActivity book, ShadowActivity.IntentForResult open, Activity form, String toast) {
        form.findViewById(R.id.tv_tb_next).performClick();
        AppTest.waitUntil("the save", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Idling runs the queued main-thread work so the toast from the save can be read.
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The list gets RESULT_OK by hand; callers then wait for its reload.
        shadowOf(book).receiveResult(open.intent, Activity.RESULT_OK, null);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anAddressIsAddedAndEditedWithTheRegionPickerEachFieldChecked() {
        JsonObject account = login("13800000112", "Feng Yi", "");
        String owner = owner(account);
        add(owner, "Feng Er");
        AddressListActivity book = openList(openProfile("Feng Yi"));
        assertEquals(1, rows(book).size());
        book.findViewById(R.id.tv_add_address).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(book).getNextStartedActivityForResult();
        // Adding and editing both use request code 100.
        assertEquals(100, toAdd.requestCode);
        AddressInfoActivity form = Robolectric.buildActivity(AddressInfoActivity.class, toAdd.intent).setup().get();
        assertEquals("Add address", text(form, R.id.tv_tb_main_title));
        // Save checks fields in order: empty name, a digit in the name, a short phone, no region,
        // then an empty street; each refusal keeps the form open.
        saveShows(form, "Enter the receiver name");
        type(form, R.id.et_name, "Feng 3");
        saveShows(form, "The name cannot contain digits");
        type(form, R.id.et_name, "Feng Yi");
        type(form, R.id.et_phone, "1390000");
        saveShows(form, "Enter a valid phone number");
        type(form, R.id.et_phone, "13900000112");
        saveShows(form, "Choose the region");
        // Wheel indices 2 and 1 pick the province and city; the stored district_id is checked
        // below.
        assertEquals("浙江省宁波市海曙区", pickRegion(form, 2, 1));
        saveShows(form, "Enter the detailed address");
        // tv_num_60 shows while the street is empty and hides once text is typed.
        assertTrue(form.findViewById(R.id.tv_num_60).isShown());
        type(form, R.id.et_address, "No. 8 Harbour Road");
        assertFalse(form.findViewById(R.id.tv_num_60).isShown());
        saveReturns(book, toAdd, form, "Added");
        AppTest.waitUntil("the new row", () -> rows(book).size() == 2);

        JsonObject added = Addresses.of(store()).list(owner).get(1);
        assertEquals("Feng Yi", added.get("name").getAsString());
        assertEquals(330203, added.get("district_id").getAsInt());
        // the buyer is the logged-in user
        assertEquals("13800000112", added.has("buyer_phone") ? added.get("buyer_phone").getAsString() : null);
        assertEquals("Feng Yi 13900000112", rowText(rows(book).get(1), R.id.tv_name));
        assertEquals("浙江省宁波市海曙区 No. 8 Harbour Road", rowText(rows(book).get(1), R.id.tv_address));
        assertEquals("[1, 0]", shownDefaults(book));

        // edited into the default, with another street and region
        rows(book).get(1).findViewById(R.id.iv_set).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(100, toEdit.requestCode);
        AddressInfoActivity edit = Robolectric.buildActivity(AddressInfoActivity.class, toEdit.intent).setup().get();
        assertEquals("Edit address", text(edit, R.id.tv_tb_main_title));
        assertEquals("Feng Yi", text(edit, R.id.et_name));
        assertEquals("浙江省宁波市海曙区", text(edit, R.id.tv_location));
        type(edit, R.id.et_address, "");
        saveShows(edit, "Enter the detailed address");
        type(edit, R.id.et_address, "No. 9 Lake Road");
        String region = pickRegion(edit, 1, 0);
        // Clicking this switch makes the edited address the default, so after saving both server
        // and screen read [0, 1].
        edit.findViewById(R.id.sb_delf_address).performClick();
        saveReturns(book, toEdit, edit, "Saved");
        AppTest.waitUntil("the edited row", () -> (region + " No. 9 Lake Road").equals(rowText(rows(book).get(1), R.id.tv_address)));

        // Editing updates in place: the owner still has two addresses.
        assertEquals(2, Addresses.of(store()).count(owner));
        assertEquals(region, added.get("address_location").getAsString());
        assertEquals("[0, 1]", serverDefaults(owner));
        assertEquals("[0, 1]", shownDefaults(book));
    }
}
