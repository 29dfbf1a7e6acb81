/*
 * Binds one delivery record and the order screen together so that a click on a view can reach the
 * screen's delivery-tracking handler with that record, using the static factory as the only way to
 * build it.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;

import com.eldaren.prints.partsmall.module.user.order.model.OrderInfo;

/**
 * Forwards clicks to {@code OrderInfoActivity.onDeliverTrackClicked} with the bound delivery info.
 */
final class DeliverInfoActionClickListener implements View.OnClickListener {

    private final OrderInfoActivity activity;
    private final OrderInfo.OrderDeliverInfoBean bean;

    private DeliverInfoActionClickListener(OrderInfoActivity orderInfoActivity, OrderInfo.OrderDeliverInfoBean orderDeliverInfoBean) {
        activity = orderInfoActivity;
        bean = orderDeliverInfoBean;
    }

    /**
     * Returns the plain listener type, so callers cannot reach the bound activity or record
     * afterwards.
     */
    public static View.OnClickListener create(OrderInfoActivity orderInfoActivity, OrderInfo.OrderDeliverInfoBean orderDeliverInfoBean) {
        return new DeliverInfoActionClickListener(orderInfoActivity, orderDeliverInfoBean);
    }

    @Override
    public void onClick(View v) {
        // Passes the record captured at creation first, then the clicked view.
        activity.onDeliverTrackClicked(bean, v);
    }
}
