/*
 * Shows the shopping cart as a list of sellers with their goods. In book mode it tallies the units
 * and price of the ticked goods for ordering; in edit mode it deletes goods and saves changed
 * quantities. Every load goes through CartDataLoader, and the reply arrives in onData or onEmpty.
 * onData rebuilds the shared sellers list and, through showState and switchMode, resets every tick
 * and total to the current mode's defaults. updateSelection and updateEditCount move the running
 * totals one step at a time, while select-all rebuilds them from scratch.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.entity.cart.Cart;
import com.eldaren.prints.partsmall.entity.cart.CartSeller;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.cart.list.SellerAdapter;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.utils.TimeUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.utils.ValidationUtils;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CartActivity extends BaseActivity implements DataCallback {
    @BindView(R.id.ptr_available) PullToRefreshRecyclerView mPtrAvailable;
    @BindView(R.id.cb_edit_select_all) CheckBox mCbEditSelectAll;
    @BindView(R.id.btn_cart_delete) Button mBtnCartDelete;
    @BindView(R.id.rl_cart_edit) RelativeLayout mRlCartEdit;
    @BindView(R.id.cb_book_select_all) CheckBox mCbBookSelectAll;
    @BindView(R.id.tv_total) TextView mTvTotal;
    @BindView(R.id.tv_total_price) TextView mTvTotalPrice;
    @BindView(R.id.btn_cart_book) Button mBtnCartBook;
    @BindView(R.id.rl_cart_book) RelativeLayout mRlCartBook;
    @BindView(R.id.btn_go_to_main) Button mBtnGoToMain;
    @BindView(R.id.rl_cart_empty) RelativeLayout mRlCartEmpty;
    @BindView(R.id.btn_refresh) Button mBtnRefresh;
    @BindView(R.id.rl_cart_off_net) RelativeLayout mRlCartOffNet;
    @BindView(R.id.ll_cart) LinearLayout mLlCart;
    // Set when a select-all box is changed from code, so its listener skips one callback
    private boolean suppressCheckCallback;
    @Override protected int getContentViewId() {
        return R.layout.activity_cart;
    }
    /**
     * True while deleting and editing quantities. onData reads it to decide whether invalid goods
     * can be ticked, so it must hold the target mode before loadCart runs.
     */
    private boolean inEditMode;
    /**
     * The one list given to SellerAdapter in initData. onData clears and refills it in place, and
     * the header entry for invalid goods is inserted into it.
     */
    private List<CartSeller> sellers;
    private SellerAdapter sellerAdapter;
    private CartDataLoader cartLoader;

    /**
     * The adapter starts in book mode on an empty list; the first reply fills the list through
     * onData.
     */
    @Override protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        inEditMode = false;
        sellers = new ArrayList<>();
        sellerAdapter = new SellerAdapter(this, sellers, inEditMode);
        cartLoader = new CartDataLoader(this);
        loadCart(true);
    }

    @Override protected void initViews() {
        setMainTitle(R.string.text_cart_title);
        setCommonBack();
        mPtrAvailable.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPtrAvailable.setOnRefreshListener(PullRefreshListener.create(this));
        mPtrAvailable.setAdapter(sellerAdapter);
        sellerAdapter.setCountListener(CartCountListener.create(this));
        sellerAdapter.setSelectionListener(CartSelectListener.create(this));
        mCbBookSelectAll.setOnCheckedChangeListener(CartCheckedListener.create(this));
        mCbEditSelectAll.setOnCheckedChangeListener(CartAllCheckedListener.create(this));
    }

    /**
     * Pull-to-refresh has its own indicator, so this reload skips the waiting dialog.
     */
    void onPullRefresh(PullToRefreshBase refreshView) {
        loadCart(false);
    }

    /**
     * Last value passed to selectAll.
     */
    private boolean selectAllFlag;
    /**
     * Units of the ticked goods, shown on the delete or book button; moved step by step, or
     * rebuilt by switchMode and selectAll.
     */
    private int selectedCount;
    /**
     * Sum of units times unit price for the ticked goods, shown through
     * ValidationUtils.formatMoney in book mode only.
     */
    private long totalPrice;

    /**
     * Adds or removes count units at the given unit price. For example, ticking 3 units at 250
     * raises selectedCount by 3 and totalPrice by 750, and unticking them takes both back.
     * Afterwards the active select-all box is synced with the sellers' ticks.
     */
    void updateSelection(int count, long price, boolean selected) {
        if (selected) {
            selectedCount += count;
            totalPrice += count * price;
        } else {
            selectedCount -= count;
            totalPrice -= count * price;
        }
        if (inEditMode) {
            mBtnCartDelete.setText(getString(R.string.text_cart_btn_delete, selectedCount));
        } else {
            mBtnCartBook.setText(getString(R.string.text_cart_btn_go_to_book, selectedCount));
            mTvTotalPrice.setText(ValidationUtils.formatMoney(CartActivity.this, totalPrice));
        }
        int selectedSellerCount = 0;
        for (CartSeller seller : sellers) {
            // In edit mode the header added for invalid goods is the only entry that is not
            // checkable; it counts as checked, so ticking every seller turns select-all on.
            if (seller.isChecked() || (inEditMode && !seller.isCheckable())) {
                selectedSellerCount++;
            }
        }
        // Edit mode compares against every entry in sellers, including that header. Book mode
        // compares only against checkable entries.
        if (inEditMode) {
            boolean checked = mCbEditSelectAll.isChecked();
            boolean selectAll = selectedSellerCount == sellers.size();
            if (checked != selectAll) {
                // Only set when the state really changes, because setChecked with the same value
                // fires no listener and the flag would then swallow the next real tap.
                suppressCheckCallback = true;
                mCbEditSelectAll.setChecked(selectAll);
            }
        } else {
            boolean checked = mCbBookSelectAll.isChecked();
            int checkableCount = 0;
            for (CartSeller seller : sellers) {
                if (seller.isCheckable()) {
                   checkableCount++;
                }
            }
            boolean selectAll = selectedSellerCount == checkableCount;
            if (checked != selectAll) {
                suppressCheckCallback = true;
                mCbBookSelectAll.setChecked(selectAll);
            }
        }
    }

    /**
     * Edit-mode step that moves only the unit count and the delete label; the price total stays as
     * it is.
     */
    void updateEditCount(int count, long price, boolean selected) {
        if (selected) {
            selectedCount += count;
        } else {
            selectedCount -= count;
        }
        mBtnCartDelete.setText(getString(R.string.text_cart_btn_delete, selectedCount));
    }

    void onBookSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        // A change made from code leaves the selection as is; the flag is cleared either way, so
        // it swallows exactly one callback.
        if (!suppressCheckCallback) {
            selectAll(isChecked);
        }
        suppressCheckCallback = false;
    }

    void onEditSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        if (!suppressCheckCallback) {
            selectAll(isChecked);
        }
        suppressCheckCallback = false;
    }

    @Override protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen; the reply goes through showState and switchMode,
        // which reset the selection to the mode's defaults.
        loadCart(true);
    }

    @OnClick({R.id.btn_cart_delete, R.id.btn_cart_book, R.id.btn_go_to_main, R.id.btn_refresh})
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_go_to_main:
                startActivity(MainActivity.class);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity.
                finishAffinity();
                break;
            case R.id.btn_refresh:
                loadCart(true);
                break;
            case R.id.btn_cart_book:
                // Builds the order from checkable sellers only, so the header and invalid sellers
                // are skipped. A fully ticked seller goes in as it is. A partly ticked one is
                // copied into a new CartSeller that carries only its name and its ticked goods,
                // and one with no ticked goods is left out.
                Cart cart = new Cart();
                List<CartSeller> list = new ArrayList<>();
                for (CartSeller seller : sellers) {
                    if (seller.isCheckable() && seller.isChecked()) {
                        list.add(seller);
                        continue;
                    }
                    if (seller.isCheckable()) {
                        CartSeller partialSeller = new CartSeller();
                        List<Goods> goodsList = new ArrayList<>();
                        if (seller.getPart_list_info() != null && seller.getPart_list_info().size() > 0) {
                            for (Goods goods : seller.getPart_list_info()) {
                                if (goods.isCheckable() && goods.isChecked()) {
                                    goodsList.add(goods);
                                }
                            }
                        }
                        if (goodsList.size() > 0) {
                            partialSeller.setSeller_name(seller.getSeller_name());
                            partialSeller.setPart_list_info(goodsList);
                            list.add(partialSeller);
                        }
                    }
                }
                if (list.size() > 0) {
                    cart.setPart_list(list);
                    Intent intent = new Intent(CartActivity.this, ConfirmOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // ConfirmOrderActivity has to read the cart back under the key extra_cart.
                    bundle.putSerializable("extra_cart", cart);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtils.showResToast(R.string.text_cart_book_empty_toast);
                }
                break;
            case R.id.btn_cart_delete:
                // A ticked seller contributes its whole goods list; otherwise only goods that are
                // both checkable and ticked go in. Entries with no goods list add nothing.
                List<Goods> goodsList = new ArrayList<>();
                for (CartSeller seller : sellers) {
                    List<Goods> sellerGoods = seller.getPart_list_info();
                    if (sellerGoods != null) {
                        if (seller.isChecked()) {
                            goodsList.addAll(sellerGoods);
                        } else {
                            if (sellerGoods.size() > 0) {
                                for (Goods goods : sellerGoods) {
                                    if (goods.isCheckable() && goods.isChecked()) {
                                        goodsList.add(goods);
                                    }
                                }
                            }
                        }

                    }
                }
                if (goodsList.size() > 0) {
                    ConfirmDialog dialog = ConfirmDialog.create(this);
                    // The dialog's confirm listener receives the collected goods and the dialog
                    // itself.
                    dialog.setMessage(R.string.text_cart_dialog_delete_confirm).setConfirmListener(CartDialogClickListener.create(this, goodsList, dialog));
                    dialog.show();
                } else {
                    ToastUtils.showResToast(R.string.text_cart_delete_empty_toast);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the removal and closes the dialog at once, without waiting for the reply. The result
     * must be an Integer: 0 reloads the cart, and any other value shows the server message if
     * there is one.
     */
    void confirmDelete(List goodsList, ConfirmDialog confirmDialog, View v) {
        cartLoader.removeFromCart(goodsList, new SimpleCallback() {
            @Override public void onResult(Object result, String msg, String extra) {
                if (((Integer) result) == 0) {
                    loadCart(true);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(msg);
                    }
                }
            }

            @Override public void onFailure() {

            }
        });
        confirmDialog.dismiss();
    }

    /**
     * A logged-in user sends a null device id and a guest sends the stored one. This activity is
     * passed as the DataCallback for the reply, and both of its handlers close the waiting dialog.
     */
    private void loadCart(boolean isShowDialog) {
        if (isShowDialog) {
            showWaitingDialog(false);
        }
        String deviceId = AppPreferences.getInstance().isLogin() ? null : AppPreferences.getInstance().getDeviceId();
        cartLoader.loadCart(deviceId, CartActivity.this);
    }

    private void updateNextButton() {
        // The title-bar button reads Done in edit mode and Edit in book mode.
        setNextText(inEditMode ? R.string.text_btn_done : R.string.text_btn_edit, CartClickListener.create(this));
    }

    /**
     * Toggles the mode. Totals are zeroed first and the old unit count is kept in editCount.
     * Entering edit mode, or leaving it with no changed quantities, flips the flag and reloads at
     * once. Example: leaving edit mode with 4 units ticked and one quantity changed sends the
     * update, and if it fails selectedCount goes back to 4.
     */
    void onEditClick(View v) {
        final int editCount = selectedCount;
        selectedCount = 0;
        totalPrice = 0L;
        if (inEditMode) {
            // Leaving edit mode: save changed quantities first
            List<CartSeller> sellerList = sellerAdapter.getSellers();
            List<Goods> goodsList = new ArrayList<>();
            for (CartSeller seller : sellerList) {
                if (seller.getPart_list_info() != null && seller.getPart_list_info().size() > 0) {
                    for (Goods goods : seller.getPart_list_info()) {
                        // Only goods whose edit quantity differs from num are sent.
                        if (goods.getNum() != goods.getEditNum()) {
                            goodsList.add(goods);
                        }
                    }
                }
            }
            if (goodsList.size() > 0) {
                cartLoader.updateCounts(goodsList, new SimpleCallback() {
                    @Override public void onResult(Object result, String msg, String extra) {
                        if ((Integer) result == 0) {
                            // The flag flips before loadCart so the reply is handled in the new
                            // mode.
                            inEditMode = !inEditMode;
                            loadCart(true);
                        } else {
                            // Still in edit mode: the goods chosen so far stay counted.
                            selectedCount += editCount;
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showToast(msg);
                            }
                        }
                    }

                    @Override public void onFailure() {
                        // A failed request also keeps edit mode, so the old count comes back here
                        // as on an error result.
                        selectedCount += editCount;
                    }
                });
            } else {
                inEditMode = !inEditMode;
                loadCart(true);
            }
        } else {
            inEditMode = !inEditMode;
            loadCart(true);
        }
    }

    /**
     * Puts every checkable seller and its goods into the mode's default: all ticked in book mode,
     * none in edit mode. Goods of non-checkable sellers are left untouched and not counted. In
     * book mode the totals are summed from scratch; for example, goods of 2 units at 1500 and 1
     * unit at 300 give 3 units and 3300.
     */
    private void switchMode(boolean isEditMode) {
        updateNextButton();
        selectedCount = 0;
        totalPrice = 0L;
        if (sellers != null && sellers.size() > 0) {
            for (CartSeller seller : sellers) {
                if (seller.isCheckable()) {
                    seller.setChecked(!isEditMode);
                }
                if (seller.getPart_list_info() == null || seller.getPart_list_info().size() == 0) {
                    continue;
                }
                for (Goods goods : seller.getPart_list_info()) {
                    if (seller.isCheckable()) {
                        goods.setChecked(!isEditMode);
                    } else {
                        continue;
                    }
                    if (!isEditMode) {
                        selectedCount += goods.getNum();
                        totalPrice += goods.getNum() * goods.getPrice();
                    }
                }
            }
            sellerAdapter.refresh(sellers, isEditMode);
        }
        if (isEditMode) {
            mRlCartEdit.setVisibility(View.VISIBLE);
            mRlCartBook.setVisibility(View.GONE);
            // If the box was in the other state, this setChecked (and the one in book mode below)
            // fires the select-all listener. selectAll then rebuilds the same totals for this mode
            // before the label is set again.
            mCbEditSelectAll.setChecked(false);
            mBtnCartDelete.setText(getString(R.string.text_cart_btn_delete, selectedCount));
        } else {
            mRlCartBook.setVisibility(View.VISIBLE);
            mRlCartEdit.setVisibility(View.GONE);
            mCbBookSelectAll.setChecked(true);
            mBtnCartBook.setText(getString(R.string.text_cart_btn_go_to_book, selectedCount));
            mTvTotalPrice.setText(ValidationUtils.formatMoney(CartActivity.this, totalPrice));
        }
    }

    /**
     * Totals are rebuilt from scratch. In book mode, sellers that are not checkable (invalid ones
     * and the header) and invalid goods keep their state and are not counted. In edit mode every
     * entry is set.
     */
    private void selectAll(boolean selected) {
        selectAllFlag = selected;
        selectedCount = 0;
        totalPrice = 0L;
        for (CartSeller seller : sellers) {
            if (inEditMode || seller.isCheckable()) {
                seller.setChecked(selected);
                // Per-seller subtotals are zeroed whether ticking or clearing.
                seller.setSelectCount(0);
                seller.setSelectPrice(0L);
            }
            if (seller.getPart_list_info() == null || seller.getPart_list_info().size() <= 0) {
                continue;
            }
            for (Goods goods : seller.getPart_list_info()) {
                if (inEditMode || !goods.isInvalid()) {
                    goods.setChecked(selected);
                } else {
                    continue;
                }
                // Example in book mode: ticking all with valid goods of 2 units at 100 and 3 units
                // at 50 gives 5 units and 350; in edit mode invalid goods are counted too.
                if (selected) {
                    selectedCount += goods.getNum();
                    totalPrice += goods.getNum() * goods.getPrice();
                }
            }
        }
        sellerAdapter.refresh(sellers, inEditMode);
        if (inEditMode) {
            mBtnCartDelete.setText(getString(R.string.text_cart_btn_delete, selectedCount));
        } else {
            mBtnCartBook.setText(getString(R.string.text_cart_btn_go_to_book, selectedCount));
            mTvTotalPrice.setText(ValidationUtils.formatMoney(CartActivity.this, totalPrice));
        }
    }

    /**
     * Ends the pull-refresh and the waiting dialog on any reply. With code 0 the list is rebuilt
     * as available sellers, then one header entry, then invalid sellers. Any other code shows the
     * message and the empty view.
     */
    @Override public void onData(Object data, int code, String msg, String more) {
        mPtrAvailable.onRefreshComplete();
        mPtrAvailable.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.text_refresh_time, TimeUtils.getCurrentTime()));
        closeDialog();
        if (code == 0) {
            Cart cart = (Cart) data;
            sellers.clear();
            List<CartSeller> availables = cart.getPart_list();
            if (availables != null && availables.size() > 0) {
                for (CartSeller seller : availables) {
                    seller.setCheckable(true);
                    seller.setInvalid(false);
                    // Each seller in the reply must carry a non-null goods list, since it is
                    // iterated without a check.
                    for (Goods goods : seller.getPart_list_info()) {
                        goods.setCheckable(true);
                        goods.setInvalid(false);
                    }
                }
                sellers.addAll(availables);
            }
            List<CartSeller> invalids = cart.getInvalid_part_list();
            if (invalids != null && invalids.size() > 0) {
                // Header entry that separates the invalid goods from the rest
                CartSeller invalidSeller = new CartSeller();
                invalidSeller.setType(CartSeller.TYPE_TIP);
                invalidSeller.setChecked(false);
                invalidSeller.setCheckable(false);
                sellers.add(invalidSeller);
                for (CartSeller seller : invalids) {
                    // Invalid entries can be ticked only when loaded in edit mode, where they may
                    // be deleted. In book mode, select-all, the default reset and the order all
                    // pass them over.
                    seller.setCheckable(inEditMode);
                    seller.setInvalid(true);
                    for (Goods goods : seller.getPart_list_info()) {
                        goods.setCheckable(inEditMode);
                        goods.setInvalid(true);
                    }
                }
                sellers.addAll(invalids);
            }
            if (sellers == null || sellers.size() <= 0) {
                showState(2);
            } else {
                showState(3);
            }
        } else {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(msg);
            }
            showState(2);
        }
    }

    /**
     * Shows the offline view; the last-updated label is left unchanged.
     */
    @Override public void onEmpty() {
        mPtrAvailable.onRefreshComplete();
        closeDialog();
        showState(1);
    }

    // 1: offline, 2: empty cart, 3: cart list
    private void showState(int state) {
        switch (state) {
            case 1:
                hideNext();
                mLlCart.setVisibility(View.GONE);
                mRlCartEmpty.setVisibility(View.GONE);
                mRlCartOffNet.setVisibility(View.VISIBLE);
                break;
            case 2:
                hideNext();
                mLlCart.setVisibility(View.GONE);
                mRlCartOffNet.setVisibility(View.GONE);
                mRlCartEmpty.setVisibility(View.VISIBLE);
                break;
            case 3:
                mRlCartOffNet.setVisibility(View.GONE);
                mRlCartEmpty.setVisibility(View.GONE);
                mLlCart.setVisibility(View.VISIBLE);
                // Each successful non-empty load ends here, resetting selection and totals to the
                // current mode's defaults.
                switchMode(inEditMode);
                break;
            default:
                break;
        }
    }

    /**
     * After the normal back handling, posts a MessageCounter with value 1 on the default EventBus
     * for its subscribers.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new MessageCounter(1));
    }
}
