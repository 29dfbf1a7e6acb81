/*
 * Robolectric tests of the part detail screen, along with helpers the other goods tests import.
 * guest() and login() set AppPreferences to a guest or logged-in state. open() builds the detail
 * from an intent and waits until the part name is bound. text() reads a TextView, and column()
 * binds each adapter row to read one view's text. The tests cover opening the detail from a list
 * row and the fields it shows, taps on the tag list that open its records, the buy count and
 * adding to the cart, the refusal for a part off sale, and opening the banner's pictures full
 * screen.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.Touch;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.cart.CartActivity;
import com.eldaren.prints.partsmall.module.common.ViewImageActivity;
import com.eldaren.prints.partsmall.widget.PrintsAutoPlay;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import partsserver.CartState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    /** The app as a guest on this device. */
    static void guest(String deviceId) {
        // Each test passes its own device id; guest cart lines are kept under
        // CartState.guestOwner(deviceId), so one test's cart stays apart from another's.
        AppTest.server();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setLogin(false);
        prefs.setToken("");
        prefs.setDeviceId(deviceId);
    }

    /** The app logged in as uid, as a login leaves the prefs. */
    static void login(int uid) {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setDeviceId("device-of-" + uid);
        prefs.setLogin(true);
        prefs.setUid(uid);
        // openSession creates a session for uid in the store, and storing its token lets the app's
        // requests go out as that user.
        prefs.setToken(AppTest.server().store().openSession(uid));
    }

    /** The detail as the list's rows open it (extra_part_id only), loaded. */
    static GoodsDetailActivity open(Intent intent) {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                GoodsListActivityTest.ipc(intent)).setup().get();
        // setup() only starts the load; the name view stays empty until the response is bound, and
        // that is what the wait watches.
        AppTest.waitUntil("the detail", () -> text(detail, R.id.goods_name_tv).length() > 0);
        return detail;
    }

    static GoodsDetailActivity open(int partId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        return open(new Intent(caller, GoodsDetailActivity.class).putExtra("extra_part_id", partId));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a list's adapter binds into one view of each of its rows. */
    @SuppressWarnings("unchecked")
    static List<String> column(RecyclerView rv, int viewId) {
        // Every position gets a holder built and bound here, apart from which rows are laid out,
        // so the whole list is read; the unchecked cast is what the SuppressWarnings covers.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each holder is created with its row's own view type, so mixed row layouts each get
            // the matching view.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Fails if the row's layout has no viewId view, or if that view is not a TextView.
            texts.add(((TextView) holder.itemView.findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void detailOpenedFromAListRowShowsThePart() {
        guest("detail-g6");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The detail is reached the way the app gets there, through a brand list, so it opens with
        // the intent a row builds.
        Navigator.openGoodsListByBrand(caller, 1, "HP");
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView rows = ((PullToRefreshRecyclerView) list.findViewById(R.id.ptr_rv_goods_list)).getRefreshableView();
        AppTest.waitUntil("the list", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        GoodsDetailActivity detail = open(shadowOf(list).getNextStartedActivity());

        CharSequence name = ((TextView) detail.findViewById(R.id.goods_name_tv)).getText();
        // The name starts with the object replacement character that the single ImageSpan draws
        // over, followed by a tab and the part name.
        assertEquals("\uFFFC\tFuser assembly", name.toString());
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), ImageSpan.class).length);
        assertEquals("¥245.00", text(detail, R.id.goods_price_tv));
        assertEquals("Stock: 12", text(detail, R.id.stock_tv));
        assertEquals("Sales: 130", text(detail, R.id.sales_tv));
        assertEquals("Beijing", text(detail, R.id.city_tv));
        assertEquals("HP", text(detail, R.id.brand_tv));
        assertEquals("LaserJet P1108, LaserJet M1136", text(detail, R.id.tv_scope));
        assertEquals("Applicable models (2)", text(detail, R.id.scope_tag_tv));
        RecyclerView tags = detail.findViewById(R.id.scope_tag_rv);
        assertEquals(List.of("LaserJet P1108", "LaserJet M1136"), column(tags, R.id.goods_scope_tag_tv));
        // a tap on the tags, scrolled into view, opens the part's tag record, once for each tap
        tags.requestRectangleOnScreen(new Rect(0, 0, tags.getWidth(), tags.getHeight()), true);
        Touch.tap(tags);
        Touch.tap(tags);
        int records = 0;
        // Every started intent is drained and only record screens are counted, so other starts in
        // between leave the count of two untouched.
        for (Intent started; (started = shadowOf(detail).getNextStartedActivity()) != null; ) {
            records += started.getComponent().getClassName().equals(AddGoodsTagRecordActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(2, records);
        assertEquals("Seller: North Parts Store", text(detail, R.id.seller_tv));
        assertEquals("Fits LaserJet P1108, LaserJet M1136", text(detail, R.id.standard_tv));
        // The banner widget's first child is its ViewPager, whose adapter has one page per
        // picture.
        ViewPager banner = (ViewPager) ((ViewGroup) detail.findViewById(R.id.banner_pap)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // a guest may not tag parts
        assertFalse(detail.findViewById(R.id.add_tag_tv).isShown());
        // For a detail not opened from the cart, the cart icon starts the cart screen.
        detail.findViewById(R.id.iv_tb_next_append).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void addToCartSendsTheChosenCountAndASecondAddAddsToIt() {
        guest("detail-g7");
        GoodsDetailActivity detail = open(2);
        assertEquals("Fuser film sleeve", text(detail, R.id.goods_name_tv));
        // buy_num_view holds the minus button, the count field and the plus button as children 0,
        // 1 and 2.
        ViewGroup num = detail.findViewById(R.id.buy_num_view);
        View down = num.getChildAt(0);
        View up = num.getChildAt(2);
        // the count starts at 1 and goes no lower
        assertFalse(down.isEnabled());
        down.performClick();
        assertEquals("1", ((EditText) num.getChildAt(1)).getText().toString());
        // Touch.tap sends touch events instead of performClick, so the plus button's touch
        // handling runs; two taps take the count from 1 to 3.
        Touch.tap(up);
        Touch.tap(up);
        assertEquals("3", ((EditText) num.getChildAt(1)).getText().toString());
        assertTrue(down.isEnabled());

        detail.findViewById(R.id.add_shopping).performClick();
        AppTest.waitUntil("added", () -> "Added to cart".equals(ShadowToast.getTextOfLatestToast()));
        // Guest lines are stored under an owner derived from the device id that guest() set.
        String owner = CartState.guestOwner("detail-g7");
        assertEquals(3, CartState.of(AppTest.server().store()).lines(owner).get(0).num);

        // a typed 0 is not taken: the count stays 3, one less is 2
        ((EditText) num.getChildAt(1)).setText("0");
        down.performClick();
        assertEquals("2", ((EditText) num.getChildAt(1)).getText().toString());
        ShadowToast.reset();
        detail.findViewById(R.id.add_shopping).performClick();
        AppTest.waitUntil("added again", () -> "Added to cart".equals(ShadowToast.getTextOfLatestToast()));
        // The second add merges into the first line, 3 + 2 = 5, instead of adding a new line.
        assertEquals(1, CartState.of(AppTest.server().store()).lines(owner).size());
        assertEquals(5, CartState.of(AppTest.server().store()).lines(owner).get(0).num);

        // goods gone off sale, opened from the cart: the server's refusal is shown, the cart stays as
        // it was, and the cart icon goes back to the cart
        Activity cart = Robolectric.buildActivity(Activity.class).setup().get();
        // extra_from 1 marks this detail as opened from the cart, which changes what the cart icon
        // does below.
        GoodsDetailActivity offSale = open(new Intent(cart, GoodsDetailActivity.class).putExtra("extra_part_id", 15)
                .putExtra("extra_from", 1));
        offSale.findViewById(R.id.add_shopping).performClick();
        AppTest.waitUntil("refused", () -> "This part is no longer on sale".equals(ShadowToast.getTextOfLatestToast()));
        // Still one line: the refused add left the cart as it was.
        assertEquals(1, CartState.of(AppTest.server().store()).lines(owner).size());
        offSale.findViewById(R.id.iv_tb_next_append).performClick();
        // Opened from the cart, the icon finishes the detail with RESULT_OK instead of starting a
        // new cart screen.
        assertTrue(offSale.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offSale).getResultCode());
    }

    @Test
    public void bannerOpensThePicturesFullScreenAtTheTappedOne() {
        guest("detail-g8");
        GoodsDetailActivity detail = open(4);
        ViewPager banner = (ViewPager) ((ViewGroup) detail.findViewById(R.id.banner_pap)).getChildAt(0);
        // Pages appear only once the banner lays them out; two pictures give two children.
        AppTest.waitUntil("banner pages", () -> banner.getChildCount() == 2);
        // A tap on the second page starts the viewer at index 1.
        banner.getChildAt(1).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                GoodsListActivityTest.ipc(intent)).setup().get();

        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // Index 1 of two pictures reads 2/2.
        assertEquals("2/2", text(viewer, R.id.indicator));
        assertEquals("View image", text(viewer, R.id.tv_tb_main_title));
        // the shown page holds the part's second picture, fetched from the picture host
        ImageView photo = (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        AppTest.waitUntil("the picture", () -> photo.getDrawable() instanceof GlideBitmapDrawable);
        pager.setCurrentItem(0);
        // Moving the pager back to index 0 updates the indicator to 1/2.
        assertEquals("1/2", text(viewer, R.id.indicator));
    }
}
