/*
 * Puts GoodsDetailActivity behind View.OnClickListener, holding that activity strongly.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to GoodsDetailActivity.onMessageClick.
 */
final class GoodsDetailMessageClickListener implements View.OnClickListener {
  private final GoodsDetailActivity activity;

  private GoodsDetailMessageClickListener(GoodsDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * Each call builds a new listener bound to the given activity.
   */
  public static View.OnClickListener create(GoodsDetailActivity activity) {
    return new GoodsDetailMessageClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onMessageClick(view);
  }
}
