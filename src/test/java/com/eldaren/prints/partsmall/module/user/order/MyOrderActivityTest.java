/*
 * Drives the My orders screen under Robolectric against the test server. It checks which orders
 * each of the four tabs lists, how a row reads, where its buttons lead and how pull-up paging
 * ends. Orders are placed through OrderFixture, the user is logged in, and the screen is opened on
 * the tab it should show. Helpers then read the rows back through each tab fragment's
 * pull-to-refresh list. The screen under test is kept in a field so the teardown can take it off
 * the default event bus, since these tests do not destroy it. The second test also swaps the
 * shared HTTP client to lose one request.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaren.okhttp.HttpClientManager;
import com.eldaren.prints.partsmall.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import partsserver.Orders;

import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.click;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.column;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.login;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.order;
import static com.eldaren.prints.partsmall.AppTest.settle;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.ship;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    /**
     * Index i of this array is both the pager item and fragments[i], as showTab asserts.
     */
    private static final int[] TABS = {R.id.vg_wait_pay, R.id.vg_wait_send, R.id.vg_wait_rece, R.id.vg_all};
    /**
     * Set only by open() and read by the teardown; the screen the second test builds directly is
     * not stored here, because that test destroys it itself.
     */
    private MyOrderActivity activity;

    @After
    public void unsubscribe() {
        // the screen leaves the app-wide bus, which outlives the test, only when destroyed
        if (activity != null) {
            EventBus.getDefault().unregister(activity);
        }
    }

    /** My orders as the Mine tab's order cell of this tab opens it. */
    private MyOrderActivity open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("key_type", tab);
        activity = OrderFixture.open(MyOrderActivity.class, intent);
        return activity;
    }

    /**
     * The fragment's view exists only after the activity has been set up, so call this after
     * open().
     */
    private static PullToRefreshListView ptr(MyOrderActivity activity, int tab) {
        return activity.fragments[tab].getView().findViewById(R.id.lv_list);
    }

    private static List<String> numbers(MyOrderActivity activity, int tab) {
        // Reads the order-number label of every row through column(), which binds each row from
        // the adapter rather than reading only the rows laid out on screen.
        return column(ptr(activity, tab).getRefreshableView(), R.id.tv_order_num);
    }

    /**
     * The labels the rows should show, in the order given; numbers(pay2, pay1), for example,
     * expects pay2's row first.
     */
    private static List<String> numbers(Orders.Order... orders) {
        List<String> list = new ArrayList<>();
        for (Orders.Order order : orders) {
            list.add("Order no. " + order.number);
        }
        return list;
    }

    /**
     * Checks that exactly one cell is highlighted: its label takes the highlight colour and its
     * second child is visible, while the other three get the grey colour and hide that child.
     */
    private static void showTab(MyOrderActivity activity, int tab) {
        click(activity.findViewById(TABS[tab]));
        assertEquals(tab, activity.vpContent.getCurrentItem());
        for (int i = 0; i < 4; i++) {
            ViewGroup cell = activity.findViewById(TABS[i]);
            assertEquals(activity.getResources().getColor(i == tab ? R.color.col_2782d7 : R.color.col_666666),
                    ((TextView) cell.getChildAt(0)).getCurrentTextColor());
            assertEquals(i == tab ? View.VISIBLE : View.GONE, cell.getChildAt(1).getVisibility());
        }
    }

    /** Drags the list up at its end, then waits for the page. */
    private static void pullUp(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Scrolls to the last row and idles the looper so the list really sits at its end; the
        // pull-up gesture only starts a load there.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A down at y 300, then a small move to 260 that starts the drag, then a jump to -200 that
        // pulls well past the trigger, released there; x stays at 100 and each event is one
        // millisecond after the last.
        float[] ys = {300, 260, -200, -200};
        for (int i = 0; i < actions.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
        // Waits for the page request that the release started and for its rows to bind.
        settle();
    }

    @Test
    public void eachTabListsTheOrdersInItsStatePageByPage() {
        int uid = 100901;
        // Arguments after the state come in pairs of part id and count, so pay1 holds two of part
        // 1 and one of part 4. Orders are placed in the order written, and tabs list the newest
        // first.
        Orders.Order pay1 = order(uid, Orders.AWAITING_PAYMENT, 1, 2, 4, 1);
        Orders.Order send = order(uid, Orders.AWAITING_SHIPMENT, 14, 3);
        Orders.Order rece = order(uid, Orders.AWAITING_PAYMENT, 7, 1);
        // rece is placed as to pay and then fully shipped, after which the test expects it under
        // the to-receive tab.
        ship(rece, 7, 1);
        Orders.Order done = order(uid, Orders.DONE, 3, 1);
        Orders.Order cancelled = order(uid, Orders.CANCELLED, 9, 1);
        Orders.Order pay2 = order(uid, Orders.AWAITING_PAYMENT, 5, 1);
        login(uid);

        MyOrderActivity orders = open(1);
        assertEquals(1, orders.vpContent.getCurrentItem());
        assertEquals(numbers(send), numbers(orders, 1));
        View row = ptr(orders, 1).getRefreshableView().getAdapter().getView(0, null, null);
        assertEquals("East Parts Store", OrderFixture.text(row.findViewById(R.id.tv_cname)));
        // send holds three of part 14, so the row shows the unit price 56.00 x3 and the total
        // 56.00 × 3 = 168.00.
        assertEquals("¥56.00 x3", OrderFixture.text(row.findViewById(R.id.tv_price)));
        assertEquals("¥168.00", OrderFixture.text(row.findViewById(R.id.tv_money)));
        assertEquals("Track order", OrderFixture.text(row.findViewById(R.id.tv_blue)));

        showTab(orders, 0);
        assertEquals(numbers(pay2, pay1), numbers(orders, 0));
        assertEquals(Arrays.asList("Contact trader", "Contact trader"), column(ptr(orders, 0).getRefreshableView(), R.id.tv_blue));
        showTab(orders, 2);
        assertEquals(numbers(rece), numbers(orders, 2));
        View trackRow = ptr(orders, 2).getRefreshableView().getAdapter().getView(0, null, null);
        click(trackRow.findViewById(R.id.tv_blue));
        // getNextStartedActivity consumes each started intent, so the two reads below see the
        // tracking screen and then the detail, in the order of the taps.
        Intent track = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderPressActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(rece.number, track.getStringExtra("key_num"));
        click(trackRow.findViewById(R.id.root));
        // The row itself opens the detail, with the order number under key_order_number rather
        // than key_num.
        assertEquals(rece.number, shadowOf(orders).getNextStartedActivity().getStringExtra("key_order_number"));

        // all orders, newest first, five a page; after the last page pulling up asks no more
        showTab(orders, 3);
        // Six orders and a page size of five: the first page holds the five newest, and the
        // oldest, pay1, only arrives with the first pull-up.
        assertEquals(numbers(pay2, cancelled, done, rece, send), numbers(orders, 3));
        pullUp(ptr(orders, 3));
        assertEquals(numbers(pay2, cancelled, done, rece, send, pay1), numbers(orders, 3));
        pullUp(ptr(orders, 3));
        // The second pull finds nothing more, so the count stays six.
        assertEquals(6, numbers(orders, 3).size());
        // The third child of the pull-to-refresh view is read as the footer loading layout, whose
        // second child carries its label.
        TextView label = (TextView) ((ViewGroup) ptr(orders, 3).getChildAt(2)).getChildAt(1);
        assertEquals("No more", label.getText().toString());
        pullUp(ptr(orders, 3));
        // Once the footer says no more, a pull-up does not even enter the refreshing state.
        assertFalse(ptr(orders, 3).isRefreshing());
    }

    @Test
    public void aTabWithoutOrdersSaysSoAndTheClosedScreenLeavesTheBus() throws Exception {
        login(100902);
        // Built without the key_type extra and without open(), so the activity field stays null
        // until open(0) and the teardown leaves this instance alone.
        ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup();
        settle();
        MyOrderActivity orders = screen.get();
        // User 100902 has no orders, so the first tab's list is empty and its empty-state view is
        // shown.
        assertEquals(Collections.emptyList(), numbers(orders, 0));
        assertTrue(orders.fragments[0].getView().findViewById(R.id.tv_null_address).isShown());
        screen.pause().stop().destroy();
        // Destroying the screen must unregister it; otherwise the default bus would keep holding
        // the dead activity.
        assertFalse(EventBus.getDefault().isRegistered(orders));

        // the first page is lost with the network; pulling up afterwards still loads
        Field client = HttpClientManager.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        OkHttpClient online = (OkHttpClient) client.get(HttpClientManager.getInstance());
        try {
            // newBuilder keeps the original settings, and the added interceptor throws before any
            // call goes out, so every request fails as if offline.
            client.set(HttpClientManager.getInstance(), online.newBuilder().addInterceptor(chain -> {
                throw new ConnectException("network is down");
            }).build());
            open(0);
        } finally {
            // Restored in finally, so the pull-up below and later tests get the working client
            // even if open() throws.
            client.set(HttpClientManager.getInstance(), online);
        }
        // With the client back, the pull-up reaches the server; the user still has no orders, so
        // the empty view stays.
        pullUp(ptr(activity, 0));
        assertTrue(activity.fragments[0].getView().findViewById(R.id.tv_null_address).isShown());
    }
}
