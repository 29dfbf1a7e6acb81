/*
 * Puts GoodsDetailActivity behind View.OnClickListener, holding that activity strongly.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to GoodsDetailActivity.onBackClick.
 */
final class GoodsDetailBackClickListener implements View.OnClickListener {
  private final GoodsDetailActivity activity;

  private GoodsDetailBackClickListener(GoodsDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * Each call builds a new listener bound to the given activity.
   */
  public static View.OnClickListener create(GoodsDetailActivity activity) {
    return new GoodsDetailBackClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onBackClick(view);
  }
}
