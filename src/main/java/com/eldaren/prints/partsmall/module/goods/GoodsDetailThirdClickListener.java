package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to GoodsDetailActivity.onCartClick.
 */
final class GoodsDetailThirdClickListener implements View.OnClickListener {
  private final GoodsDetailActivity activity;

  private GoodsDetailThirdClickListener(GoodsDetailActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(GoodsDetailActivity activity) {
    return new GoodsDetailThirdClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onCartClick(view);
  }
}
