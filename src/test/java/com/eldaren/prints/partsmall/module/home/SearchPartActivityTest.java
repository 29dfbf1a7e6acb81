/*
 * Drives the part search screen under Robolectric against the stub server that AppTest.server()
 * starts, checking the result list and the pull-to-refresh wrapper as the search text changes.
 * setUp starts every test as a guest with a fixed device id and builds the activity. It then lets
 * the field's first text event run before any test types. Tests type, wait with AppTest.waitUntil
 * for a list state, and drag the wrapper through Touch; pullUp is the shared way to reach the
 * list's end before dragging up.
 */
package com.eldaren.prints.partsmall.module.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.Touch;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.module.goods.GoodsListActivity;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPartActivityTest {
    private SearchPartActivity activity;
    private EditText search;
    private PullToRefreshRecyclerView ptr;
    private RecyclerView list;

    @Before
    public void setUp() throws InterruptedException {
        AppTest.server();
        AppPreferences.getInstance().setLogin(false);
        AppPreferences.getInstance().setDeviceId("search-part-test");
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before the lookups below.
        activity = Robolectric.buildActivity(SearchPartActivity.class).setup().get();
        search = activity.findViewById(R.id.et_search_part);
        ptr = activity.findViewById(R.id.recyclerview);
        // Rows and adapter counts are read from the inner RecyclerView, while drags and
        // isRefreshing go to the wrapper.
        list = ptr.getRefreshableView();
        // the field's first text event (its text when watched) passes the 300 ms debounce
        Thread.sleep(400);
        // The sleep only lets real time pass; idle() then runs the main-looper tasks that became
        // due, so setUp returns with that event handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingListsMatchingPartsThatOpenTheirDetailAndEmptyTextClears() {
        search.setText("drum");
        // waitUntil polls because the server reply arrives later; three rows whose first and last
        // both read "Drum unit" mark the matches as bound.
        AppTest.waitUntil("matching parts", () -> list.getChildCount() == 3 && name(0).equals("Drum unit"));
        assertEquals("Drum unit", name(2));
        // Tapping the middle row starts the detail screen with that part's id, 10 in the stub
        // data.
        Touch.tap(list.getChildAt(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(10, detail.getIntExtra("extra_part_id", 0));

        // Emptying the text leaves one row without the part-name view, so no part rows remain.
        search.setText("");
        AppTest.waitUntil("cleared list", () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_search_part_name) == null);
        // with no text and no parts, a pull either way has nothing to load and ends at once
        Touch.drag(ptr, 400);
        assertFalse(ptr.isRefreshing());
        pullUp();
        assertFalse(ptr.isRefreshing());

        // The spaces are kept: the IME search action passes the text unchanged to the goods list.
        search.setText(" Drum ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(" Drum ", goods.getStringExtra("extra_search_str"));
        activity.findViewById(R.id.tv_search_part_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullUpLoadsPagesAfterTheLastSeqUntilAnEmptyPageStopsItAndPullDownStartsOver() {
        // "r" matches 14 parts, so pages arrive as 5, 5 and 4 (counts 5, 10, 14); each wait needs
        // both the count and the refresh to have ended.
        search.setText("r");
        AppTest.waitUntil("first page", () -> list.getAdapter().getItemCount() == 5);
        pullUp();
        AppTest.waitUntil("second page", () -> list.getAdapter().getItemCount() == 10 && !ptr.isRefreshing());
        pullUp();
        AppTest.waitUntil("last page", () -> list.getAdapter().getItemCount() == 14 && !ptr.isRefreshing());
        assertEquals("Drum unit", name(list.getChildCount() - 1));
        // a short last page keeps pulling up on; the empty page after it turns it off
        pullUp();
        // The refresh starts at once on the drag, before any reply.
        assertTrue(ptr.isRefreshing());
        AppTest.waitUntil("empty page", () -> !ptr.isRefreshing());
        assertEquals(14, list.getAdapter().getItemCount());
        pullUp();
        assertFalse(ptr.isRefreshing());

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        Touch.drag(ptr, 400);
        // A pull down reloads from the first page, replacing rather than appending, so the count
        // falls back to 5; the next pull-up refreshing again shows the empty-page stop was reset.
        AppTest.waitUntil("first page again", () -> list.getAdapter().getItemCount() == 5 && !ptr.isRefreshing());
        pullUp();
        assertTrue(ptr.isRefreshing());
        AppTest.waitUntil("second page again", () -> list.getAdapter().getItemCount() == 10 && !ptr.isRefreshing());
    }

    /** Scrolls to the end of the list and drags up from there. */
    private void pullUp() {
        // Scrolling and idling lay the list out at its last row, so the upward drag starts from
        // the end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Touch.drag(ptr, -400);
    }

    /**
     * row is a child index among laid-out views, not an adapter position.
     */
    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_search_part_name)).getText().toString();
    }
}
