/*
 * Shared setup for the order tests. It logs the app in, builds orders on the in-process test
 * server the way checkout places them, ships their parts, and drives screens by clicking, opening
 * and following started intents. click and open both drain the main looper and then wait for
 * network replies through AppTest.settle, so assertions made after them see loaded data. column
 * and text read a list's rows back by binding each row through its adapter.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.helper.AppPreferences;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import partsserver.CartState;
import partsserver.OrderShipping;
import partsserver.Orders;
import partsserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the order tests: logging in, orders in each state on the server, following the screens. */
final class OrderFixture {
    private OrderFixture() {
    }

    static Store store() {
        return AppTest.server().store();
    }

    /** The app logged in as uid, as a login leaves the prefs. */
    static void login(int uid) {
        // Sets the same prefs a login leaves; the token is a real session opened on the server for
        // this uid, so the app's requests authenticate.
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setLogin(true);
        prefs.setUid(uid);
        prefs.setToken(store().openSession(uid));
    }

    /** An order of uid as checkout places it (num of each part: part id, num, ...), then put in the state. */
    static Orders.Order order(int uid, int state, int... partNums) {
        // The cart owner key for this user; the cart lines and the order are filed under it.
        String owner = CartState.userOwner(uid);
        List<CartState.Line> lines = new ArrayList<>();
        // partNums is read in pairs of part id and count, so an odd length fails at partNums[i +
        // 1]; for example 1, 2, 4, 1 puts two of part 1 and one of part 4 in the cart.
        for (int i = 0; i < partNums.length; i += 2) {
            lines.add(CartState.of(store()).add(owner, partNums[i], partNums[i + 1]));
        }
        // Every fixture order uses this same receiver address.
        JsonObject address = new JsonObject();
        address.addProperty("name", "Wang Fang");
        address.addProperty("phone", "13900000002");
        address.addProperty("address", "No. 1 Nanjing Road");
        address.addProperty("address_location", "上海市上海市黄浦区");
        Orders.Order order = Orders.of(store()).place(owner, lines, address, "");
        // The lines are taken back out of the cart, so the next fixture order for this owner
        // starts from an empty cart.
        lines.forEach(CartState.of(store())::remove);
        // The state is set directly after placing, without the server's own transitions.
        order.state = state;
        return order;
    }

    /** Ships num of the order's part in a new package. */
    static OrderShipping.Package ship(Orders.Order order, int partId, int num) {
        // The map holds a single entry, so each call makes a package with just this one part.
        return OrderShipping.of(store()).ship(order, Collections.singletonMap(partId, num), "Picked up by SF Express");
    }

    static void click(View view) {
        view.performClick();
        // Runs the work the click posted before waiting for the requests it started.
        shadowOf(Looper.getMainLooper()).idle();
        AppTest.settle();
    }

    /** Starts the activity with the intent and waits for its requests. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the wait.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTest.settle();
        return activity;
    }

    /** The activity the caller started last, which must be of this type, started with the caller's intent. */
    static <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Consumes the caller's next started intent, so following twice needs two started
        // activities.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The text of one view in each row of the list, bound by its adapter. */
    static List<String> column(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Binding with a null convertView reads every row, not only those that are laid out.
            texts.add(text(adapter.getView(i, null, list).findViewById(id)));
        }
        return texts;
    }

    static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
