package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Sends back-button clicks to AddGoodsTagActivity.onBackClick. Instances come from create().
 */
final class AddGoodsTagClickListener implements View.OnClickListener {
  private final AddGoodsTagActivity activity;

  private AddGoodsTagClickListener(AddGoodsTagActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(AddGoodsTagActivity activity) {
    return new AddGoodsTagClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onBackClick(view);
  }
}
