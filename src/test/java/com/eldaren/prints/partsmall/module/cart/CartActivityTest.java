package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.eldaren.okhttp.HttpClientManager;
import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.cart.Cart;
import com.eldaren.prints.partsmall.entity.cart.CartSeller;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;
import com.eldaren.prints.partsmall.widget.UpDownNumView;
import com.eldaren.prints.partsmall.module.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import partsserver.CartState;

import static com.eldaren.prints.partsmall.module.cart.CartFixture.click;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.goodsRow;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.plain;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.sellerCard;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.shown;
import static com.eldaren.prints.partsmall.module.cart.CartFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CartActivityTest {

    /** Seller 1: Fuser assembly 2 x 245.00, Print head 1 x 158.00; seller 2: Drum unit 3 x 56.00; invalid: part 15. */
    private static void fillCart(String owner) {
        CartFixture.addToCart(1, 2);
        CartFixture.addToCart(4, 1);
        CartFixture.addToCart(14, 3);
        // part 15 went off sale after it was put in the cart
        CartState.of(CartFixture.store()).add(owner, 15, 1);
    }

    private static CartActivity openCart() {
        // MineFragment's vg_shop_cart opens the cart without extras
        CartActivity activity = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        CartFixture.settle();
        return activity;
    }

    @Test
    public void cartShowsSellersWithInvalidGoodsUnderTheirHeaderAndTheEmptyAndOfflineStates() throws Exception {
        String owner = CartFixture.guest("cart-c1");
        CartActivity empty = openCart();
        assertTrue(empty.findViewById(R.id.rl_cart_empty).isShown());
        click(empty.findViewById(R.id.btn_go_to_main));
        assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        fillCart(owner);
        Field field = HttpClientManager.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        OkHttpClient online = (OkHttpClient) field.get(HttpClientManager.getInstance());
        CartActivity activity;
        try {
            field.set(HttpClientManager.getInstance(), online.newBuilder()
                    .addInterceptor(chain -> {
                        throw new ConnectException("network is down");
                    }).build());
            activity = openCart();
            assertTrue(activity.findViewById(R.id.rl_cart_off_net).isShown());
        } finally {
            field.set(HttpClientManager.getInstance(), online);
        }
        click(activity.findViewById(R.id.btn_refresh));
        CartFixture.settle();
        assertTrue(activity.findViewById(R.id.ll_cart).isShown());

        View list = activity.findViewById(R.id.ptr_available);
        List<String> sellers = new ArrayList<>();
        for (View v : shown(list, R.id.tv_store_name)) {
            sellers.add(text(v));
        }
        assertEquals(Arrays.asList("North Parts Store", "East Parts Store", "South Parts Store"), sellers);
        View fuser = goodsRow(list, "Fuser assembly");
        assertEquals("¥245.00", text(fuser.findViewById(R.id.tv_price)));
        assertEquals("x2", text(fuser.findViewById(R.id.tv_num)));
        assertFalse(fuser.findViewById(R.id.tv_invalid).isShown());
        // the invalid goods: under the header, marked, and not selectable in book mode
        View invalid = goodsRow(list, "Fuser film sleeve");
        assertTrue(invalid.findViewById(R.id.tv_invalid).isShown());
        assertFalse(invalid.findViewById(R.id.cb_goods).isShown());
        int header = CartFixture.all(list).indexOf(findText(list, activity.getString(R.string.text_cart_invalid_tip)));
        assertTrue(header > 0 && header < CartFixture.all(list).indexOf(invalid));
        assertTrue(header > CartFixture.all(list).indexOf(goodsRow(list, "Drum unit")));
        // every valid goods starts selected: 2 x 245 + 158 + 3 x 56
        assertEquals("¥816.00", text(activity.findViewById(R.id.tv_total_price)));
        assertEquals("Checkout(6)", text(activity.findViewById(R.id.btn_cart_book)));
    }

    @Test
    public void selectingGoodsASellerOrAllShowsCountAndTotalThenChecksOutTheSelection() {
        fillCart(CartFixture.guest("cart-c2"));
        CartActivity activity = openCart();
        View list = activity.findViewById(R.id.ptr_available);
        CheckBox all = activity.findViewById(R.id.cb_book_select_all);
        View total = activity.findViewById(R.id.tv_total_price);
        View book = activity.findViewById(R.id.btn_cart_book);
        assertTrue(all.isChecked());

        goodsRow(list, "Print head").findViewById(R.id.cb_goods).performClick();
        assertEquals("¥658.00", text(total));
        assertEquals("Checkout(5)", text(book));
        assertFalse(all.isChecked());
        View north = sellerCard(list, "North Parts Store");
        assertEquals("2 item(s) selected", plain(north.findViewById(R.id.tv_total_select)));
        assertEquals("Subtotal: ¥490.00", plain(north.findViewById(R.id.tv_price)));
        // the card bound again (scrolled out and back) shows the same subtotal (P2)
        RecyclerView rows = ((PullToRefreshRecyclerView) list).getRefreshableView();
        rows.getAdapter().notifyItemChanged(0);
        CartFixture.settle();
        north = sellerCard(list, "North Parts Store");
        assertEquals("2 item(s) selected", plain(north.findViewById(R.id.tv_total_select)));
        assertEquals("Subtotal: ¥490.00", plain(north.findViewById(R.id.tv_price)));

        all.performClick();
        CartFixture.settle();
        assertEquals("¥816.00", text(total));
        assertEquals("Checkout(6)", text(book));
        goodsRow(list, "Print head").findViewById(R.id.cb_goods).performClick();
        // not everything is selected any more, though the invalid goods count for nothing (P1)
        assertFalse(all.isChecked());
        sellerCard(list, "East Parts Store").findViewById(R.id.cb_store).performClick();
        CartFixture.settle();
        assertEquals("¥490.00", text(total));
        assertEquals("Checkout(2)", text(book));
        all.performClick();
        CartFixture.settle();
        assertTrue(all.isChecked());
        all.performClick();
        CartFixture.settle();
        assertEquals("¥0.00", text(total));
        click(book);
        assertEquals(activity.getString(R.string.text_cart_book_empty_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a whole seller and one goods of another go to the order confirmation
        sellerCard(list, "East Parts Store").findViewById(R.id.cb_store).performClick();
        CartFixture.settle();
        goodsRow(list, "Fuser assembly").findViewById(R.id.cb_goods).performClick();
        assertEquals("¥658.00", text(total));
        click(book);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        Cart cart = (Cart) next.getExtras().getSerializable("extra_cart");
        List<String> chosen = new ArrayList<>();
        for (CartSeller seller : cart.getPart_list()) {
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
        View edit = activity.findViewById(R.id.tv_tb_next);
        View delete = activity.findViewById(R.id.btn_cart_delete);
        click(edit);
        CartFixture.settle();
        assertTrue(activity.findViewById(R.id.rl_cart_edit).isShown());
        assertEquals("Done", text(edit));
        assertEquals("Delete(0)", text(delete));
        click(delete);
        assertEquals(activity.getString(R.string.text_cart_delete_empty_toast), ShadowToast.getTextOfLatestToast());

        View fuser = goodsRow(list, "Fuser assembly");
        fuser.findViewById(R.id.cb_goods).performClick();
        ViewGroup stepper = fuser.findViewById(R.id.udnv);
        stepper.getChildAt(2).performClick();
        assertEquals("Delete(3)", text(delete));
        // ticking the seller binds its goods rows again: the edited quantity stays (P3)
        sellerCard(list, "North Parts Store").findViewById(R.id.cb_store).performClick();
        CartFixture.settle();
        assertEquals(3, ((UpDownNumView) goodsRow(list, "Fuser assembly").findViewById(R.id.udnv)).getNum());
        sellerCard(list, "North Parts Store").findViewById(R.id.cb_store).performClick();
        click(edit);
        CartFixture.settle();
        assertEquals(Arrays.asList("1x3", "4x1", "14x3", "15x1"), CartFixture.serverCart(owner));
        assertTrue(activity.findViewById(R.id.rl_cart_book).isShown());
        assertEquals("x3", text(goodsRow(list, "Fuser assembly").findViewById(R.id.tv_num)));

        // invalid goods can be chosen for deleting
        click(edit);
        CartFixture.settle();
        goodsRow(list, "Fuser film sleeve").findViewById(R.id.cb_goods).performClick();
        goodsRow(list, "Drum unit").findViewById(R.id.cb_goods).performClick();
        assertEquals("Delete(4)", text(delete));
        click(delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        CartFixture.settle();
        assertEquals(Arrays.asList("1x3", "4x1"), CartFixture.serverCart(owner));
        List<String> sellers = new ArrayList<>();
        for (View v : shown(list, R.id.tv_store_name)) {
            sellers.add(text(v));
        }
        assertEquals(Arrays.asList("North Parts Store"), sellers);
    }

    private static View findText(View root, String text) {
        for (View v : CartFixture.all(root)) {
            if (v instanceof android.widget.TextView && text(v).equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no text " + text);
    }
}
