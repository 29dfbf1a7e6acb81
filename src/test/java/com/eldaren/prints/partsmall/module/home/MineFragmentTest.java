/*
 * Tests MainActivity's Mine tab for a guest and for a user whose session is opened on the stub
 * server's store. Each test sets the stored login, uid and token before openMine builds a fresh
 * MainActivity, waits for its home page and clicks the third tab. The second test then ends that
 * session on the server and opens the screen again, expecting it to finish and send the user to
 * login.
 */
package com.eldaren.prints.partsmall.module.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.cart.CartActivity;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.widget.MainNavigateTabBar;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import partsserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        AppTest.server();
        AppPreferences.getInstance().setLogin(false);
        // An empty token, so no session left from another test is sent.
        AppPreferences.getInstance().setToken("");
        AppPreferences.getInstance().setDeviceId("mine-fragment-test");
    }

    @Test
    public void guestSeesTheGuestViewAndIsSentToLoginForProfileAndOrders() {
        openMine();
        assertEquals(activity.getString(R.string.text_youke), text(R.id.tv_user_name));
        assertEquals(activity.getString(R.string.text_more_login), text(R.id.tv_user_email));
        assertEquals(View.VISIBLE, visibility(R.id.tv_no_login));
        assertEquals(View.GONE, visibility(R.id.vg_my_order));
        assertEquals(View.GONE, visibility(R.id.iv_edit));
        // Waits until the guest info reply has hidden the unpaid count.
        AppTest.waitUntil("guest info", () -> visibility(R.id.tv_num_wait_pay) == View.GONE);
        assertEquals("0", text(R.id.tv_cart_num));
        // An empty cart shows 0 in the grey text colour.
        assertEquals(activity.getResources().getColor(R.color.text_black_66),
                ((TextView) activity.findViewById(R.id.tv_cart_num)).getCurrentTextColor());

        // The profile and order entries need a login, while the cart opens for a guest too.
        assertOpens(R.id.vg_user, LoginActivity.class);
        assertOpens(R.id.vg_wait_send, LoginActivity.class);
        assertOpens(R.id.vg_shop_cart, CartActivity.class);
    }

    @Test
    public void userSeesTheProfileAndAnEndedSessionLeadsToLoginWithItsMessage() {
        Store store = AppTest.server().store();
        // openSession returns the session id the app stores as its token; the uid set below must
        // be the same 100001.
        String sid = store.openSession(100001);
        AppPreferences.getInstance().setLogin(true);
        AppPreferences.getInstance().setUid(100001);
        AppPreferences.getInstance().setToken(sid);
        openMine();
        AppTest.waitUntil("profile", () -> text(R.id.tv_user_name).equals("Li Ming"));
        assertEquals("liming@example.com", text(R.id.tv_user_email));
        assertEquals(View.VISIBLE, visibility(R.id.vg_my_order));
        assertEquals(View.GONE, visibility(R.id.tv_no_login));

        store.closeSession(sid);
        // With the session closed, reopening the screen makes its request fail.
        openMine();
        AppTest.waitUntil("login screen", () -> activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertEquals(activity.getString(R.string.text_login_session_timeout), ShadowToast.getTextOfLatestToast());
        // The stored login flag and uid are cleared along with the session.
        assertFalse(AppPreferences.getInstance().isLogin());
        assertEquals(0, AppPreferences.getInstance().getUid());
    }

    /** Opens the main screen, lets its home page load, then shows the Mine tab. */
    private void openMine() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = ((PullToRefreshRecyclerView) activity.findViewById(R.id.ptr_main)).getRefreshableView();
        // Only the items are awaited here, not their laid-out rows, since these tests read the
        // Mine page.
        AppTest.waitUntil("home page", () -> home.getAdapter().getItemCount() > 0);
        ((MainNavigateTabBar) activity.findViewById(R.id.mainTabBar)).getChildAt(2).performClick();
        // Idling runs the fragment transaction the tab click queued, so the Mine page's views
        // exist.
        ShadowLooper.idleMainLooper();
    }

    private void assertOpens(int viewId, Class<?> activityClass) {
        activity.findViewById(viewId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }
}
