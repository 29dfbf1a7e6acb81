/*
 * Checks the order detail screen and the tracking screen it leads to. It uses orders the test
 * server already holds for user 100001 as well as orders the tests build themselves. The detail
 * lays out one block per shipped package and then one block for goods not yet shipped, each with
 * its own buttons. Confirming receipt of a package goes through a dialog and updates both that
 * block's button and the order's state on the server. The tracking screen takes either a package
 * or a whole order and lists delivery events newest first, or shows an empty state.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import partsserver.OrderShipping;
import partsserver.Orders;

import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.click;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.column;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.follow;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.login;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.order;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.ship;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.store;
import static com.eldaren.prints.partsmall.module.user.order.OrderFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

    /** The order's detail as its row in My orders opens it. */
    private static OrderInfoActivity open(String number) {
        // The row in My orders passes only the order number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("key_order_number", number);
        return OrderFixture.open(OrderInfoActivity.class, intent);
    }

    private static View body(OrderInfoActivity info, int i) {
        // The i-th block of the content area: one per package, then the unshipped goods.
        return ((ViewGroup) info.findViewById(R.id.ll_content)).getChildAt(i);
    }

    private static String in(View body, int id) {
        return text(body.findViewById(id));
    }

    @Test
    public void detailShowsTheReceiverThePackagesAndWhatIsNotShipped() {
        // User 100001 already owns the orders opened in this test on the test server.
        login(100001);
        OrderInfoActivity info = open("20240305000005");
        assertEquals("Li Ming 13800000001", text(info.findViewById(R.id.tv_name_phone)));
        assertEquals("浙江省杭州市西湖区 No. 18 Wensan Road", text(info.findViewById(R.id.tv_address)));
        assertEquals("20240305000005", text(info.findViewById(R.id.tv_order_num)));
        assertEquals("2024-03-05 19:00:00", text(info.findViewById(R.id.tv_order_time)));
        assertEquals("Li Ming", text(info.findViewById(R.id.tv_order_person)));
        assertEquals("¥710.00", text(info.findViewById(R.id.tv_total)));
        // This order already has shipped goods, so the cancel button is hidden.
        assertEquals(View.GONE, info.tv_white.getVisibility());
        // One shipped package plus one block for the goods still waiting to ship.
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.ll_content)).getChildCount());
        View shipped = body(info, 0);
        assertEquals("Shipped", in(shipped, R.id.tv_send_type));
        // Package numbers are the order number followed by a dash and the package's index.
        assertEquals("Package no. 20240305000005-1", in(shipped, R.id.tv_send_num));
        assertEquals("Out for delivery in Hangzhou", in(shipped, R.id.tv_order_track));
        assertEquals("East Parts Store", in(shipped, R.id.tv_company));
        assertEquals("Print head", in(shipped, R.id.tv_good_name));
        View notShipped = body(info, 1);
        assertEquals("Not shipped", in(notShipped, R.id.tv_send_type));
        assertEquals("Main board", in(notShipped, R.id.tv_good_name));
        assertEquals("¥450.00", in(notShipped, R.id.tv_good_price));

        // The tap target is the row holding the part name, not the label itself.
        click((View) notShipped.findViewById(R.id.tv_good_name).getParent());
        Intent goods = shadowOf(info).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The unshipped goods are part 11, passed as extra_part_id; the 0 is only the fallback if
        // the extra were missing.
        assertEquals(11, goods.getIntExtra("extra_part_id", 0));

        // an order not paid yet can be cancelled, for its total
        OrderInfoActivity unpaid = open("20240301000001");
        // An unpaid order has no packages: its single block holds the goods and hides the shipping
        // header.
        assertEquals(1, ((ViewGroup) unpaid.findViewById(R.id.ll_content)).getChildCount());
        assertEquals(View.GONE, body(unpaid, 0).findViewById(R.id.vg_send).getVisibility());
        click(unpaid.tv_white);
        Intent cancel = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(OrderCancelActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("20240301000001", cancel.getStringExtra("extra_order_id"));
        // The total travels as a long extra, which the cancel screen then displays.
        assertEquals(40300, cancel.getLongExtra("extra_order_total", 0));
    }

    @Test
    public void confirmingEveryPackageFinishesTheOrder() {
        login(100903);
        // One of part 1 and two of part 4, each then shipped in full in its own package, first and
        // second.
        Orders.Order order = order(100903, Orders.AWAITING_SHIPMENT, 1, 1, 4, 2);
        OrderShipping.Package first = ship(order, 1, 1);
        OrderShipping.Package second = ship(order, 4, 2);
        OrderInfoActivity info = open(order.number);
        View button = body(info, 0).findViewById(R.id.tv_blue);
        assertEquals("Confirm receipt", text(button));
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Confirm that you received the goods?", text(dialog.findViewById(R.id.tv_dialog_message)));
        // Confirming closes the dialog and marks only this package as received.
        click(dialog.findViewById(R.id.btn_dialog_confirm));
        assertFalse(dialog.isShowing());
        assertEquals("Received", text(button));
        // The listener is removed, so a second tap cannot confirm the same package again.
        assertFalse(button.hasOnClickListeners());
        assertTrue(first.received);
        // The second package is still out, so the order waits for receipt rather than finishing.
        assertEquals(Orders.AWAITING_RECEIPT, order.state);

        // Reopening reloads from the server, and the first package still reads as received.
        OrderInfoActivity again = open(order.number);
        assertEquals("Received", text(body(again, 0).findViewById(R.id.tv_blue)));
        click(body(again, 1).findViewById(R.id.tv_blue));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        assertTrue(second.received);
        // With every package received and nothing left to ship, the order is done.
        assertEquals(Orders.DONE, order.state);

        // received packages do not finish an order with goods still to ship
        Orders.Order partly = order(100903, Orders.AWAITING_SHIPMENT, 5, 1, 8, 1);
        // Only part 5 is shipped and received; part 8 has not shipped, so the order stays awaiting
        // receipt.
        OrderShipping.of(store()).receive(partly, ship(partly, 5, 1));
        assertEquals(Orders.AWAITING_RECEIPT, partly.state);
    }

    @Test
    public void tracksShowTheDeliveryOfAPackageAndOfAWholeOrder() {
        login(100001);
        OrderInfoActivity info = open("20240304000004");
        // The track row of the first package opens tracking for that package alone.
        click(body(info, 0).findViewById(R.id.vg_track));
        OrderPressActivity parcel = follow(info, OrderPressActivity.class);
        assertEquals("Track package", text(parcel.findViewById(R.id.tv_tb_main_title)));
        ListView list = parcel.findViewById(R.id.trace_listview);
        // The package's three events, newest first, so the time of row 0 is the latest event.
        assertEquals(Arrays.asList("Arrived at the Hangzhou Xihu station", "Left the Beijing sorting centre",
                "Picked up by SF Express, waybill SF1024300401"), column(list, R.id.trace_title_tv));
        assertEquals("2024-03-06 16:10:00", column(list, R.id.trace_time_tv).get(0));

        // the whole order, as its row's "Track order" opens it: every package's events, newest first
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPressActivity.class).putExtra("key_num", "20240304000004");
        OrderPressActivity whole = OrderFixture.open(OrderPressActivity.class, intent);
        assertEquals("Track order", text(whole.findViewById(R.id.tv_tb_main_title)));
        // Both packages' events are merged into one list by time, so they interleave instead of
        // following package by package.
        assertEquals(Arrays.asList("Arrived at the Hangzhou Xihu station", "Picked up by ZTO Express, waybill ZT7730400402",
                "Left the Beijing sorting centre", "Picked up by SF Express, waybill SF1024300401"),
                column(whole.findViewById(R.id.trace_listview), R.id.trace_title_tv));

        // nothing shipped yet: no logistics
        intent.putExtra("key_num", "20240303000003");
        OrderPressActivity none = OrderFixture.open(OrderPressActivity.class, intent);
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("No logistics for this order yet", text(none.findViewById(R.id.tv_empty)));
    }
}
