package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to GoodsListActivity.onBackClick.
 */
final class GoodsListRefreshClickListener implements View.OnClickListener {
  private final GoodsListActivity activity;

  private GoodsListRefreshClickListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(GoodsListActivity activity) {
    return new GoodsListRefreshClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onBackClick(view);
  }
}
