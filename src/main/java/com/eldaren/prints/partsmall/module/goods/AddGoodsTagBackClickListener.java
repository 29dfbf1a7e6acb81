/*
 * A one-method bridge from View.OnClickListener to the activity; it has no state beyond the
 * activity it was made for.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Sends back-button clicks to AddGoodsTagActivity.onBackClick. Instances come from create().
 */
final class AddGoodsTagBackClickListener implements View.OnClickListener {
  /**
   * Held strongly, so the activity stays reachable while a view keeps this listener.
   */
  private final AddGoodsTagActivity activity;

  private AddGoodsTagBackClickListener(AddGoodsTagActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(AddGoodsTagActivity activity) {
    return new AddGoodsTagBackClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onBackClick(view);
  }
}
