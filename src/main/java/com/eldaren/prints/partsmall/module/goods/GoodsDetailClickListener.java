package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to GoodsDetailActivity.onBackClick.
 */
final class GoodsDetailClickListener implements View.OnClickListener {
  private final GoodsDetailActivity activity;

  private GoodsDetailClickListener(GoodsDetailActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(GoodsDetailActivity activity) {
    return new GoodsDetailClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onBackClick(view);
  }
}
