/*
 * Passes each pull-to-refresh event, with the view that was pulled, straight to the fragment's
 * onRefresh. create returns it as the library's OnRefreshListener type.
 */
package com.eldaren.prints.partsmall.module.home;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class MainRefreshListener implements PullToRefreshBase.OnRefreshListener {
  private final MainFragment fragment;

  private MainRefreshListener(MainFragment fragment) {
    this.fragment = fragment;
  }

  public static PullToRefreshBase.OnRefreshListener create(MainFragment fragment) {
    return new MainRefreshListener(fragment);
  }

  @Override public void onRefresh(PullToRefreshBase refreshView) {
    fragment.onRefresh(refreshView);
  }
}
