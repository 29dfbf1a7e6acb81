/*
 * Links the nested device tag adapter to its parent by passing each id reported by
 * FilterTagAdapter to DeviceTypeAdapter.selectType.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

final class MachineTypeFilterListener implements FilterTagAdapter.OnFilterSelectedListener {

    private final DeviceTypeAdapter adapter;

    private MachineTypeFilterListener(DeviceTypeAdapter adapter) {
        this.adapter = adapter;
    }

    public static FilterTagAdapter.OnFilterSelectedListener create(DeviceTypeAdapter adapter) {
        return new MachineTypeFilterListener(adapter);
    }

    @Override
    public void onFilterSelected(int id) {
        adapter.selectType(id);
    }
}
