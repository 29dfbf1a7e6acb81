/*
 * Renders one seller's goods as cart rows and turns user actions into change events for its owner.
 * bindGoods fills each row from a Goods item and shows either the read-only price and count or, in
 * edit mode, an UpDownNumView stepper. Checking a row stores the flag on the Goods and reports its
 * quantity and unit price through OnGoodsCheckListener. Stepping a checked row's quantity reports
 * the difference through OnGoodsNumListener. Both listeners are optional and are set by the owner
 * after construction, and the Goods objects themselves keep the checked flag and edited quantity
 * between binds.
 */
package com.eldaren.prints.partsmall.module.cart.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.utils.ValidationUtils;
import com.eldaren.prints.partsmall.widget.UpDownNumView;

import java.util.List;

class GoodsAdapter extends BaseQuickAdapter {
    /**
     * Used to format prices, read string resources and start the goods detail screen.
     */
    private Context context;

    interface OnGoodsCheckListener {
        /**
         * count is the row's quantity (the edited one in edit mode) and price is the unit price,
         * so the receiver multiplies them to get the row's amount.
         */
        void onCheckChanged(int count, long price, boolean isChecked);
    }

    private OnGoodsCheckListener goodsCheckListener = null;

    interface OnGoodsNumListener {
        /**
         * dif is never negative, because it is always the larger quantity minus the smaller, and
         * isAdd carries the direction instead.
         */
        void onNumChanged(int dif, long price, boolean isAdd);
    }

    private OnGoodsNumListener goodsNumListener = null;

    /**
     * Fixed at construction; it decides both the row layout and which quantity onGoodsChecked
     * reports.
     */
    private boolean editMode;

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindGoods(holder, (Goods) object);
    }

    GoodsAdapter(Context context, List<Goods> data, boolean editMode) {
        super(R.layout.item_cart_list_goods, data);

        this.context = context;
        this.editMode = editMode;
    }

    void setGoodsCheckListener(OnGoodsCheckListener listener) {
        this.goodsCheckListener = listener;

    }

    void setGoodsNumListener(OnGoodsNumListener listener) {
        this.goodsNumListener = listener;
    }

    protected void bindGoods(BaseViewHolder holder, Goods data) {
        CheckBox cbCheck = holder.getView(R.id.cb_goods);

        holder.getView(R.id.rl_item_goods_list).setOnClickListener(view -> {
            openGoodsDetail(data, view);
        });

        // TYPE_NO_CHECKBOX rows drop the whole checkbox area, while other rows keep its space and
        // only hide and disable the box when the item is not checkable.
        if (data.getViewType() == Goods.TYPE_NO_CHECKBOX) {
            holder.setGone(R.id.rl_cb, false);
        } else {
            cbCheck.setVisibility(data.isCheckable() ? View.VISIBLE : View.INVISIBLE);
            cbCheck.setEnabled(data.isCheckable());
        }

        // The invalid label is visible only for items flagged invalid.
        holder.setGone(R.id.tv_invalid, data.isInvalid());
        // The first bind sets the edit baseline to the stored quantity; later binds keep the
        // quantity edited with udnv.
        if (data.getEditNum() == 0) data.setEditNum(data.getNum());

        holder.setText(R.id.tv_goods_name, data.getPart_name());
        holder.setChecked(R.id.cb_goods, data.isChecked());
        holder.setOnCheckedChangeListener(R.id.cb_goods, (view, isChecked) -> {
            onGoodsChecked(data, view, isChecked);
        });

        ImageView image = holder.getView(R.id.iv_goods);
        ImageLoader.getInstance().loadImageWithTransform(data.getPart_av(), image, R.mipmap.icon_mall_goods_default, R.mipmap.icon_mall_goods_default, 5);

        final UpDownNumView udnv = holder.getView(R.id.udnv);
        // Edit mode swaps the price-and-count block for the stepper and starts the stepper at the
        // edited quantity rather than the stored one.
        if (editMode) {
            holder.setGone(R.id.rv_price_n_num, false);

            holder.setGone(R.id.udnv, true);

            udnv.setNum(data.getEditNum());
            udnv.setOnChangeListener(new UpDownNumView.OnChangeListener() {
                @Override
                public void onNumChanged(int num) {
                    // Only checked items report, so totals that leave out unchecked goods stay
                    // correct, but the baseline is updated either way so the next difference is
                    // measured from this value. Example: baseline 3, stepping to 5 reports dif 2
                    // with isAdd true, then stepping to 4 reports dif 1 with isAdd false.
                    if (data.isChecked() && goodsNumListener != null) {
                        boolean isAdd;
                        int dif;
                        if (num > data.getEditNum()) {
                            isAdd = true;
                            dif = num - data.getEditNum();
                        } else {
                            isAdd = false;
                            dif = data.getEditNum() - num;
                        }
                        goodsNumListener.onNumChanged(dif, data.getPrice(), isAdd);
                    }
                    data.setEditNum(num);
                }

                @Override
                public void onNumEdited(int num) {
                    // A typed quantity is handled like a step, so a jump from 3 to 10 reports a
                    // single difference of 7.
                    if (data.isChecked() && goodsNumListener != null) {
                        boolean isAdd;
                        int dif;
                        if (num > data.getEditNum()) {
                            isAdd = true;
                            dif = num - data.getEditNum();
                        } else {
                            isAdd = false;
                            dif = data.getEditNum() - num;
                        }
                        goodsNumListener.onNumChanged(dif, data.getPrice(), isAdd);
                    }
                    data.setEditNum(num);
                }
            });
        } else {
            holder.setGone(R.id.rv_price_n_num, true);

            holder.setGone(R.id.udnv, false);
            // Outside edit mode the stored quantity and the formatted unit price are shown as
            // plain text.
            holder.setText(R.id.tv_price, ValidationUtils.formatMoney(context, data.getPrice()));
            holder.setText(R.id.tv_num, context.getString(R.string.text_cart_count_format, data.getNum()));
        }
    }

    void openGoodsDetail(Goods data, View view) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        // The detail screen receives the part id and the value 1 under these two extra keys.
        intent.putExtra("extra_part_id", data.getPart_id());
        intent.putExtra("extra_from", 1);
        context.startActivity(intent);
    }

    void onGoodsChecked(Goods data, CompoundButton view, boolean isChecked) {
        // The flag is written to the Goods before the listener runs, because
        // SellerAdapter.onGoodsChecked recounts checked items in the list and must see this row's
        // new state.
        data.setChecked(isChecked);
        if (goodsCheckListener != null) {
            goodsCheckListener.onCheckChanged(editMode ? data.getEditNum() : data.getNum(), data.getPrice(), isChecked);
        }
    }
}
