/*
 * Ties one delivery record to a click and hands both the record and the clicked view to the order
 * screen's delivery-number handler. It is built only through the static factory.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;

import com.eldaren.prints.partsmall.module.user.order.model.OrderInfo;

/**
 * Forwards clicks to {@code OrderInfoActivity.onDeliverNumClicked} with the bound delivery info.
 */
final class DeliverInfoClickListener implements View.OnClickListener {

    private final OrderInfoActivity activity;
    private final OrderInfo.OrderDeliverInfoBean bean;

    private DeliverInfoClickListener(OrderInfoActivity orderInfoActivity, OrderInfo.OrderDeliverInfoBean orderDeliverInfoBean) {
        activity = orderInfoActivity;
        bean = orderDeliverInfoBean;
    }

    /**
     * Each call makes a new listener, so every row keeps its own record even when rows reuse
     * views.
     */
    public static View.OnClickListener create(OrderInfoActivity orderInfoActivity, OrderInfo.OrderDeliverInfoBean orderDeliverInfoBean) {
        return new DeliverInfoClickListener(orderInfoActivity, orderDeliverInfoBean);
    }

    @Override
    public void onClick(View v) {
        // The record comes from creation time, not from the view's current contents.
        activity.onDeliverNumClicked(bean, v);
    }
}
