/*
 * Adapter callback that passes the AddressInfo the user picks in the list to
 * OrderAddressChooseActivity.returnSelectedAddress. It holds only the activity and is built
 * through create because the constructor is private.
 */
package com.eldaren.prints.partsmall.module.cart;

import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.module.cart.list.AddressAdapter;

/**
 * 地址选择
 */
final class OrderAddressSelectListener implements AddressAdapter.OnAddressSelectListener {
    private final OrderAddressChooseActivity activity;

    private OrderAddressSelectListener(OrderAddressChooseActivity activityArg) {
        this.activity = activityArg;
    }

    public static AddressAdapter.OnAddressSelectListener create(OrderAddressChooseActivity activityArg) {
        return new OrderAddressSelectListener(activityArg);
    }

    @Override
    public void onAddressSelect(AddressInfo address) {
        activity.returnSelectedAddress(address);
    }
}
