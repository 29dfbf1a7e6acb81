/*
 * Puts GoodsListActivity behind View.OnClickListener, holding that activity strongly.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to GoodsListActivity.onBackClick.
 */
final class GoodsListBackClickListener implements View.OnClickListener {
  private final GoodsListActivity activity;

  private GoodsListBackClickListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  /**
   * Each call builds a new listener for the given activity.
   */
  public static View.OnClickListener create(GoodsListActivity activity) {
    return new GoodsListBackClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onBackClick(view);
  }
}
