/*
 * Click handler for the whole order row. It keeps the adapter and the order bound to that row, and
 * on click calls OrderListAdapter.openOrderDetail to open the detail screen for that order number.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.view.View;

import com.eldaren.prints.partsmall.module.user.order.model.OrderListItem;

final class OrderDetailClickListener implements View.OnClickListener {

    private final OrderListAdapter adapter;
    private final OrderListItem item;

    private OrderDetailClickListener(OrderListAdapter adapter,
                                     OrderListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public static View.OnClickListener create(OrderListAdapter adapter,
                                              OrderListItem item) {
        return new OrderDetailClickListener(adapter, item);
    }

    @Override
    public void onClick(View v) {
        adapter.openOrderDetail(item, v);
    }
}
