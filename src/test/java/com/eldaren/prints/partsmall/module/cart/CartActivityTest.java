/*
 * Exercises the cart page on a tall 2000dp screen, so every row is bound. Two short-screen cases
 * cover rows below the fold that are never bound or that get recycled. Carts are filled through
 * CartFixture's add-to-cart requests against the stub server. Results are checked on screen (rows,
 * bar text, subtotals) and in the cart lines the server stores. The helpers find rows and cards by
 * the name they show and click their checkboxes.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.eldaren.okhttp.HttpClientManager;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.cart.Cart;
import com.eldaren.prints.partsmall.entity.cart.CartSeller;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;
import com.eldaren.prints.partsmall.widget.UpDownNumView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import static com.eldaren.prints.partsmall.module.cart.CartFixture.click;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.fillCart;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.goodsRow;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.openCart;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.plain;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.rows;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.sellerCard;
import static com.eldaren.prints.partsmall.AppTest.settle;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CartActivityTest {

    private static void tick(View list, String goodsName) {
        // Toggles that goods row's checkbox; the bar updates without a settle, as the asserts
        // right after a tick show.
        goodsRow(list, goodsName).findViewById(R.id.cb_goods).performClick();
    }

    private static void tickSeller(View list, String sellerName) {
        sellerCard(list, sellerName).findViewById(R.id.cb_store).performClick();
        // Settling lets the seller's goods rows bind again before the caller reads them.
        settle();
    }

    private static String subtotal(View list, String sellerName) {
        View card = sellerCard(list, sellerName);
        // Joins the card's selected-count text and its subtotal, both passed through plain so
        // spacing doesn't matter.
        return plain(card.findViewById(R.id.tv_total_select)) + " " + plain(card.findViewById(R.id.tv_price));
    }

    /** The book bar: total and checkout button. */
    private static String bar(CartActivity activity) {
        return text(activity.findViewById(R.id.tv_total_price)) + " " + text(activity.findViewById(R.id.btn_cart_book));
    }

    @Test
    public void cartShowsSellersWithInvalidGoodsUnderTheirHeaderAndTheEmptyAndOfflineStates() throws Exception {
        String owner = CartFixture.guest("cart-c1");
        CartActivity empty = openCart();
        // A guest with nothing in the cart sees the empty view.
        assertTrue(empty.findViewById(R.id.rl_cart_empty).isShown());
        click(empty.findViewById(R.id.btn_go_to_main));
        assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        fillCart(owner);
        // The add request refuses the off-sale part 15 with -1; fillCart has already put it in the
        // server's cart directly.
        assertEquals(-1, CartFixture.addToCart(15, 1));
        // The client field is swapped by reflection for one whose interceptor always throws
        // ConnectException, so the cart's load fails as if the network were down.
        Field client = HttpClientManager.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        OkHttpClient online = (OkHttpClient) client.get(HttpClientManager.getInstance());
        CartActivity activity;
        try {
            client.set(HttpClientManager.getInstance(), online.newBuilder().addInterceptor(chain -> {
                throw new ConnectException("network is down");
            }).build());
            activity = openCart();
            assertTrue(activity.findViewById(R.id.rl_cart_off_net).isShown());
        } finally {
            // Restored in finally, so the refresh below and later tests use the working client
            // even when an assert fails.
            client.set(HttpClientManager.getInstance(), online);
        }
        // Refresh reloads the cart with the restored client.
        click(activity.findViewById(R.id.btn_refresh));
        settle();
        View list = activity.findViewById(R.id.ptr_available);
        // Valid sellers come first; the invalid-goods header and the seller of the off-sale part
        // follow them.
        assertEquals("North Parts Store, Fuser assembly, Print head, East Parts Store, Drum unit, "
                + "Invalid goods, South Parts Store, Fuser film sleeve", rows(list));
        View fuser = goodsRow(list, "Fuser assembly");
        // Part 1 was added twice, so it shows quantity 2.
        assertEquals("¥245.00 x2", text(fuser.findViewById(R.id.tv_price)) + " " + text(fuser.findViewById(R.id.tv_num)));
        // the invalid goods are marked and can't be chosen in book mode
        View invalid = goodsRow(list, "Fuser film sleeve");
        assertTrue(invalid.findViewById(R.id.tv_invalid).isShown());
        assertFalse(invalid.findViewById(R.id.cb_goods).isShown());
        assertFalse(fuser.findViewById(R.id.tv_invalid).isShown());
        // every valid goods starts selected: 2 x 245.00 + 158.00 + 3 x 56.00
        assertEquals("¥816.00 Checkout(6)", bar(activity));
    }

    @Test
    public void selectingGoodsASellerOrAllShowsCountAndTotalThenChecksOutTheSelection() {
        fillCart(CartFixture.guest("cart-c2"));
        CartActivity activity = openCart();
        View list = activity.findViewById(R.id.ptr_available);
        CheckBox all = activity.findViewById(R.id.cb_book_select_all);
        // Every valid goods starts selected, so select-all starts checked.
        assertTrue(all.isChecked());

        tick(list, "Print head");
        // Unticking Print head gives 816 − 158 = 658 over 6 − 1 = 5 items.
        assertEquals("¥658.00 Checkout(5)", bar(activity));
        assertFalse(all.isChecked());
        // North keeps only the fuser pair: 2 items, 2 × 245.00 = 490.00.
        assertEquals("2 item(s) selected Subtotal: ¥490.00", subtotal(list, "North Parts Store"));
        // the card bound again (scrolled out and back) shows the same subtotal
        ((PullToRefreshRecyclerView) list).getRefreshableView().getAdapter().notifyItemChanged(0);
        // Position 0 of the adapter is North's card; settling runs its rebind.
        settle();
        assertEquals("2 item(s) selected Subtotal: ¥490.00", subtotal(list, "North Parts Store"));

        all.performClick();
        settle();
        // Select-all brings back every valid goods.
        assertEquals("¥816.00 Checkout(6)", bar(activity));
        tick(list, "Print head");
        // not everything is selected any more, though the invalid goods count for nothing
        assertFalse(all.isChecked());
        tickSeller(list, "East Parts Store");
        // Unselecting East removes 3 × 56.00 = 168 from 658, leaving the fuser pair: 490.00 over 2
        // items.
        assertEquals("¥490.00 Checkout(2)", bar(activity));
        all.performClick();
        settle();
        // Select-all shows checked again once every valid goods is chosen.
        assertTrue(all.isChecked());
        all.performClick();
        settle();
        // A second click clears the whole selection.
        assertEquals("¥0.00 Checkout(0)", bar(activity));
        click(activity.findViewById(R.id.btn_cart_book));
        assertEquals(activity.getString(R.string.text_cart_book_empty_toast), ShadowToast.getTextOfLatestToast());
        // With nothing selected, only the toast appears and no page starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a whole seller and one goods of another go to the order confirmation
        tickSeller(list, "East Parts Store");
        tick(list, "Fuser assembly");
        // East's 168 plus the fuser pair's 490 gives 658 over 3 + 2 = 5 items.
        assertEquals("¥658.00 Checkout(5)", bar(activity));
        click(activity.findViewById(R.id.btn_cart_book));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        List<String> chosen = new ArrayList<>();
        // The chosen goods travel as a serialised Cart under extra_cart, grouped by seller in list
        // order; the unselected Print head is left out.
        for (CartSeller seller : ((Cart) next.getExtras().getSerializable("extra_cart")).getPart_list()) {
            for (Goods goods : seller.getPart_list_info()) {
                chosen.add(seller.getSeller_name() + ": " + goods.getPart_name() + " x" + goods.getNum());
            }
        }
        assertEquals(Arrays.asList("North Parts Store: Fuser assembly x2", "East Parts Store: Drum unit x3"), chosen);
    }

    @Test
    public void editModeChangesQuantitiesAndDeletesGoodsOnTheServer() {
        String owner = CartFixture.login(100301, "13800000301");
        fillCart(owner);
        CartActivity activity = openCart();
        View list = activity.findViewById(R.id.ptr_available);
        // tv_tb_next is the toolbar's edit toggle; it reads Done while edit mode is on.
        View edit = activity.findViewById(R.id.tv_tb_next);
        View delete = activity.findViewById(R.id.btn_cart_delete);
        click(edit);
        settle();
        assertTrue(activity.findViewById(R.id.rl_cart_edit).isShown());
        // Edit mode starts with nothing chosen for deleting.
        assertEquals("Done Delete(0)", text(edit) + " " + text(delete));
        click(delete);
        assertEquals(activity.getString(R.string.text_cart_delete_empty_toast), ShadowToast.getTextOfLatestToast());

        tick(list, "Fuser assembly");
        ((ViewGroup) goodsRow(list, "Fuser assembly").findViewById(R.id.udnv)).getChildAt(2).performClick();
        // Child 2 of the up-down view raised the fuser from 2 to 3. The delete count sums the
        // quantities of ticked goods, so it reads 3.
        assertEquals("Delete(3)", text(delete));
        // ticking the seller binds its goods rows again: the edited quantity stays
        tickSeller(list, "North Parts Store");
        // The row bound again keeps the edited 3, not the server's 2.
        assertEquals(3, ((UpDownNumView) goodsRow(list, "Fuser assembly").findViewById(R.id.udnv)).getNum());
        // Ticking the seller again clears North's choice before edit mode is left.
        tickSeller(list, "North Parts Store");
        click(edit);
        settle();
        // Leaving edit mode saved the new quantity: part 1 now holds 3 on the server, and the
        // other lines are unchanged.
        assertEquals(Arrays.asList("1x3", "4x1", "14x3", "15x1"), CartFixture.serverCart(owner));
        assertTrue(activity.findViewById(R.id.rl_cart_book).isShown());
        assertEquals("x3", text(goodsRow(list, "Fuser assembly").findViewById(R.id.tv_num)));

        // invalid goods can be chosen for deleting
        click(edit);
        settle();
        tick(list, "Fuser film sleeve");
        tick(list, "Drum unit");
        // 1 sleeve + 3 drum units = 4.
        assertEquals("Delete(4)", text(delete));
        click(delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        settle();
        // Only North's lines remain; the drum units and the off-sale sleeve are gone from the
        // server and from the list.
        assertEquals(Arrays.asList("1x3", "4x1"), CartFixture.serverCart(owner));
        assertEquals("North Parts Store, Fuser assembly, Print head", rows(list));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void aCartTallerThanTheScreenSavesAnEditedQuantity() {
        String owner = CartFixture.login(100302, "13800000302");
        fillCart(owner);
        CartActivity activity = openCart();
        View list = activity.findViewById(R.id.ptr_available);
        View edit = activity.findViewById(R.id.tv_tb_next);
        click(edit);
        settle();
        // the goods below the screen are not bound in edit mode
        assertEquals("North Parts Store, Fuser assembly, Print head", rows(list));
        ((ViewGroup) goodsRow(list, "Fuser assembly").findViewById(R.id.udnv)).getChildAt(2).performClick();
        // Done is pressed while the Drum unit row and the invalid row were never bound in edit
        // mode.
        click(edit);
        settle();
        assertTrue(activity.findViewById(R.id.rl_cart_book).isShown());
        // Their server lines survive unchanged, next to the saved fuser quantity of 3.
        assertEquals(Arrays.asList("1x3", "4x1", "14x3", "15x1"), CartFixture.serverCart(owner));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void aCardBoundAgainForAnotherSellerLeavesTheFirstSellersChoiceAlone() {
        String owner = CartFixture.guest("cart-c5");
        fillCart(owner);
        // Each extra part is on sale, so ret is 0. Parts 10 and 13 belong to North, as the delete
        // below shows.
        for (int part : new int[] {10, 13, 5, 8, 9, 12}) {
            assertEquals(0, CartFixture.addToCart(part, 1));
        }
        CartActivity activity = openCart();
        View list = activity.findViewById(R.id.ptr_available);
        click(activity.findViewById(R.id.tv_tb_next));
        settle();
        // In edit mode this selects all of North's goods: the fuser at 2, the print head at 1, and
        // parts 10 and 13 at 1 each.
        tickSeller(list, "North Parts Store");
        // scrolled to the end and back, the invalid seller's card comes back for North's
        RecyclerView rv = ((PullToRefreshRecyclerView) list).getRefreshableView();
        // Thirty 100-pixel steps down and then thirty up take the list to its end and back,
        // recycling the cards on the way.
        for (int dy : new int[] {100, -100}) {
            for (int i = 0; i < 30; i++) {
                rv.scrollBy(0, dy);
                settle();
            }
        }
        // North's choice survived the recycling: 2 + 1 + 1 + 1 = 5.
        assertEquals("Delete(5)", text(activity.findViewById(R.id.btn_cart_delete)));
        click(activity.findViewById(R.id.btn_cart_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        settle();
        // Parts 1, 4, 10 and 13 are gone, and every other seller's line is untouched.
        assertEquals(Arrays.asList("14x3", "15x1", "5x1", "8x1", "9x1", "12x1"), CartFixture.serverCart(owner));
    }
}
