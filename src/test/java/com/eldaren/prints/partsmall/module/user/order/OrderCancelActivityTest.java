/*
 * Exercises the cancel-order screen: the reasons it offers, how it checks a chosen or typed
 * reason, what the server stores, and which orders it refuses. One test walks the real path from
 * My orders to the order detail to the cancel screen and back. It checks that the result handed to
 * the detail closes it and that My orders then reloads all orders. The other test opens the screen
 * directly with the two extras it needs and checks the server's answers for cancelled, shipped and
 * received orders. Each submission's outcome is read from the latest toast.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldaren.prints.partsmall.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import partsserver.OrderShipping;
import partsserver.Orders;

import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.click;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.column;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.follow;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.login;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.order;
import static com.eldaren.prints.partsmall.AppTest.settle;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.ship;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.store;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderCancelActivityTest {

    private static OrderCancelActivity open(Orders.Order order) {
        // The same two extras the detail screen passes: the order number and its total.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCancelActivity.class)
                .putExtra("extra_order_id", order.number).putExtra("extra_order_total", order.total);
        return OrderFixture.open(OrderCancelActivity.class, intent);
    }

    private static void choose(OrderCancelActivity cancel, int position) {
        ListView list = cancel.findViewById(R.id.list);
        // Binds the row through the adapter and hands it to performItemClick, so the list's item
        // listener runs as it would on a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String submit(Activity cancel) {
        click(cancel.findViewById(R.id.cancel_btn));
        // Returns the newest toast even if this submit showed none, which is why the test resets
        // the toasts before a submit that repeats an earlier message.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cancellingWithATypedReasonTakesTheOrderToAllOrders() {
        int uid = 100904;
        Orders.Order kept = order(uid, Orders.AWAITING_PAYMENT, 2, 1);
        // Placed after kept, so it is the newest and becomes row 0 on the to-pay tab, the row
        // tapped below.
        Orders.Order order = order(uid, Orders.AWAITING_PAYMENT, 3, 2);
        login(uid);
        MyOrderActivity orders = OrderFixture.open(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("key_type", 0));
        // The ListView inside the pull-to-refresh view; the same rows are read again at the end,
        // after the reload.
        ListView rows = orders.fragments[0].getView().findViewById(R.id.lv_list).findViewById(android.R.id.list);
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.root));
        OrderInfoActivity info = follow(orders, OrderInfoActivity.class);
        click(info.tv_white);
        OrderCancelActivity cancel = follow(info, OrderCancelActivity.class);
        // The total shown is the one the detail passed in extra_order_total, here for two of part
        // 3.
        assertEquals("¥24.00", text(cancel.findViewById(R.id.total_tv)));
        assertEquals(Arrays.asList("I no longer need it", "I ordered the wrong part", "I found it cheaper elsewhere",
                "Delivery takes too long", "Other"), column(cancel.findViewById(R.id.list), R.id.name_tv));

        // Nothing is chosen yet, so the screen refuses the submit itself.
        assertEquals("Choose or enter a reason", submit(cancel));
        // Position 4, Other, is the choice that reveals the free-text field.
        choose(cancel, 4);
        EditText other = cancel.findViewById(R.id.other_et);
        assertEquals(View.VISIBLE, other.getVisibility());
        // Cleared so the next read is this submit's own toast, since it repeats the earlier text.
        ShadowToast.reset();
        assertEquals("Choose or enter a reason", submit(cancel));
        // a blank reason is refused by the server; the retry sends the reason typed since
        other.setText("   ");
        assertEquals("The request failed", submit(cancel));
        other.setText("Paid by mistake");
        assertEquals("Order cancelled", submit(cancel));
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertEquals(Orders.CANCELLED, order.state);
        // The server stored the typed text, not the label of the chosen row.
        assertEquals("Paid by mistake", OrderShipping.of(store()).cancelReason(order.number));
        // The detail started the cancel screen for a result; handing it RESULT_OK makes the detail
        // finish.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());

        // My orders went to all orders and reloaded: the order left "to pay"
        settle();
        // My orders switched to tab 3 and reloaded on its own, and the to-pay list now holds only
        // kept.
        assertEquals(3, orders.vpContent.getCurrentItem());
        assertEquals(Collections.singletonList("Order no. " + kept.number), column(rows, R.id.tv_order_num));
        // This screen was opened here and never destroyed, so it must leave the default bus before
        // the test ends.
        EventBus.getDefault().unregister(orders);
    }

    @Test
    public void onlyOrdersNothingOfWhichShippedCanBeCancelled() {
        int uid = 100905;
        login(uid);
        Orders.Order paid = order(uid, Orders.AWAITING_SHIPMENT, 6, 1);
        // Awaiting shipment with nothing shipped, so the cancel is still accepted.
        OrderCancelActivity cancel = open(paid);
        choose(cancel, 1);
        assertEquals("Order cancelled", submit(cancel));
        assertEquals("I ordered the wrong part", OrderShipping.of(store()).cancelReason(paid.number));

        Orders.Order shipped = order(uid, Orders.AWAITING_SHIPMENT, 12, 1);
        // shipped has its only part sent; done below is sent and then confirmed as received.
        ship(shipped, 12, 1);
        Orders.Order done = order(uid, Orders.AWAITING_SHIPMENT, 13, 1);
        OrderShipping.of(store()).receive(done, ship(done, 13, 1));
        // paid is tried again to check that a second cancel of an already cancelled order is
        // refused with its own message.
        for (Orders.Order refused : new Orders.Order[]{shipped, done, paid}) {
            int state = refused.state;
            OrderCancelActivity again = open(refused);
            choose(again, 0);
            assertEquals(refused == paid ? "This order has already been cancelled" : "This order can no longer be cancelled", submit(again));
            // A refused cancel leaves the order's state as it was.
            assertEquals(state, refused.state);
        }
    }
}
