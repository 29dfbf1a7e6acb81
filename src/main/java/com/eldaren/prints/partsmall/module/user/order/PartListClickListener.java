/*
 * Attaches one part entry to a click and hands it, with the clicked view, to the order screen's
 * part-item handler.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;

import com.eldaren.prints.partsmall.module.user.order.model.OrderInfo;

/**
 * Forwards clicks to {@code OrderInfoActivity.onPartItemClicked} with the bound part.
 */
final class PartListClickListener implements View.OnClickListener {

    private final OrderInfoActivity activity;
    private final OrderInfo.PartListBean bean;

    private PartListClickListener(OrderInfoActivity orderInfoActivity, OrderInfo.PartListBean partListBean) {
        activity = orderInfoActivity;
        bean = partListBean;
    }

    /**
     * A new listener per call keeps each list row bound to its own part entry.
     */
    public static View.OnClickListener create(OrderInfoActivity orderInfoActivity, OrderInfo.PartListBean partListBean) {
        return new PartListClickListener(orderInfoActivity, partListBean);
    }

    @Override
    public void onClick(View v) {
        // The entry is the one captured at creation time.
        activity.onPartItemClicked(bean, v);
    }
}
