/*
 * Adapts the stock checkbox callback to GoodsListActivity and holds only that activity.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.widget.CompoundButton;

/**
 * Forwards check changes to GoodsListActivity.onStockCheckedChanged with the same button and
 * state.
 */
final class GoodsListStockCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final GoodsListActivity activity;

  private GoodsListStockCheckedListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(GoodsListActivity activity) {
    return new GoodsListStockCheckedListener(activity);
  }

  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // Also runs for setChecked in code, not only for touches.
    activity.onStockCheckedChanged(button, isChecked);
  }
}
