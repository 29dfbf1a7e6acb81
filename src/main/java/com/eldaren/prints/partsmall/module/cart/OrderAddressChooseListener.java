/*
 * Adapter callback that hands the AddressInfo of an address row to
 * OrderAddressChooseActivity.openEditAddress when that row asks to be set. The activity is the
 * only state it holds, and create is the only way to build one.
 */
package com.eldaren.prints.partsmall.module.cart;

import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.module.cart.list.AddressAdapter;

/**
 * 地址编辑
 */
final class OrderAddressChooseListener implements AddressAdapter.OnAddressSetListener {
    private final OrderAddressChooseActivity activity;

    private OrderAddressChooseListener(OrderAddressChooseActivity activityArg) {
        this.activity = activityArg;
    }

    public static AddressAdapter.OnAddressSetListener create(OrderAddressChooseActivity activityArg) {
        return new OrderAddressChooseListener(activityArg);
    }

    @Override
    public void onAddressSet(AddressInfo info) {
        activity.openEditAddress(info);
    }
}
