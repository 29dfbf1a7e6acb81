/*
 * Checks the order-placed page: its countdown to the home page, the buttons to the order details
 * and the trader chat, the login detour for guests, and the close on a missing order number. Time
 * is advanced by idling the main looper, so the countdown runs without real waiting.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.os.Looper;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.module.chat.ChatMsgViewActivity;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.module.user.order.OrderInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.eldaren.prints.partsmall.module.cart.CartFixture.click;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.plain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderSuccessActivityTest {

    /** The success screen as the order confirmation opens it. */
    private static OrderSuccessActivity open(int traderId, String orderNumber) {
        // Carries the same two extras that the confirmation puts on its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSuccessActivity.class)
                .putExtra("extra_trader_id", traderId).putExtra("extra_order_num", orderNumber);
        return Robolectric.buildActivity(OrderSuccessActivity.class, intent).setup().get();
    }

    private static String next(OrderSuccessActivity activity) {
        // The class name of the next started activity. It is only called where a start is
        // expected, since with none getNextStartedActivity returns null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void orderPlacedCountsDownToTheHomePageAndItsButtonsOpenTheChatOrTheOrder() {
        CartFixture.login(100701, "13800000701");
        OrderSuccessActivity waiting = open(800001, "20250101000001");
        assertEquals("Back to the home page in 5 s", plain(waiting.findViewById(R.id.tv_finish)));
        // One idled second lowers the label from 5 s to 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Back to the home page in 4 s", plain(waiting.findViewById(R.id.tv_finish)));
        // A back press starts nothing and does not stop the countdown: six seconds later the home
        // page is started and the page closes.
        waiting.onBackPressed();
        assertNull(shadowOf(waiting).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(MainActivity.class.getName(), next(waiting));
        assertTrue(waiting.isFinishing());

        OrderSuccessActivity check = open(800001, "20250101000001");
        click(check.findViewById(R.id.tv_check_order));
        Intent order = shadowOf(check).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("20250101000001", order.getStringExtra("key_order_number"));
        // Result code -1 is Activity.RESULT_OK, which is what the confirmation finishes on.
        assertEquals(-1, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());

        OrderSuccessActivity chat = open(800001, "20250101000001");
        click(chat.findViewById(R.id.tv_chat));
        assertEquals(ChatMsgViewActivity.class.getName(), next(chat));
        assertTrue(chat.isFinishing());

        // a guest sees the order after logging in
        CartFixture.guest("cart-c7");
        OrderSuccessActivity guest = open(800001, "20250101000002");
        click(guest.findViewById(R.id.tv_check_order));
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is told where to go next with jump type 2 and the order number.
        assertEquals(2, login.getExtras().getInt("extra_jump_type"));
        assertEquals("20250101000002", login.getExtras().getString("extra_order_num"));

        // An empty order number counts as a missing extra: the page shows the error toast and
        // closes.
        OrderSuccessActivity broken = open(800001, "");
        assertEquals(broken.getString(R.string.text_extra_error), ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
        // the countdown of a closed page opens nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(broken).getNextStartedActivity());
    }
}
