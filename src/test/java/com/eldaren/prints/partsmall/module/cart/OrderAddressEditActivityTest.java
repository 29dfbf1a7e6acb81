/*
 * Exercises the address form on its own and the address book requests behind it. The first test
 * walks the form's checks in the order it makes them, takes the region from the city picker, and
 * saves a new address. It then edits that address from the chooser, reading the server store each
 * time to see what was written. The second test calls the API client directly and checks that the
 * store keeps exactly one default when the default is set or removed.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.user.UserInfoApiClient;
import com.eldaren.prints.partsmall.module.user.select_city.SelectCityActivity;
import com.eldaren.prints.partsmall.module.user.select_city.widget.WheelView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import partsserver.Addresses;

import static com.eldaren.prints.partsmall.module.cart.CartFixture.click;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OrderAddressEditActivityTest {

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the logged-in form's save button and expects the given toast with the form still open,
     * that is, a refused submission.
     */
    private static void submitShows(Activity form, int toast) {
        click(form.findViewById(R.id.btn_login_done));
        assertEquals(form.getString(toast), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void addressFormChecksItsFieldsTakesTheRegionFromThePickerAndSavesItOnTheServer() {
        String owner = CartFixture.login(100601, "13800000601");
        // the address list's "add" opens a blank form
        OrderAddressEditActivity form = Robolectric.buildActivity(OrderAddressEditActivity.class, new Intent()).setup().get();
        // A logged-in user's phone is shown as text, and the editable contact phone row stays
        // hidden.
        assertEquals("13800000601", text(form.findViewById(R.id.tv_login_phone)));
        assertFalse(form.findViewById(R.id.ll_edit_order_phone).isShown());
        // The form stops at the first bad field. The order is an empty name, a name holding a
        // digit, a phone too short, a phone with a non-digit, then a missing region.
        submitShows(form, R.string.toast_not_address_name);
        type(form, R.id.et_name, "Wang 3");
        submitShows(form, R.string.text_not_allow_num);
        type(form, R.id.et_name, "Wang Fang");
        type(form, R.id.et_phone, "1390000");
        submitShows(form, R.string.toast_not_address_phone);
        type(form, R.id.et_phone, "1|900000001");
        submitShows(form, R.string.toast_not_address_phone);
        type(form, R.id.et_phone, "19900000001");
        submitShows(form, R.string.toast_not_address_loca);

        click(form.findViewById(R.id.vg_location));
        // Tapping the location row starts the city picker for a result.
        Intent toPicker = shadowOf(form).getNextStartedActivity();
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, toPicker).setup().get();
        ((WheelView) picker.findViewById(R.id.id_province_wv)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.id_city_wv)).setCurrentItem(1);
        // Confirms the picker with province item 2 and city item 1 selected on the wheels.
        click(picker.findViewById(R.id.select_ok_btn));
        Intent region = shadowOf(picker).getResultIntent();
        // the district is the new city's first one, name and code alike
        assertEquals("浙江省宁波市海曙区", region.getStringExtra("return_extra_city_str"));
        assertEquals(330000, region.getIntExtra("return_extra_province_code", 0));
        assertEquals(330200, region.getIntExtra("return_extra_city_code", 0));
        assertEquals(330203, region.getIntExtra("return_extra_district_code", 0));
        // Passing the picker's result to the form fills its location text.
        shadowOf(form).receiveResult(toPicker, Activity.RESULT_OK, region);
        assertEquals("浙江省宁波市海曙区", text(form.findViewById(R.id.tv_location)));
        // Once the region is set, a missing detail line is the next refusal, and the
        // character-count hint shows while the detail is empty.
        submitShows(form, R.string.toast_not_address_detail);
        assertTrue(form.findViewById(R.id.tv_num_60).isShown());
        type(form, R.id.et_address, "No. 8 Harbour Road");
        assertFalse(form.findViewById(R.id.tv_num_60).isShown());
        click(form.findViewById(R.id.btn_login_done));
        // Settling lets the save request reach the server before the store is read.
        AppTest.settle();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form returns the saved address as a serializable extra, whose id must match the
        // store's.
        AddressInfo added = (AddressInfo) shadowOf(form).getResultIntent().getSerializableExtra("extra_address");
        List<JsonObject> book = Addresses.of(CartFixture.store()).list(owner);
        assertEquals(1, book.size());
        JsonObject saved = book.get(0);
        assertEquals(saved.get("address_id").getAsInt(), added.getAddress_id());
        assertEquals("Wang Fang", saved.get("name").getAsString());
        assertEquals("浙江省宁波市海曙区", saved.get("address_location").getAsString());
        assertEquals(330203, saved.get("district_id").getAsInt());
        // the first address is the default
        assertEquals(1, saved.get("is_default").getAsInt());

        // edit it from the address choice's edit icon
        OrderAddressChooseActivity chooser = Robolectric.buildActivity(OrderAddressChooseActivity.class, new Intent()).setup().get();
        AppTest.settle();
        // The first shown row of the chooser, after settling loaded the list.
        View row = CartFixture.shown(chooser.findViewById(R.id.rv_address), R.id.ll_address).get(0);
        // The row's edit icon opens the form filled with that address.
        click(row.findViewById(R.id.iv_set));
        OrderAddressEditActivity edit = Robolectric.buildActivity(OrderAddressEditActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        assertEquals("Wang Fang", text(edit.findViewById(R.id.et_name)));
        assertEquals("浙江省宁波市海曙区", text(edit.findViewById(R.id.tv_location)));
        type(edit, R.id.et_name, "Wang Min");
        click(edit.findViewById(R.id.btn_login_done));
        AppTest.settle();
        assertTrue(edit.isFinishing());
        // Saving an edit updates the address rather than adding a second one.
        assertEquals(1, Addresses.of(CartFixture.store()).count(owner));
        // These checks read saved, fetched before the edit, so they expect the store to change
        // that same object in place.
        assertEquals("Wang Min", saved.get("name").getAsString());
        assertEquals("浙江省宁波市海曙区", saved.get("address_location").getAsString());
        assertEquals(1, saved.get("is_default").getAsInt());
    }

    /** The address book's own requests (set default, delete) keep one default. */
    @Test
    public void anAddressSavedAsDefaultIsTheOnlyDefaultAndDeletingItPassesItOn() {
        String owner = CartFixture.login(100602, "13800000602");
        Addresses book = Addresses.of(CartFixture.store());
        // Three addresses with the same phone and province are added straight to the store, and
        // none is marked default here.
        for (String name : new String[]{"Wang Fang", "Li Lei", "Zhao Yun"}) {
            JsonObject fields = new JsonObject();
            fields.addProperty("name", name);
            fields.addProperty("phone", "13900000001");
            fields.addProperty("province_id", 110000);
            fields.addProperty("address", "No. 1 Park Road");
            book.add(owner, fields);
        }
        // Li Lei, the second in the list, becomes an AddressInfo through Gson so the client can
        // send it back with is_default set.
        AddressInfo liLei = new Gson().fromJson(book.list(owner).get(1), AddressInfo.class);
        liLei.setIs_default(1);
        // Integer.MIN_VALUE marks a reply not yet arrived. Each request writes its own slot, so
        // the two waits cannot confuse replies.
        int[] ret = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        UserInfoApiClient client = new UserInfoApiClient(RuntimeEnvironment.getApplication());
        client.saveAddress(RuntimeEnvironment.getApplication(), null, liLei, "set_address", reply(ret, 0));
        AppTest.waitUntil("set default", () -> ret[0] != Integer.MIN_VALUE);
        assertEquals(0, ret[0]);
        // After setting, only Li Lei is flagged.
        assertEquals("[0, 1, 0]", defaults(book.list(owner)));
        // Called with Li Lei's id and otherwise empty or zero fields. Afterwards two addresses
        // remain, and the default passes to Wang Fang, the first left.
        client.updateAddress(RuntimeEnvironment.getApplication(), "", 0, liLei.getAddress_id(),
                "", "", 0, 0, 0, "", 0, "", "", reply(ret, 1));
        AppTest.waitUntil("delete", () -> ret[1] != Integer.MIN_VALUE);
        assertEquals(0, ret[1]);
        assertEquals("[1, 0]", defaults(book.list(owner)));
        assertEquals("Wang Fang", book.defaultAddress(owner).get("name").getAsString());
    }

    /**
     * Collects the is_default flags in store order and formats them with List.toString, for
     * example "[0, 1, 0]".
     */
    private static String defaults(List<JsonObject> addresses) {
        List<Integer> flags = new ArrayList<>();
        for (JsonObject address : addresses) {
            flags.add(address.get("is_default").getAsInt());
        }
        return flags.toString();
    }

    /**
     * Writes the response code into ret[i]. A failure writes -99, which ends the wait and makes
     * the following assertEquals(0, ...) fail.
     */
    private static ResultCallback reply(int[] ret, int i) {
        return new ResultCallback() {
            @Override public void onResponse(JSONObject response, int code, String msg, String pid) {
                ret[i] = code;
            }

            @Override public void onFailure() {
                ret[i] = -99;
            }
        };
    }
}
