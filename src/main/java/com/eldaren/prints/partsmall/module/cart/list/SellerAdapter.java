/*
 * Builds the cart screen as one row per seller plus tip rows, and each seller row holds a nested
 * GoodsAdapter for its goods. bindSeller fills only TYPE_NORMAL rows. It sets the store checkbox,
 * creates the goods adapter, wires its check and quantity events to onGoodsChecked and
 * onGoodsCountChanged, and computes the seller's starting selected count and price. Those two
 * handlers then adjust the totals stored on the CartSeller step by step, rewrite the row's summary
 * text and pass each change on to the optional outer listeners. Checking the store box cascades to
 * every goods item, and a goods change sets the store box to whether all goods are checked;
 * suppressCheckEvent keeps that sync from cascading back.
 */
package com.eldaren.prints.partsmall.module.cart.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.cart.CartSeller;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.utils.ValidationUtils;

import java.util.List;

public class SellerAdapter extends BaseMultiItemQuickAdapter{
    private Context context;

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int count, long price, boolean isSelected);
    }

    /**
     * Receives each goods check change with that item's quantity and unit price, not the seller's
     * totals.
     */
    private OnSelectionChangeListener selectionListener = null;

    public interface OnCountChangeListener {
        void onCountChanged(int count, long price, boolean isSelected);
    }

    /**
     * Receives each quantity change of a checked item in edit mode, with the difference and the
     * unit price.
     */
    private OnCountChangeListener countListener = null;

    /**
     * Passed to every nested GoodsAdapter, and changed only through refresh.
     */
    private boolean editMode;
    /**
     * One flag for the whole adapter: onGoodsChecked sets it just before changing a store checkbox
     * from code, and onSellerChecked clears it after skipping the cascade that this change would
     * otherwise start.
     */
    private boolean suppressCheckEvent;

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindSeller(holder, (CartSeller) object);
    }

    public SellerAdapter(Context context, List<CartSeller> data, boolean editMode) {
        super(data);
        // view type 1: seller list, view type 2: invalid tip
        addItemType(CartSeller.TYPE_NORMAL, R.layout.item_cart_list);
        addItemType(CartSeller.TYPE_TIP, R.layout.view_cart_invalid_tip);

        this.context = context;
        this.editMode = editMode;
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;

    }

    public void setCountListener(OnCountChangeListener listener) {
        this.countListener = listener;
    }

    protected void bindSeller(BaseViewHolder holder, CartSeller data) {
        // Only TYPE_NORMAL rows are bound, so tip rows show their layout exactly as inflated.
        switch (holder.getItemViewType()) {
            case CartSeller.TYPE_NORMAL:
                CheckBox cbCheck = holder.getView(R.id.cb_store);

                if (data.getViewType() == CartSeller.TYPE_NO_CHECKBOX) {
                    holder.setGone(R.id.rl_cb, false);
                } else {
                    cbCheck.setVisibility(data.isCheckable() ? View.VISIBLE : View.INVISIBLE);
                    cbCheck.setEnabled(data.isCheckable());
                }

                holder.setText(R.id.tv_store_name, data.getSeller_name());
                // A recycled row still holds the listener of the seller it showed before; it is
                // dropped first so that setting this seller's state does not reach that seller.
                cbCheck.setOnCheckedChangeListener(null);
                holder.setChecked(R.id.cb_store, data.isChecked());

                List<Goods> dataList = data.getPart_list_info();
                if (dataList != null && dataList.size() > 0) {
                    RecyclerView rvGoods = holder.getView(R.id.rv_goods);
                    // A new goods adapter is made on every bind, so the listeners registered below
                    // always refer to this seller's list and this holder.
                    GoodsAdapter adapter = new GoodsAdapter(context, dataList, editMode);
                    rvGoods.setAdapter(adapter);

                    holder.setOnCheckedChangeListener(R.id.cb_store, (view, isChecked) -> {
                        onSellerChecked(data, dataList, adapter, view, isChecked);
                    });

                    adapter.setGoodsCheckListener((count, price, isChecked) -> {
                        onGoodsChecked(dataList, data, holder, count, price, isChecked);
                    });

                    adapter.setGoodsNumListener((count, price, isAdd) -> {
                        onGoodsCountChanged(data, holder, count, price, isAdd);
                    });

                    // Totals are counted from zero as num × price over each checked item. For
                    // example, 2 checked at 150 and 1 at 300 give 3 and 600.
                    int countSelect = 0;
                    long priceSelect = 0L;

                    for (Goods goods : dataList) {
                        if (goods.isChecked()) {
                            countSelect += goods.getNum();
                            priceSelect += goods.getNum() * goods.getPrice();
                        }
                    }
                    data.setSelectCount(countSelect);
                    data.setSelectPrice(priceSelect);

                    // Both branches color the count the same way and differ only in the wrapping
                    // string: text_order_selected for sellers without a checkbox,
                    // text_cart_selected for the rest.
                    if (data.getViewType() == CartSeller.TYPE_NO_CHECKBOX) {
                        String tmpCount = "<font color= '#1D75D9'>" + "&nbsp;" + countSelect + "&nbsp;" + "</font>";
                        holder.setText(R.id.tv_total_select, Html.fromHtml(context.getString(R.string.text_order_selected, tmpCount)));
                    } else {
                        String tmpCount = "<font color= '#1D75D9'>" + "&nbsp;" + countSelect + "&nbsp;" + "</font>";
                        holder.setText(R.id.tv_total_select, Html.fromHtml(context.getString(R.string.text_cart_selected, tmpCount)));
                    }

                    // The formatted total is wrapped in a colored span and placed into
                    // text_cart_total_for_shop.
                    String tmpPrice = "<font color= '#FF6900'>" + "&nbsp;" + ValidationUtils.formatMoney(context, priceSelect) + "&nbsp;" + "</font>";
                    holder.setText(R.id.tv_price, Html.fromHtml(context.getString(R.string.text_cart_total_for_shop, tmpPrice)));
                } else {
                    // A recycled row drops the goods and totals of the seller it showed before.
                    ((RecyclerView) holder.getView(R.id.rv_goods)).setAdapter(null);
                    // The store checkbox keeps the null listener set above, so toggling it on a
                    // seller with no goods changes nothing in the data.
                    holder.setText(R.id.tv_total_select, "").setText(R.id.tv_price, "");
                }
                break;
        }
    }

    void onSellerChecked(CartSeller data, List childrenGoods, GoodsAdapter adapter, CompoundButton view, boolean isChecked) {
        // On a user tap, the seller and every goods item take the same state, then setNewData
        // rebinds the goods rows so their boxes show it.
        if (!suppressCheckEvent) {
            data.setChecked(isChecked);
            for (int i = 0; i < childrenGoods.size(); i++) {
                Goods goods = (Goods) childrenGoods.get(i);
                goods.setChecked(isChecked);
            }
            adapter.setNewData(childrenGoods);
        }

        // Cleared on every call, so a set flag skips only the next store event.
        suppressCheckEvent = false;
    }

    void onGoodsChecked(List childrenGoods, CartSeller data, BaseViewHolder holder, int count, long price, boolean isChecked) {
        //check the item below the parent item
        int countChecked = 0;
        // Counts checked goods from the list rather than from the event, since
        // GoodsAdapter.onGoodsChecked has already written the new flag to the item.
        for (int i = 0; i < childrenGoods.size(); i++) {
            Goods goods = (Goods) childrenGoods.get(i);
            countChecked = goods.isChecked() ? ++countChecked : countChecked;
        }

        boolean isParentChecked = data.isChecked();
        // Example: with three goods and the store checked, unchecking one leaves 2 of 3, so the
        // store is set unchecked; without suppressCheckEvent, the store event this causes would
        // uncheck the other two goods as well.
        boolean isAllSelected = (countChecked == childrenGoods.size());

        // the parent item is checked only if all its items are checked
        if (isAllSelected != isParentChecked) {
            data.setChecked(isAllSelected);

            suppressCheckEvent = true;
            holder.setChecked(R.id.cb_store, isAllSelected);
        }

        // notify the selection listener
        if (selectionListener != null) {
            // Forwards the single item's quantity and unit price, letting the outer listener keep
            // its own running total.
            selectionListener.onSelectionChanged(count, price, isChecked);
        }

        // update the store's selected count and price
        int countSelect = data.getSelectCount();
        long priceSelect = data.getSelectPrice();
        // Adjusts the totals computed at bind time instead of recounting. Example: selected 3 for
        // 600, checking an item with quantity 2 at 150 gives 5 for 900, and unchecking it restores
        // 3 for 600.
        if (isChecked) {
            countSelect += count;
            priceSelect += (count * price);
        } else {
            countSelect -= count;
            priceSelect -= (count * price);
        }
        data.setSelectCount(countSelect);
        data.setSelectPrice(priceSelect);

        String tmpCount = "<font color= '#1D75D9'>" + "&nbsp;" + countSelect + "&nbsp;" + "</font>";
        holder.setText(R.id.tv_total_select, Html.fromHtml(context.getString(R.string.text_cart_selected, tmpCount)));
        String tmpPrice = "<font color= '#FF6900'>" + "&nbsp;" + ValidationUtils.formatMoney(context, priceSelect) + "&nbsp;" + "</font>";
        holder.setText(R.id.tv_price, Html.fromHtml(context.getString(R.string.text_cart_total_for_shop, tmpPrice)));
    }

    void onGoodsCountChanged(CartSeller data, BaseViewHolder holder, int count, long price, boolean isAdd) {
        // The outer listener gets the raw difference before this seller's totals change.
        if (countListener != null) {
            countListener.onCountChanged(count, price, isAdd);
        }

        // update the store's selected count and price
        int countSelect = data.getSelectCount();
        long priceSelect = data.getSelectPrice();
        // Example: selected 4 for 900, raising a checked item priced 300 by 1 gives 5 for 1200,
        // and lowering it by 2 from there gives 3 for 600.
        if (isAdd) {
            countSelect += count;
            priceSelect += (count * price);
        } else {
            countSelect -= count;
            priceSelect -= (count * price);
        }
        data.setSelectCount(countSelect);
        data.setSelectPrice(priceSelect);

        String tmpCount = "<font color= '#1D75D9'>" + "&nbsp;" + countSelect + "&nbsp;" + "</font>";
        holder.setText(R.id.tv_total_select, Html.fromHtml(context.getString(R.string.text_cart_selected, tmpCount)));
        String tmpPrice = "<font color= '#FF6900'>" + "&nbsp;" + ValidationUtils.formatMoney(context, priceSelect) + "&nbsp;" + "</font>";
        holder.setText(R.id.tv_price, Html.fromHtml(context.getString(R.string.text_cart_total_for_shop, tmpPrice)));
    }

    public List<CartSeller> getSellers() {
        // Returns the adapter's own data list, whose CartSeller and Goods objects carry the
        // checked flags, edited quantities and selected totals changed on this screen.
        return mData;
    }

    public void refresh(List<CartSeller> data, boolean editMode) {
        // The mode is stored before setNewData so that the rebinds create goods adapters in the
        // new mode.
        this.editMode = editMode;
        setNewData(data);
    }
}
