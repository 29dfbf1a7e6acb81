package com.eldaren.prints.partsmall.module.cart;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新
 */
final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {

    /**
     * Forwards pull-to-refresh to CartActivity.onPullRefresh with the refreshing view, and
     * holds the activity for as long as this listener lives.
     */
    private final CartActivity activity;

    private PullRefreshListener(CartActivity activityArg) {
        activity = activityArg;
    }

    public static PullToRefreshBase.OnRefreshListener create(CartActivity activityArg) {
        return new PullRefreshListener(activityArg);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        activity.onPullRefresh(refreshView);
    }

}
