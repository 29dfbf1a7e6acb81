/*
 * Lists selectable reason entries as rows of text with a radio button, checking only the row whose
 * position equals selectedIndex. The selection lives in this adapter, not in the buttons, so the
 * caller must report a choice through setSelectedIndex, which redraws every row. The start value
 * of -1 checks no row.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.module.user.order.model.ReasonModel;

import java.util.List;

/**
 * 取消订单适配器
 */
public class ReasonAdapter extends BaseAdapter {

    private Context context;
    private List<ReasonModel> reasons;
    //获取选中的哪一个
    private int selectedIndex = -1;

    public ReasonAdapter(Context context, List<ReasonModel> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    /**
     * Swaps the list without resetting selectedIndex, so the same position stays checked in the
     * new list.
     */
    public void setReasons(List<ReasonModel> reasons) {
        this.reasons = reasons;
        notifyDataSetChanged();
    }

    /**
     * Any index that matches no position, such as -1, leaves every row unchecked.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reasons != null ? reasons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return reasons != null ? reasons.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReasonViewHolder holder;
        if (convertView == null) {
            holder = new ReasonViewHolder();
            convertView = View.inflate(context, R.layout.item_cancel_order, null);
            holder.reasonText = convertView.findViewById(R.id.name_tv);
            holder.selectButton = convertView.findViewById(R.id.select_cb);
            convertView.setTag(holder);
        } else {
            holder = (ReasonViewHolder) convertView.getTag();
        }

        ReasonModel reason = reasons.get(position);
        holder.reasonText.setText(reason.getReason());
        // Both states are set explicitly because a recycled row's radio button may still be
        // checked from another position.
        if (selectedIndex == position) {
            holder.selectButton.setChecked(true);
        } else {
            holder.selectButton.setChecked(false);
        }
        return convertView;
    }

    class ReasonViewHolder {
        TextView reasonText;
        RadioButton selectButton;
    }
}
