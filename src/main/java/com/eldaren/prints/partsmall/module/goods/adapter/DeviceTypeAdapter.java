/*
 * Lists device types, each row holding a nested single-select FilterTagAdapter of that type's
 * devices. A tap on a device goes from FilterTagAdapter to MachineTypeFilterListener to
 * selectType, which records the id and passes it to the OnTypeSelectedListener.
 * getSelectedDeviceId returns the last recorded id, or 0 before any selection.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.DeviceType;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBase;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeAdapter extends BaseQuickAdapter {

    public OnTypeSelectedListener listener = null;
    private Context context;
    private List<DeviceType> types;
    /**
     * Reassigned on every bind, so it refers to the nested adapter of the row bound most recently.
     */
    private FilterTagAdapter adapter;
    private int selectedDeviceId;

    public DeviceTypeAdapter(Context context, List<DeviceType> list) {
        super(R.layout.item_choose_machine_type, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertDeviceType(helper, (DeviceType) item);
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    protected void convertDeviceType(BaseViewHolder helper, DeviceType type) {
        helper.setText(R.id.tv_machine_type, type.getDevice_type_name());
        final RecyclerView rvMachine = helper.getView(R.id.rv_machine_type);
        // The copy gives the nested adapter its own list object, but the device entries are
        // shared, so their selection flags stay on the entries across rebinds.
        adapter = new FilterTagAdapter(context, copyDevices(type.getDevice_list()));
        adapter.setMultiSelect(false);
        rvMachine.setAdapter(adapter);
        adapter.setOnFilterSelectListener(MachineTypeFilterListener.create(this));
    }

    void selectType(int deviceId) {
        // The id is stored only when a listener is registered, so with none the selection is not
        // recorded.
        if (listener != null) {
            selectedDeviceId = deviceId;
            listener.onTypeSelected(deviceId);
        }
    }

    @Override
    public void setNewData(List data) {
        super.setNewData(data);
        types = data;
    }

    public int getSelectedDeviceId() {
        return selectedDeviceId;
    }

    private List<GoodsFilterBase> copyDevices(List<? extends GoodsFilterBase> devices) {
        List<GoodsFilterBase> list = new ArrayList<GoodsFilterBase>();
        list.addAll(devices);
        return list;
    }

    public interface OnTypeSelectedListener {

        public void onTypeSelected(int deviceId);
    }

}
