/*
 * Shows a list of AddressInfo rows from item_address_list and reports taps through two optional
 * listeners. convert casts each item and hands it to bindAddress. bindAddress fills in the name,
 * phone and address, picks the chosen or unchosen icon, and wires the set icon and the row body to
 * onSetClick and onSelectClick. Both click paths do nothing until the matching listener is
 * registered.
 */
package com.eldaren.prints.partsmall.module.cart.list;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;

import java.util.List;

public class AddressAdapter extends BaseQuickAdapter {
    public interface OnAddressSetListener {
        void onAddressSet(AddressInfo data);
    }

    /**
     * Stays null until setOnSetListener is called, and while null a tap on the set icon has no
     * effect.
     */
    private OnAddressSetListener onSetListener = null;

    public interface OnAddressSelectListener {
        void onAddressSelect(AddressInfo data);
    }

    private OnAddressSelectListener onSelectListener = null;

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        bindAddress(holder, (AddressInfo) object);
    }

    public AddressAdapter(List data) {
        super(R.layout.item_address_list, data);
    }

    public void setOnSetListener(OnAddressSetListener listener) {
        this.onSetListener = listener;
    }

    public void setOnSelectListener(OnAddressSelectListener listener) {
        this.onSelectListener = listener;
    }

    /**
     * Replaces the whole list through setNewData, so every visible row is rebound from the new
     * items.
     */
    public void setAddresses(List data) {
        setNewData(data);
    }

    @Override
    protected View getItemView(int layoutId, ViewGroup parent) {
        // Inflating with no parent view means the layout_ attributes on the row's root element are
        // not applied.
        return mLayoutInflater.inflate(layoutId, null, false);
    }

    protected void bindAddress(BaseViewHolder holder, AddressInfo data) {
        // Hides the delete icon, as the two divider lines are hidden at the end, since setGone
        // with false makes the view GONE.
        holder.setGone(R.id.iv_delete, false);

        //change the default icon to yes or no
        holder.setImageResource(R.id.iv_choose, data.isChosen() ? R.mipmap.icon_address_choose_yes : R.mipmap.icon_address_choose_no);

        holder.getView(R.id.iv_set).setOnClickListener(view -> {
            onSetClick(data, view);
        });

        holder.getView(R.id.ll_address).setOnClickListener(view -> {
            onSelectClick(data, view);
        });

        holder.setText(R.id.tv_name, data.getName() + " " + data.getPhone());
        holder.setText(R.id.tv_address, data.getAddress());

        holder.setGone(R.id.line_top, false);
        holder.setGone(R.id.line_center, false);
    }

    void onSetClick(AddressInfo data, View view) {
        if (onSetListener != null) {
            onSetListener.onAddressSet(data);
        }
    }

    void onSelectClick(AddressInfo data, View view) {
        if (onSelectListener != null) {
            onSelectListener.onAddressSelect(data);
        }
    }
}
