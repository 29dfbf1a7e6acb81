/*
 * Forwards a tag's delete-icon click to DeviceTagAdapter.onDeleteClick, together with the device
 * captured when the row was bound, so the adapter knows which device was tapped.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;

import com.eldaren.prints.partsmall.entity.goods.Device;

final class DeviceDeleteClickListener implements View.OnClickListener {

    private final DeviceTagAdapter adapter;
    private final Device device;

    private DeviceDeleteClickListener(DeviceTagAdapter adapter, Device device) {
        this.adapter = adapter;
        this.device = device;
    }

    public static View.OnClickListener create(DeviceTagAdapter adapter, Device device) {
        return new DeviceDeleteClickListener(adapter, device);
    }

    @Override
    public void onClick(View v) {
        adapter.onDeleteClick(device, v);
    }

}
