/*
 * Shows chosen devices as tags, each with a delete icon. Each bind wires the icon to a
 * DeviceDeleteClickListener, which calls back onDeleteClick, and that passes only the device id to
 * the registered OnDeleteListener. The adapter does not remove the item itself, so the list
 * changes only if the listener updates it.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.Device;

import java.util.List;

public class DeviceTagAdapter extends BaseQuickAdapter {

    private OnDeleteListener listener = null;

    public DeviceTagAdapter(List<Device> list) {
        super(R.layout.item_add_goods_tag, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertDevice(helper, (Device) item);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, null, false);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    protected void convertDevice(BaseViewHolder helper, Device entry) {
        helper.setText(R.id.tv_goods_scope_tag, entry.getName());
        helper.getView(R.id.iv_delete).setOnClickListener(DeviceDeleteClickListener.create(this, entry));
    }

    void onDeleteClick(Device entry, View view) {
        // Without a registered listener the tap is dropped.
        if (listener != null) {
            listener.onDelete(entry.getId());
        }
    }

    public interface OnDeleteListener {

        public void onDelete(int deviceId);
    }

}
