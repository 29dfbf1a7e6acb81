/*
 * Click handler for the blue action button of an order row. It holds the adapter and that row's
 * order, and on click passes them to OrderListAdapter.onActionClick, which picks the action from
 * the adapter's status.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.view.View;

import com.eldaren.prints.partsmall.module.user.order.model.OrderListItem;

final class OrderActionClickListener implements View.OnClickListener {

    private final OrderListAdapter adapter;
    private final OrderListItem item;

    private OrderActionClickListener(OrderListAdapter adapter,
                                     OrderListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public static View.OnClickListener create(OrderListAdapter adapter,
                                              OrderListItem item) {
        return new OrderActionClickListener(adapter, item);
    }

    @Override
    public void onClick(View v) {
        adapter.onActionClick(item, v);
    }
}
