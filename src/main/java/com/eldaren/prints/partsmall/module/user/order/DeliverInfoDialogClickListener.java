/*
 * Carries a delivery record, a text view and a confirmation dialog into a click, so a button
 * inside the dialog can trigger receipt confirmation on the order screen. All four references are
 * fixed when the static factory builds the listener and are passed straight through when a click
 * arrives.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;
import android.widget.TextView;

import com.eldaren.prints.partsmall.module.user.order.model.OrderInfo;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

/**
 * Forwards clicks to {@code OrderInfoActivity.onReceiptConfirmClicked} with the bound delivery info,
 * text view and dialog.
 */
final class DeliverInfoDialogClickListener implements View.OnClickListener {

    private final OrderInfoActivity activity;
    private final OrderInfo.OrderDeliverInfoBean bean;
    private final TextView textView;
    private final ConfirmDialog dialog;

    private DeliverInfoDialogClickListener(OrderInfoActivity orderInfoActivity,
                                           OrderInfo.OrderDeliverInfoBean orderDeliverInfoBean,
                                           TextView textView,
                                           ConfirmDialog confirmDialog) {
        activity = orderInfoActivity;
        bean = orderDeliverInfoBean;
        this.textView = textView;
        dialog = confirmDialog;
    }

    /**
     * The text view and dialog are stored as given and are not checked for null here.
     */
    public static View.OnClickListener create(OrderInfoActivity orderInfoActivity,
                                              OrderInfo.OrderDeliverInfoBean orderDeliverInfoBean,
                                              TextView textView,
                                              ConfirmDialog confirmDialog) {
        return new DeliverInfoDialogClickListener(orderInfoActivity, orderDeliverInfoBean, textView, confirmDialog);
    }

    @Override
    public void onClick(View v) {
        // Calls the activity's confirmReceipt with the record, text view and dialog in that order,
        // then the clicked view. This listener does not dismiss the dialog itself.
        activity.confirmReceipt(bean, textView, dialog, v);
    }
}
