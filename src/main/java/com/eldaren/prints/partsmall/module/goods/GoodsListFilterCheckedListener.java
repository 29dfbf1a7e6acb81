package com.eldaren.prints.partsmall.module.goods;

import android.widget.CompoundButton;

/**
 * Sends filter checkbox changes to onSortFilterCheckedChanged. This also fires when setChecked is
 * called from code.
 */
final class GoodsListFilterCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final GoodsListActivity activity;

  private GoodsListFilterCheckedListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(GoodsListActivity activity) {
    return new GoodsListFilterCheckedListener(activity);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    activity.onSortFilterCheckedChanged(buttonView, isChecked);
  }
}
