/*
 * Helpers for the cart tests. They set the prefs for a guest or a logged-in user and return the
 * server's owner key for that cart. They fill the cart through the same add-to-cart request the
 * goods detail uses, open the cart page, and find rows and cards in the laid-out view tree.
 * addToCart reads the login flag and device id from the prefs, so guest or login must run before
 * fillCart. Lookups walk every view depth-first and keep only shown ones, so rows come out in
 * screen order.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.goods.GoodsLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import partsserver.CartState;
import partsserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the cart tests: who the app speaks for, and filling the cart as the goods detail does. */
final class CartFixture {
    private CartFixture() {
    }

    static Store store() {
        // Each call goes through AppTest.server(), so the helpers always reach the store of the
        // server it returns.
        return AppTest.server().store();
    }

    /** The app as a guest on this device; returns the server's owner of its cart. */
    static String guest(String deviceId) {
        AppTest.server();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setLogin(false);
        // The token and order phone are blanked, so nothing from an earlier login in the shared
        // prefs singleton carries over.
        prefs.setToken("");
        prefs.setOrderPhone("");
        prefs.setDeviceId(deviceId);
        // The returned owner key is what CartState files this cart's lines under; fillCart and
        // serverCart write and read with it.
        return CartState.guestOwner(deviceId);
    }

    /** The app logged in as uid, as a login leaves the prefs; returns the server's owner. */
    static String login(int uid, String phone) {
        AppTest.server();
        AppPreferences prefs = AppPreferences.getInstance();
        // Each uid gets its own device id, unlike the fixed ids the guest tests pass in.
        prefs.setDeviceId("device-of-" + uid);
        prefs.setLogin(true);
        prefs.setUid(uid);
        prefs.setToken(store().openSession(uid));
        prefs.setLoginPhone(phone);
        return CartState.userOwner(uid);
    }

    /** Clicks the view and lets the click's posted work run. */
    static void click(View view) {
        view.performClick();
        // Idling runs what the click posted to the main looper before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts num of the part in the cart through the goods detail's add-to-cart request; returns its ret. */
    static int addToCart(int partId, int num) {
        Goods goods = new Goods();
        goods.setPart_id(partId);
        goods.setEditNum(num);
        AppPreferences prefs = AppPreferences.getInstance();
        // MIN_VALUE marks "no answer yet". Only onResult overwrites it, so the wait below ends
        // only once the request has answered.
        int[] ret = {Integer.MIN_VALUE};
        // A guest's request carries the device id; a logged-in one passes null.
        new GoodsLoader(RuntimeEnvironment.getApplication()).addToCart(prefs.isLogin() ? null : prefs.getDeviceId(),
                Collections.singletonList(goods), new SimpleCallback() {
                    // A failure leaves the marker in place, so the wait keeps polling.
                    @Override public void onFailure() {
                    }

                    @Override public void onResult(Object data, String error, String more) {
                        // data is the ret the server answered: 0 when the part was added, and -1
                        // for the off-sale part 15 in the cart test.
                        ret[0] = (Integer) data;
                    }
                });
        AppTest.waitUntil("add to cart", () -> ret[0] != Integer.MIN_VALUE);
        return ret[0];
    }

    /**
     * Seller 1: Fuser assembly 2 x 245.00 (added twice), Print head 1 x 158.00; seller 2: Drum unit 3 x 56.00;
     * and part 15 of seller 3, which went off sale after it was put in the cart.
     */
    static void fillCart(String owner) {
        assertEquals(0, addToCart(1, 1));
        assertEquals(0, addToCart(4, 1));
        assertEquals(0, addToCart(14, 3));
        assertEquals(0, addToCart(1, 1));
        // Part 15 is written straight into the server's cart, because the add request refuses it
        // with -1.
        CartState.of(store()).add(owner, 15, 1);
    }

    /** The cart as the Mine tab opens it (no extras), loaded. */
    static CartActivity openCart() {
        // The empty Intent gives the page no extras; settling lets the cart's load answer and the
        // list bind before the caller looks.
        CartActivity activity = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        AppTest.settle();
        return activity;
    }

    /** The seller and goods names shown in the cart list, and its invalid-goods header, in order. */
    static String rows(View list) {
        List<String> rows = new ArrayList<>();
        String header = list.getContext().getString(R.string.text_cart_invalid_tip);
        for (View v : all(list)) {
            // A view counts if it is shown and is a seller name, a goods name, or any text view
            // reading the invalid-goods header.
            if (v.isShown() && (v.getId() == R.id.tv_store_name || v.getId() == R.id.tv_goods_name
                    || v instanceof TextView && text(v).equals(header))) {
                rows.add(text(v));
            }
        }
        return String.join(", ", rows);
    }

    /** "part id x num" of each line of the owner's cart on the server. */
    static List<String> serverCart(String owner) {
        List<String> lines = new ArrayList<>();
        for (CartState.Line line : CartState.of(store()).lines(owner)) {
            lines.add(line.partId + "x" + line.num);
        }
        return lines;
    }

    /** Every view under root (root first). */
    static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        // Pre-order: each parent comes before its children, and children come left to right, which
        // matches top-to-bottom order in the list.
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    /** The shown views with this id under root. */
    static List<View> shown(View root, int id) {
        List<View> views = new ArrayList<>();
        for (View v : all(root)) {
            // isShown needs every ancestor to be visible too, so views inside hidden parts of the
            // page are skipped.
            if (v.getId() == id && v.isShown()) {
                views.add(v);
            }
        }
        return views;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text with its no-break spaces and runs of spaces made one space. */
    static String plain(View view) {
        // For example, a no-break space followed by two plain spaces collapses to one plain space,
        // and the ends are trimmed.
        return text(view).replace('\u00a0', ' ').replaceAll(" +", " ").trim();
    }

    /** The seller card (item_cart_list) showing this seller name. */
    static View sellerCard(View root, String sellerName) {
        for (View v : shown(root, R.id.tv_store_name)) {
            if (text(v).equals(sellerName)) {
                // Two levels up from the name view is the whole seller card, by the nesting of the
                // item_cart_list layout.
                return (View) v.getParent().getParent();
            }
        }
        // A missing or unbound seller fails as an assertion, never as a null.
        throw new AssertionError("no card of " + sellerName);
    }

    /** The goods row (item_cart_list_goods) showing this part name. */
    static View goodsRow(View root, String partName) {
        for (View v : shown(root, R.id.rl_item_goods_list)) {
            // Rows are matched by the text of their goods-name child; the first shown match wins.
            if (text(v.findViewById(R.id.tv_goods_name)).equals(partName)) {
                return v;
            }
        }
        throw new AssertionError("no row of " + partName);
    }
}
