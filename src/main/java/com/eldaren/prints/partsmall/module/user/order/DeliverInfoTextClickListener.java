/*
 * Couples one delivery record with a text view so that a click hands both, plus the clicked view,
 * to the order screen's receipt handler. The screen can then act on the record and update that
 * text view.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;
import android.widget.TextView;

import com.eldaren.prints.partsmall.module.user.order.model.OrderInfo;

/**
 * Forwards clicks to {@code OrderInfoActivity.onReceiptClicked} with the bound delivery info and text view.
 */
final class DeliverInfoTextClickListener implements View.OnClickListener {

    private final OrderInfoActivity activity;
    private final OrderInfo.OrderDeliverInfoBean bean;
    private final TextView textView;

    /**
     * The text view may differ from the clicked view, which is why both are kept.
     */
    private DeliverInfoTextClickListener(OrderInfoActivity orderInfoActivity, OrderInfo.OrderDeliverInfoBean orderDeliverInfoBean, TextView textView) {
        activity = orderInfoActivity;
        bean = orderDeliverInfoBean;
        this.textView = textView;
    }

    public static View.OnClickListener create(OrderInfoActivity orderInfoActivity, OrderInfo.OrderDeliverInfoBean orderDeliverInfoBean, TextView textView) {
        return new DeliverInfoTextClickListener(orderInfoActivity, orderDeliverInfoBean, textView);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed last, after the stored record and text view.
        activity.onReceiptClicked(bean, textView, v);
    }
}
