/*
 * Puts GoodsListActivity behind View.OnClickListener, holding that activity strongly.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to GoodsListActivity.onMessageClick.
 */
final class GoodsListMessageClickListener implements View.OnClickListener {
  private final GoodsListActivity activity;

  private GoodsListMessageClickListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  /**
   * Each call builds a new listener bound to the given activity.
   */
  public static View.OnClickListener create(GoodsListActivity activity) {
    return new GoodsListMessageClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onMessageClick(view);
  }
}
