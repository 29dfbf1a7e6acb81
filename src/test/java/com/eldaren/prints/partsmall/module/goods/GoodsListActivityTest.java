/*
 * Drives GoodsListActivity under Robolectric against the stub parts server and checks what each
 * way of opening the list loads, and how paging, sorting, searching and the filter screens change
 * it. Every action goes through a helper that ends in settle, which polls until no pull is
 * refreshing and the latest dialog is closed, so rows are read only after a reply has been bound.
 * Rows are read by binding a fresh view holder for each adapter position, so off-screen rows count
 * too. Filter screens are built from the intent the list recorded, and their results come back to
 * the list after the same parcel round trip.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterCode;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.home.SearchPartActivity;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import partsserver.Reply;
import partsserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner simulates the activities, the main looper and the touch events here on
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsListActivityTest {

    @Before
    public void setUp() {
        // Reaches the shared stub server before any screen sends a request; the returned server is
        // not needed here.
        AppTest.server();
        // Every test starts as a guest, so login state left by an earlier test does not carry
        // over.
        AppPreferences.getInstance().setLogin(false);
    }

    /** Opens the list with the intent a caller started and waits for its first page. */
    private static GoodsListActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the first page
        // request has already gone out when settle starts waiting.
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        settle(list);
        return list;
    }

    /** Waits until no reply is pending: the waiting dialog is closed and no pull is refreshing. */
    private static void settle(GoodsListActivity list) {
        // Both conditions must hold at once, because a refresh can end while the dialog is still
        // up, and a dialog can close with no pull in progress; a null latest dialog counts as
        // closed.
        AppTest.waitUntil("the goods list's reply", () -> !ptr(list).isRefreshing()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    private static PullToRefreshRecyclerView ptr(Activity list) {
        return list.findViewById(R.id.ptr_rv_goods_list);
    }

    /** The text of one view in every row the adapter holds, bound by the adapter itself. */
    @SuppressWarnings("unchecked")
    private static List<String> column(Activity list, int viewId) {
        RecyclerView rv = ptr(list).getRefreshableView();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        // Example: after one pull up on the "ER" list the adapter holds six goods, and this loop
        // returns six strings even if fewer rows fit on screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // createViewHolder and bindViewHolder are called directly, so the text is exactly what
            // the adapter's bind code set and does not depend on layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Each row's layout must contain a TextView with viewId; if it does not, findViewById
            // returns null and this line throws.
            texts.add(((TextView) holder.itemView.findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private static List<String> prices(Activity list) {
        return column(list, R.id.tv_price);
    }

    /** Drags the list down from its top (refresh) or up at its end (next page), then waits. */
    private static void pull(GoodsListActivity list, boolean up) {
        drag(list, up);
        settle(list);
    }

    private static void drag(GoodsListActivity list, boolean up) {
        RecyclerView rv = ptr(list).getRefreshableView();
        // A pull up first scrolls to the last position so the drag starts at the list's end; on an
        // empty adapter Math.max keeps the position at 0 instead of -1.
        rv.scrollToPosition(up ? Math.max(rv.getAdapter().getItemCount() - 1, 0) : 0);
        // Idling 100 ms lets the scroll and the layout pass run before the touches arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Example: pulling up starts at y=250 and the moves bring it to 210 and then to -150, an
        // upward travel of 400; pulling down starts at 50 and goes to 90 and then to 450.
        float y = up ? 250 : 50;
        float d = up ? -1 : 1;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A short first MOVE comes before the long one, and UP repeats the last offset so the
        // gesture ends where it stopped.
        float[] moves = {0, 40, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            // All events share down time t and get event times t, t+1, t+2 and t+3; x stays at
            // 100, and they are dispatched straight to the pull-to-refresh widget, not through the
            // activity.
            ptr(list).dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, y + d * moves[i], 0));
        }
    }

    /** Runs the main looper a while longer, for a reply that should not come. */
    private static void linger() {
        // Twenty rounds of idling plus a 15 ms real sleep give a reply still on its way about 300
        // ms to reach the main looper; linger asserts nothing itself, so an extra load shows up in
        // the assertions that follow.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(15);
        }
    }

    /** Taps a view of the list's sort bar and waits for the reload. */
    private static void tap(GoodsListActivity list, int id) {
        // performClick runs the sort bar's listener at once, and settle then waits for the reload
        // it starts.
        list.findViewById(id).performClick();
        settle(list);
    }

    /** A new search typed into the list's own search box. */
    private static void search(GoodsListActivity list, String keyword) {
        EditText box = list.findViewById(R.id.et_search_goods);
        box.setText(keyword);
        // The search starts from the box's editor action, as a keyboard's search key would start
        // it, not from a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(list);
    }

    /** The sort arrow shown now is the one of the given mipmap. */
    private static boolean arrow(Activity list, int id, int mipmap) {
        // Drawables are compared by constant state because getDrawable returns a new object on
        // each call, while drawables loaded from the same resource share one state.
        return ((ImageView) list.findViewById(id)).getBackground().getConstantState()
                == list.getResources().getDrawable(mipmap).getConstantState();
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** The intent as another process gets it: its extras parcelled, not shared. */
    static Intent ipc(Intent intent) {
        // A full write and read of the Intent makes its Serializable and list extras new objects,
        // so the receiver sees only what survives parcelling.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds before reading; without it createFromParcel would start at the end of the
        // written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled once the copy exists, since the copy no longer reads from it.
        parcel.recycle();
        return copy;
    }

    /** Starts the screen the list opened for a result, as the system would. */
    static <T extends Activity> T child(Activity list, Class<T> type) {
        // peek leaves the request in the queue, so giveBack can later take the same request and
        // match the result to it.
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        // A wrong target fails here, by name, before any activity of the expected type is built
        // from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, ipc(intent)).setup().get();
    }

    /** Hands the finished child's result back to the list and waits for the reload. */
    static void giveBack(GoodsListActivity list, Activity child) {
        // Only a finished child's result is one the system would deliver, so a half-done choice
        // cannot be handed back.
        assertTrue(child.isFinishing());
        // get, unlike peek in child, removes the request, so a later opening of a filter screen
        // reads its own intent.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        // The result intent is parcelled as well, so ipc needs it to be non-null; a result without
        // data is delivered through receiveResult directly, as the last model-filter step does.
        shadowOf(list).receiveResult(request, shadowOf(child).getResultCode(), ipc(shadowOf(child).getResultIntent()));
        settle(list);
    }

    /** Waits for a filter screen's options, then taps the row of a list showing the text. */
    static void choose(RecyclerView rv, String text) {
        // The view is looked up again after the wait instead of reused, and the click goes to
        // whichever view find returns as holding the listener.
        AppTest.waitUntil("option " + text, () -> find(rv, text) != null);
        find(rv, text).performClick();
    }

    static View find(RecyclerView rv, String text) {
        // Idling 50 ms on every call lets a pending layout pass add rows, which is what lets
        // waitUntil poll on this method; only laid-out children are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView label = row.findViewById(R.id.tv_filter_text_info);
            // Option rows label with tv_filter_text_info and brand rows with tv_brand_name; a row
            // with neither makes the next line throw.
            label = label != null ? label : row.findViewById(R.id.tv_brand_name);
            if (label.getText().toString().equals(text)) {
                // When the label has no click listener of its own, the click goes to the row's
                // ll_brand instead.
                return label.hasOnClickListeners() ? label : row.findViewById(R.id.ll_brand);
            }
        }
        return null;
    }

    @Test
    public void keywordListFromTheSearchScreenPagesAndReloads() {
        SearchPartActivity search = Robolectric.buildActivity(SearchPartActivity.class).setup().get();
        EditText box = search.findViewById(R.id.et_search_part);
        box.setText("ER");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The list is opened with the exact intent SearchPartActivity started, so its extras come
        // from the search screen and not from the test.
        GoodsListActivity list = open(shadowOf(search).getNextStartedActivity());

        // "er" is in six names; the first page is five of them in part id order
        assertEquals("ER", ((EditText) list.findViewById(R.id.et_search_goods)).getText().toString());
        assertEquals(Arrays.asList("¥245.00", "¥38.00", "¥12.00", "¥198.00", "¥9.00"), prices(list));
        assertEquals(Arrays.asList("North Parts Store", "East Parts Store", "South Parts Store", "South Parts Store",
                "South Parts Store"), column(list, R.id.tv_store_name));
        assertEquals("Sales 130", column(list, R.id.tv_sales).get(0));
        assertEquals("Stock 12", column(list, R.id.tv_stock).get(0));
        // Only the first row's name starts with the object replacement character and a tab; the
        // second row's name is plain text.
        assertEquals("\uFFFC\tFuser assembly", column(list, R.id.tv_goods_name).get(0));
        assertEquals("Fuser film sleeve", column(list, R.id.tv_goods_name).get(1));

        // Example: the first pull up adds the sixth and last match at ¥275.00; the second finds
        // nothing more and the count stays 6; pulling down reloads page one and the count drops
        // back to 5.
        pull(list, true);
        assertEquals("¥275.00", prices(list).get(5));
        assertEquals(6, prices(list).size());
        pull(list, true);
        assertEquals(6, prices(list).size());
        pull(list, false);
        assertEquals(5, prices(list).size());
    }

    /** The list as the app's callers open it, through the Navigator, from some screen. */
    private static GoodsListActivity openBySearch(String keyword) {
        // With a bare Activity as the caller, the intent carries only what Navigator itself puts
        // in it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openGoodsListBySearch(caller, keyword);
        return open(shadowOf(caller).getNextStartedActivity());
    }

    private static GoodsListActivity openByBrand(int brandId, String name) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openGoodsListByBrand(caller, brandId, name);
        return open(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void brandListHoldsTheBrandAndStopsPagingAtAnEmptyPage() {
        GoodsListActivity list = openByBrand(1, "HP");
        // A brand list uses the brand name as its title, shows the model sort and hides the sales
        // sort.
        assertEquals("HP", ((TextView) list.findViewById(R.id.tv_tb_main_title)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_sort_model).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ll_sort_sales).getVisibility());
        // HP's five goods on sale fill the first page
        assertEquals(Arrays.asList("¥245.00", "¥38.00", "¥12.00", "¥158.00", "¥6.00"), prices(list));

        pull(list, true);
        // HP has exactly five goods, so the next page comes back empty and the count stays at 5.
        assertEquals(5, prices(list).size());
        // the page after the last seq was empty: pulling up starts nothing now
        drag(list, true);
        assertFalse(ptr(list).isRefreshing());
        // pulling down reloads and lets paging start again
        pull(list, false);
        assertEquals(5, prices(list).size());
        drag(list, true);
        // After the reload a drag at the end starts a request again.
        assertTrue(ptr(list).isRefreshing());
        // The request that drag started is waited out, so it cannot end during a later test.
        settle(list);
    }

    @Test
    public void sortsCycleAndStockNarrowsAsTheServerOrders() {
        GoodsListActivity list = openBySearch("er");
        tap(list, R.id.ll_sort_price);
        // The first tap sorts by price low to high and selects the ascending arrow.
        assertEquals(Arrays.asList("¥9.00", "¥12.00", "¥38.00", "¥198.00", "¥245.00"), prices(list));
        assertTrue(arrow(list, R.id.iv_sort_price, R.mipmap.icon_sort_arrow_asc_pre));
        tap(list, R.id.ll_sort_price);
        // The second tap sorts high to low; ¥275.00, the sixth and dearest match, now leads, and
        // ¥9.00 drops to the second page.
        assertEquals(Arrays.asList("¥275.00", "¥245.00", "¥198.00", "¥38.00", "¥12.00"), prices(list));
        assertTrue(arrow(list, R.id.iv_sort_price, R.mipmap.icon_sort_arrow_desc_pre));
        pull(list, true);
        // The pull up appends ¥9.00 as the sixth row, so paging keeps the descending order.
        assertEquals("¥9.00", prices(list).get(5));
        // a third tap goes back to low-to-high, not to the default order
        tap(list, R.id.ll_sort_price);
        assertEquals("¥9.00", prices(list).get(0));

        // sales low to high; the price arrow goes back to neutral
        tap(list, R.id.ll_sort_sales);
        assertEquals(Arrays.asList("Sales 33", "Sales 77", "Sales 88", "Sales 130", "Sales 560"), column(list, R.id.tv_sales));
        assertTrue(arrow(list, R.id.iv_sort_price, R.mipmap.icon_sort_arrow_nor));
        // in stock only drops the pickup roller that has none
        tap(list, R.id.ll_sort_stock);
        assertTrue(checked(list, R.id.cb_stock));
        // Sales 88 drops out and Sales 900, sixth before, moves into the first five.
        assertEquals(Arrays.asList("Sales 33", "Sales 77", "Sales 130", "Sales 560", "Sales 900"), column(list, R.id.tv_sales));

        // a new search with "in stock only" on resets the sorts and loads the list once
        search(list, "fuser");
        // linger keeps the looper running after settle, so a second load would land before the
        // prices are read and change them.
        linger();
        // The four fuser goods, all on one page, in the default order.
        assertEquals(Arrays.asList("¥245.00", "¥38.00", "¥198.00", "¥275.00"), prices(list));
        assertFalse(checked(list, R.id.cb_stock));
        assertTrue(arrow(list, R.id.iv_sort_sales, R.mipmap.icon_sort_arrow_nor));

        search(list, "nothing like this");
        // An empty result shows the empty view and hides the list widget entirely.
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, ptr(list).getVisibility());
    }

    @Test
    public void filterChoicesNarrowTheListAndResetClearsThem() {
        GoodsListActivity list = openBySearch("er");
        list.findViewById(R.id.ll_sort_filter).performClick();
        // The filter button starts FilterListActivity for a result, and child builds it from the
        // intent the list sent.
        FilterListActivity filter = child(list, FilterListActivity.class);
        // the options are those of the goods found: four brands, the three regions, two part types
        RecyclerView brands = filter.findViewById(R.id.rv_filter_brand);
        // Once Kyocera is shown the options reply has been bound, so the adapter counts below are
        // final.
        AppTest.waitUntil("brands", () -> find(brands, "Kyocera") != null);
        assertEquals(4, brands.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) filter.findViewById(R.id.rv_filter_deliver)).getAdapter().getItemCount());
        ((CheckBox) filter.findViewById(R.id.cb_filter_deliver)).setChecked(true);
        choose(filter.findViewById(R.id.rv_filter_province), "Guangdong");
        choose(filter.findViewById(R.id.rv_filter_type), "Fuser");
        filter.findViewById(R.id.tv_confirm).performClick();

        GoodsFilterCode code = (GoodsFilterCode) shadowOf(filter).getResultIntent().getSerializableExtra("extra_filter_code_obj");
        // Choosing Guangdong gives one province id and choosing Fuser gives part type 1.
        assertEquals(Arrays.asList(440000), code.getArrProvinceId());
        assertEquals(Arrays.asList(1), code.getArrPartType());
        // An unchosen brand comes back as an empty list, while the region ids come back as null,
        // so the two absent cases differ in form.
        assertTrue(code.getArrBrandId().isEmpty());
        assertNull(code.getArrRegionId());
        giveBack(list, filter);
        // fuser goods sent from Guangdong
        assertEquals(Arrays.asList("¥198.00", "¥275.00"), prices(list));
        // The filter box on the sort bar is checked while a filter is in force.
        assertTrue(checked(list, R.id.cb_sort_filter));

        // the filter screen opens with the choices made; reset clears them before a new choice
        list.findViewById(R.id.ll_sort_filter).performClick();
        FilterListActivity again = child(list, FilterListActivity.class);
        RecyclerView types = again.findViewById(R.id.rv_filter_type);
        AppTest.waitUntil("part types", () -> find(types, "Fuser") != null);
        // A chosen option carries a left compound drawable, so a non-null drawable 0 shows the
        // earlier choice was restored.
        assertTrue(((TextView) find(types, "Fuser")).getCompoundDrawables()[0] != null);
        again.findViewById(R.id.tv_reset).performClick();
        choose(again.findViewById(R.id.rv_filter_brand), "HP");
        again.findViewById(R.id.tv_confirm).performClick();
        code = (GoodsFilterCode) shadowOf(again).getResultIntent().getSerializableExtra("extra_filter_code_obj");
        assertEquals(Arrays.asList(1), code.getArrBrandId());
        // After reset only HP is chosen, so the province and part type lists come back empty.
        assertTrue(code.getArrProvinceId().isEmpty() && code.getArrPartType().isEmpty());
        giveBack(list, again);
        // HP's goods among the "er" matches give three prices.
        assertEquals(Arrays.asList("¥245.00", "¥38.00", "¥12.00"), prices(list));
        assertTrue(checked(list, R.id.cb_sort_filter));
    }

    @Test
    public void modelFilterNarrowsABrandListAndItsFilterKeepsTheBrand() {
        GoodsListActivity list = openByBrand(1, "HP");
        list.findViewById(R.id.ll_sort_model).performClick();
        FilterModelListActivity models = child(list, FilterModelListActivity.class);
        RecyclerView rv = models.findViewById(R.id.rv_model_list);
        choose(rv, "DeskJet 2131");
        // HP's goods fit three models
        assertEquals(3, rv.getAdapter().getItemCount());
        models.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("DeskJet 2131"), shadowOf(models).getResultIntent().getStringArrayListExtra("extra_arr_model"));
        giveBack(list, models);
        // Only DeskJet 2131 is chosen, and it leaves HP's single good at ¥158.00.
        assertEquals(Arrays.asList("¥158.00"), prices(list));
        assertTrue(checked(list, R.id.cb_sort_model));

        // opened again it shows the model chosen; reset and back give an empty choice
        list.findViewById(R.id.ll_sort_model).performClick();
        FilterModelListActivity again = child(list, FilterModelListActivity.class);
        RecyclerView rv2 = again.findViewById(R.id.rv_model_list);
        AppTest.waitUntil("models", () -> find(rv2, "DeskJet 2131") != null);
        assertTrue(((TextView) find(rv2, "DeskJet 2131")).getCompoundDrawables()[0] != null);
        again.findViewById(R.id.tv_reset).performClick();
        again.onBackPressed();
        giveBack(list, again);
        // Reset followed by back returns no models, so all five HP goods come back and the model
        // box is cleared.
        assertEquals(5, prices(list).size());
        assertFalse(checked(list, R.id.cb_sort_model));

        // the filter screen of a brand list hides brands, and the brand stays in force
        list.findViewById(R.id.ll_sort_filter).performClick();
        FilterListActivity filter = child(list, FilterListActivity.class);
        assertEquals(View.GONE, filter.findViewById(R.id.ll_brand).getVisibility());
        choose(filter.findViewById(R.id.rv_filter_type), "Roller");
        // Back on this screen still returns the chosen part type, and the list narrows to HP's two
        // roller goods.
        filter.onBackPressed();
        giveBack(list, filter);
        assertEquals(Arrays.asList("¥12.00", "¥6.00"), prices(list));
        assertTrue(checked(list, R.id.cb_sort_filter));

        // a filter screen that gives OK without data clears the filters, not the brand
        list.findViewById(R.id.ll_sort_filter).performClick();
        // receiveResult is called directly because ipc, and so giveBack, cannot take a null result
        // intent.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle(list);
        // All five HP goods again: the brand from the intent still applies after the filters are
        // cleared.
        assertEquals(Arrays.asList("¥245.00", "¥38.00", "¥12.00", "¥158.00", "¥6.00"), prices(list));
        assertFalse(checked(list, R.id.cb_sort_filter));
    }

    @Test
    public void theFilterScreenShowsTheServersRefusalAndStopsWaiting() {
        GoodsListActivity list = openBySearch("er");
        // The handler for that command is replaced by one that always refuses; the value command
        // returns is kept so the finally block can hand it back and later tests get real options.
        StubServer.Command options = AppTest.server().command(983048, request -> Reply.error(-1, "Filters are not available"));
        try {
            list.findViewById(R.id.ll_sort_filter).performClick();
            // The screen only needs to start; what is checked is the toast and the dialog.
            child(list, FilterListActivity.class);
            AppTest.waitUntil("the refusal", () -> "Filters are not available".equals(ShadowToast.getTextOfLatestToast()));
            // The waiting dialog must close on a refusal as it does on data.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppTest.server().command(983048, options);
        }
    }
}
