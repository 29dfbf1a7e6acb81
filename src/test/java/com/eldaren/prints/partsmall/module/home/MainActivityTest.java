/*
 * Tests MainActivity's tab bar and its home page against the stub server, building the screen
 * fresh for each test and waiting until every home row the adapter holds is laid out as a child.
 * The tall screen qualifier is what lets the child count reach the item count, so rows can be read
 * and tapped by position. Navigation is checked through the intents the activity starts. One test
 * reverses the server's seeded home modules while holding the store's monitor and always puts them
 * back afterwards.
 */
package com.eldaren.prints.partsmall.module.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.Touch;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.askprice.AskPriceActivity;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.module.goods.GoodsListActivity;
import com.eldaren.prints.partsmall.module.home.activity.BrandMoreActivity;
import com.eldaren.prints.partsmall.widget.MainNavigateTabBar;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;
import com.eldaren.prints.partsmall.widget.UpMarqueeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;

import partsserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs and the home page (MainFragment), on a screen tall enough for all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainActivityTest {
    /**
     * Kept so a test can drive the lifecycle on to destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PullToRefreshRecyclerView ptr;
    private RecyclerView list;

    @Before
    public void setUp() {
        AppTest.server();
        // as the splash leaves them for a guest
        AppPreferences.getInstance().setLogin(false);
        // The device id is set before the screen is built, so it is in place for the first
        // request.
        AppPreferences.getInstance().setDeviceId("main-activity-test");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ptr = activity.findViewById(R.id.ptr_main);
        list = ptr.getRefreshableView();
        // Both counts must match: items can arrive before their rows are laid out, and taps by
        // child index need the rows.
        AppTest.waitUntil("home page", () -> list.getAdapter().getItemCount() > 0
                && list.getChildCount() == list.getAdapter().getItemCount());
    }

    @Test
    public void tabsSwitchBetweenHomeAndMineAndTheRaisedButtonAsksAPrice() {
        MainNavigateTabBar tabs = activity.findViewById(R.id.mainTabBar);
        Fragment home = page(MainFragment.class);
        assertTrue(home.isVisible());
        // The Mine page is not created until its tab is first clicked, so page returns null here.
        assertNull(page(MineFragment.class));

        tabs.getChildAt(2).performClick();
        // Idling runs the fragment transaction the click queued before the pages are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.getCurrentSelectedTab());
        Fragment mine = page(MineFragment.class);
        assertTrue(home.isHidden() && mine.isVisible());
        // the Mine page's reply is handled while the page is there, not in the next test
        AppTest.settle();
        // the middle tab is a placeholder: the shown page stays
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.getCurrentSelectedTab());
        assertTrue(home.isHidden() && mine.isVisible());
        tabs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isVisible() && mine.isHidden());
        // assertSame shows the home page was hidden and shown again, not replaced by a new one.
        assertSame(home, page(MainFragment.class));

        activity.findViewById(R.id.iv_main_home_enquiry).performClick();
        next(AskPriceActivity.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // The first back press only shows the exit hint, and the activity keeps running.
        assertEquals(activity.getString(R.string.toast_exit_2), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // the home page's timed refresh ends with the screen
        controller.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, so this
        // shows destroying the screen cancelled refreshTimer.
        assertThrows(IllegalStateException.class, () -> ((MainFragment) home).refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void homePageShowsBannerNewsBrandsAndDeviceTypesAndOpensThem() {
        TextView fab = activity.findViewById(R.id.tv_main_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals("Ask the trader", fab.getText().toString());
        UpMarqueeView news = activity.findViewById(R.id.up_marquee_view2);
        // Four news items; the first is a brand message, so the brand logo shows and the order
        // logo is gone.
        assertEquals(4, news.getChildCount());
        View first = news.getChildAt(0);
        assertEquals("Kyocera drum units are back in stock", text(first, R.id.tv_up_marquee_msg));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_up_marquee_logo_brand).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_up_marquee_logo_order).getVisibility());

        Touch.tap(activity.findViewById(R.id.pap_iv));
        Intent detail = next(GoodsDetailActivity.class);
        // Tapping the banner image opens the detail of part 1.
        assertEquals(1, detail.getIntExtra("extra_part_id", 0));

        RecyclerView brands = activity.findViewById(R.id.recyclerview_recommend_brand);
        assertEquals(6, brands.getChildCount());
        assertEquals("Canon", text(brands.getChildAt(1), R.id.tv_brand_name));
        Touch.tap(brands.getChildAt(1));
        Intent goods = next(GoodsListActivity.class);
        assertEquals(2, goods.getIntExtra("extra_brand_id", 0));
        assertEquals("Canon", goods.getStringExtra("extra_brand_name"));
        // The brand tap started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Touch.tap(list.getChildAt(3));
        Intent more = next(BrandMoreActivity.class);
        // Row 3, a type-4 module, opens BrandMoreActivity with device type 2 and its top name.
        assertEquals(2, more.getExtras().getInt("key_device_type"));
        assertEquals("Inkjet printer", more.getExtras().getString("key_type_top_name"));
    }

    @Test
    public void pullDownReloadsOnlyTheShownModuleTypesInServerOrder() {
        // The adapter's view type per row, in order, for the seeded modules.
        assertEquals("[1, 2, 4, 4, 4]", types());
        assertEquals("Laser printer", text(list.getChildAt(2), R.id.tv_home_classification_entry_name));
        assertEquals("All brands", text(list.getChildAt(2), R.id.tv_home_classification_entry_more));

        Store store = AppTest.server().store();
        JsonObject home = store.data.getAsJsonObject("home");
        JsonArray seeded = home.getAsJsonArray("modules");
        // The reversed array holds the same module objects in the opposite order; only the
        // "modules" entry is swapped.
        JsonArray reversed = new JsonArray();
        for (int i = seeded.size() - 1; i >= 0; i--) {
            reversed.add(seeded.get(i));
        }
        // The store is changed while holding its monitor, as the restore below also does.
        synchronized (store) {
            home.add("modules", reversed);
        }
        try {
            Touch.drag(ptr, 400);
            // Waiting for view type 4 at row 0 tells the reloaded page from the old one, whose
            // first row is type 1.
            AppTest.waitUntil("reloaded page", () -> list.getAdapter().getItemViewType(0) == 4
                    && list.getChildCount() == list.getAdapter().getItemCount() && !ptr.isRefreshing());
        } finally {
            synchronized (store) {
                // finally puts the seeded array back even when the wait fails, so other tests see
                // the seeded order.
                home.add("modules", seeded);
            }
        }
        // Every row is reversed, the first two rows included.
        assertEquals("[4, 4, 4, 2, 1]", types());
        assertEquals("Copier", text(list.getChildAt(0), R.id.tv_home_classification_entry_name));
        assertEquals("Inkjet printer", text(list.getChildAt(1), R.id.tv_home_classification_entry_name));
        assertEquals("Laser printer", text(list.getChildAt(2), R.id.tv_home_classification_entry_name));
    }

    /** The tab page of that class, or null before it is first shown. */
    private Fragment page(Class<?> type) {
        Fragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // A second fragment of the same type would mean a page was added twice, and fails
                // here.
                assertNull(page);
                page = f;
            }
        }
        return page;
    }

    private String types() {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Example: view types 1, 2, 4, 4, 4 build "[1, 2, 4, 4, 4]".
            types.append(i == 0 ? "[" : ", ").append(list.getAdapter().getItemViewType(i));
        }
        return types.append("]").toString();
    }

    private Intent next(Class<?> activityClass) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
