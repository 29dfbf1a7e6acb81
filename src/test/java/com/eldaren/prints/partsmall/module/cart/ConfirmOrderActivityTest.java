/*
 * Drives the order confirmation page against the partsserver store. Each test fills a cart, checks
 * out all but one item and opens the confirmation with the cart's intent. It then checks the
 * address shown, the total, and the orders the store records. The helpers share one flow: checkout
 * builds the intent, open starts and settles a page, submit taps confirm, and orders reads back
 * what the store holds. Results of the pages it starts are fed back by hand with receiveResult, so
 * each test chains the pages in the order the app would.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.module.user.order.OrderInfoActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import partsserver.Addresses;
import partsserver.ChatState;
import partsserver.Orders;

import static com.eldaren.prints.partsmall.module.cart.CartFixture.click;
import static com.eldaren.prints.partsmall.AppTest.settle;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ConfirmOrderActivityTest {
    /**
     * The one expected order holds both sellers' goods. The total is kept in hundredths, so 65800
     * is shown as ¥658.00 (2 × 245.00 + 3 × 56.00 = 490.00 + 168.00).
     */
    private static final List<String> ORDERS = Arrays.asList(
            "North Parts Store: Fuser assembly x2, East Parts Store: Drum unit x3 = 65800");

    /** Checks out the filled cart but the Print head; returns the cart's intent to the confirmation. */
    private static Intent checkout(String owner) {
        CartFixture.fillCart(owner);
        CartActivity cart = CartFixture.openCart();
        // Clicking the Print head row's checkbox takes it out of the selection, so the booking
        // covers only the other goods.
        CartFixture.goodsRow(cart.findViewById(R.id.ptr_available), "Print head").findViewById(R.id.cb_goods).performClick();
        click(cart.findViewById(R.id.btn_cart_book));
        // The confirmation is not launched here. The intent is returned so a test can open it
        // several times, before and after it changes the address book.
        return shadowOf(cart).getNextStartedActivity();
    }

    /**
     * Adds an address straight to the owner's book in the server store and returns the id the
     * store assigns. Every address gets the same region codes, so callers differ only in name,
     * phone and detail line.
     */
    private static int addAddress(String owner, String name, String phone, String detail) {
        JsonObject fields = new JsonObject();
        fields.addProperty("name", name);
        fields.addProperty("phone", phone);
        fields.addProperty("province_id", 440000);
        fields.addProperty("city_id", 440300);
        fields.addProperty("district_id", 440305);
        fields.addProperty("address", detail);
        // The store's reply object is read for its address_id, which the tests later pass to
        // setDefault or compare with the chooser's extra.
        return Addresses.of(CartFixture.store()).add(owner, fields).get("address_id").getAsInt();
    }

    /**
     * Opens a confirmation page with the given intent, settled like every page opened through the
     * generic overload below.
     */
    private static ConfirmOrderActivity open(Intent intent) {
        return open(ConfirmOrderActivity.class, intent);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, and settle() then lets the
        // page's start-up work finish before any view is read.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static void submit(ConfirmOrderActivity activity) {
        // Settling after the tap lets the order request complete before the test reads the store
        // or the next started activity.
        click(activity.findViewById(R.id.btn_confirm_order));
        settle();
    }

    /** "seller: part x num, ... = total" of the owner's orders, oldest first; all awaiting payment, to the receiver. */
    private static List<String> orders(String owner, String receiver) {
        List<String> list = new ArrayList<>();
        for (Orders.Order order : Orders.of(CartFixture.store()).list(owner)) {
            // Each order must still await payment and go to the expected receiver; any other order
            // fails the test here.
            assertEquals(Orders.AWAITING_PAYMENT, order.state);
            assertEquals(receiver, order.address.get("name").getAsString());
            List<String> items = new ArrayList<>();
            for (Orders.Item item : order.items) {
                // Each item is rendered as "seller: name xcount", the format of the strings in
                // ORDERS.
                items.add(item.sellerName + ": " + item.name + " x" + item.num);
            }
            // Inserting at index 0 reverses the store's listing, which gives the oldest-first
            // order the Javadoc promises.
            list.add(0, String.join(", ", items) + " = " + order.total);
        }
        return list;
    }

    @Test
    public void confirmingShowsTheDefaultAddressAndTotalAndSubmitPlacesOneOrderOfBothSellers() {
        String owner = CartFixture.login(100401, "13800000401");
        Intent toConfirm = checkout(owner);
        // With no address yet, the page shows the add-address prompt in place of the address
        // block, and confirming is refused with a toast.
        ConfirmOrderActivity noAddress = open(toConfirm);
        assertTrue(noAddress.findViewById(R.id.tv_add_address).isShown());
        assertFalse(noAddress.findViewById(R.id.rl_address).isShown());
        click(noAddress.findViewById(R.id.btn_confirm_order));
        assertEquals(noAddress.getString(R.string.text_order_address_empty_toast), ShadowToast.getTextOfLatestToast());

        addAddress(owner, "Wang Fang", "13900000001", "No. 1 Park Road");
        // Setting the second address as default makes it the one shown, although Wang Fang was
        // added first.
        Addresses.of(CartFixture.store()).setDefault(owner, addAddress(owner, "Li Lei", "13900000002", "No. 2 Bay Road"));
        // Reopening the same intent loads the address book afresh, now with two entries.
        ConfirmOrderActivity activity = open(toConfirm);
        assertEquals("Li Lei 13900000002 No. 2 Bay Road", text(activity.findViewById(R.id.tv_receiver_name)) + " "
                + text(activity.findViewById(R.id.tv_receiver_phone)) + " " + text(activity.findViewById(R.id.tv_receiver_address)));
        // 2 x 245.00 + 3 x 56.00
        assertEquals("¥658.00", text(activity.findViewById(R.id.tv_total_price)));

        submit(activity);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success page is given this user's trader group id and the number of the newest
        // order, the first in the store's list.
        assertEquals(ChatState.of(CartFixture.store()).traderGroup(100401), success.getIntExtra("extra_trader_id", 0));
        assertEquals(Orders.of(CartFixture.store()).list(owner).get(0).number, success.getStringExtra("extra_order_num"));
        // One order covering both sellers, sent to the default receiver.
        assertEquals(ORDERS, orders(owner, "Li Lei"));
        // The server cart holds exactly these two entries once the order is placed.
        assertEquals(Arrays.asList("4x1", "15x1"), CartFixture.serverCart(owner));
        // "View order" on the order-placed page shows the goods of both sellers
        OrderSuccessActivity placed = Robolectric.buildActivity(OrderSuccessActivity.class, success).setup().get();
        click(placed.findViewById(R.id.tv_check_order));
        OrderInfoActivity info = open(OrderInfoActivity.class, shadowOf(placed).getNextStartedActivity());
        List<String> shown = new ArrayList<>();
        // Walks every view under the order details' content, keeping seller and goods names in
        // layout order.
        for (View v : CartFixture.all(info.findViewById(R.id.ll_content))) {
            if (v.getId() == R.id.tv_company || v.getId() == R.id.tv_good_name) {
                shown.add(text(v));
            }
        }
        assertEquals(Arrays.asList("North Parts Store", "Fuser assembly", "East Parts Store", "Drum unit"), shown);
        // Handing RESULT_OK from the success page back to the confirmation makes it finish.
        shadowOf(activity).receiveResult(success, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // without a cart to confirm the page says so and closes
        ConfirmOrderActivity empty = open(new Intent());
        assertEquals(empty.getString(R.string.text_extra_error), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void anotherAddressChosenReplacesTheShownOneAndReceivesTheOrder() {
        String owner = CartFixture.login(100501, "13800000501");
        Intent toConfirm = checkout(owner);
        int home = addAddress(owner, "Wang Fang", "13900000001", "No. 1 Park Road");
        addAddress(owner, "Li Lei", "13900000002", "No. 2 Bay Road");
        ConfirmOrderActivity activity = open(toConfirm);
        // No default was set, so the page shows the first address added.
        assertEquals("Wang Fang", text(activity.findViewById(R.id.tv_receiver_name)));

        click(activity.findViewById(R.id.rl_address));
        Intent toChoose = shadowOf(activity).getNextStartedActivity();
        // The chooser is given the id of the address now shown, so it can mark that row.
        assertEquals(home, toChoose.getIntExtra("extra_choose_address_id", 0));
        OrderAddressChooseActivity chooser = Robolectric.buildActivity(OrderAddressChooseActivity.class, toChoose).setup().get();
        settle();
        // The chooser fills its contact phone with the logged-in user's phone.
        assertEquals("13800000501", text(chooser.findViewById(R.id.et_order_contact_phone)));
        List<View> rows = CartFixture.shown(chooser.findViewById(R.id.rv_address), R.id.ll_address);
        assertEquals(2, rows.size());
        assertEquals("Wang Fang 13900000001", text(rows.get(0).findViewById(R.id.tv_name)));
        // Only the current address gets the chosen icon.
        assertEquals(R.mipmap.icon_address_choose_yes, chosenIcon(rows.get(0)));
        assertEquals(R.mipmap.icon_address_choose_no, chosenIcon(rows.get(1)));

        // Tapping the other row picks it and closes the chooser. Its result reaches the
        // confirmation only through receiveResult below, which is how the new receiver gets onto
        // the page.
        click(rows.get(1));
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(toChoose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Li Lei", text(activity.findViewById(R.id.tv_receiver_name)));
        submit(activity);
        assertEquals(ORDERS, orders(owner, "Li Lei"));
    }

    /**
     * Reads which mipmap the row's choose icon was created from, through Robolectric's drawable
     * shadow, so rows are compared by resource id rather than pixels.
     */
    private static int chosenIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_choose)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guestGetsTheAddressFormAtOnceAndTheOrderKeepsTheContactPhone() {
        // A guest owner, with no address added to the store.
        String owner = CartFixture.guest("cart-c4-guest");
        Intent toConfirm = checkout(owner);
        // Opening the confirmation as a guest starts the address form at once.
        ConfirmOrderActivity leaving = open(toConfirm);
        Intent toBlankForm = shadowOf(leaving).getNextStartedActivity();
        OrderAddressEditActivity blank = Robolectric.buildActivity(OrderAddressEditActivity.class, toBlankForm).setup().get();
        // Backing out of the blank form returns no data, and the confirmation then closes itself.
        blank.onBackPressed();
        shadowOf(leaving).receiveResult(toBlankForm, shadowOf(blank).getResultCode(), null);
        assertTrue(leaving.isFinishing());

        // A second attempt from the same intent, this time filling the form.
        ConfirmOrderActivity activity = open(toConfirm);
        Intent toForm = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderAddressEditActivity.class.getName(), toForm.getComponent().getClassName());
        OrderAddressEditActivity form = Robolectric.buildActivity(OrderAddressEditActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("Zhao Yun");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000003");
        ((EditText) form.findViewById(R.id.et_address)).setText("No. 3 Lake Road");
        click(form.findViewById(R.id.vg_location));
        // Stands in for the city picker by answering the form's start with the region extras that
        // the form reads.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("return_extra_city_str", "浙江省杭州市西湖区").putExtra("return_extra_province_code", 330000)
                .putExtra("return_extra_city_code", 330100).putExtra("return_extra_district_code", 330106));
        ((EditText) form.findViewById(R.id.et_order_contact_phone)).setText("12345");
        // A five-digit contact phone is refused with a toast, and the form stays open for another
        // try.
        click(form.findViewById(R.id.btn_not_login_done));
        assertEquals(form.getString(R.string.text_order_phone_incorrect_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_order_contact_phone)).setText("13700000001");
        click(form.findViewById(R.id.btn_not_login_done));
        settle();
        // The form's result carries the new address back to the confirmation, which then shows its
        // receiver.
        shadowOf(activity).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Zhao Yun", text(activity.findViewById(R.id.tv_receiver_name)));

        submit(activity);
        assertEquals(ORDERS, orders(owner, "Zhao Yun"));
        Orders.Order order = Orders.of(CartFixture.store()).list(owner).get(0);
        // The order keeps the contact phone typed on the form, and the picker's region string is
        // stored as address_location.
        assertEquals("13700000001", order.buyerPhone);
        assertEquals("浙江省杭州市西湖区", order.address.get("address_location").getAsString());
    }
}
