/*
 * Attaches one part entry to a click and routes it, with the clicked view, to the order screen's
 * part-detail handler.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;

import com.eldaren.prints.partsmall.module.user.order.model.OrderInfo;

/**
 * Forwards clicks to {@code OrderInfoActivity.onPartClicked} with the bound part.
 */
final class PartListDetailClickListener implements View.OnClickListener {

    private final OrderInfoActivity activity;
    private final OrderInfo.PartListBean bean;

    private PartListDetailClickListener(OrderInfoActivity orderInfoActivity, OrderInfo.PartListBean partListBean) {
        activity = orderInfoActivity;
        bean = partListBean;
    }

    /**
     * A new listener per call keeps each row tied to its own part entry.
     */
    public static View.OnClickListener create(OrderInfoActivity orderInfoActivity, OrderInfo.PartListBean partListBean) {
        return new PartListDetailClickListener(orderInfoActivity, partListBean);
    }

    @Override
    public void onClick(View v) {
        // Uses the same entry type as the part-item listener but calls a different activity
        // method.
        activity.onPartClicked(bean, v);
    }
}
