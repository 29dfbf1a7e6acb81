/*
 * Adapts a filter checkbox callback to GoodsListActivity and holds only that activity.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.widget.CompoundButton;

/**
 * Sends filter checkbox changes to onSortFilterCheckedChanged. This also fires when setChecked is
 * called from code.
 */
final class GoodsListSortFilterCheckedListener implements CompoundButton.OnCheckedChangeListener {
  /**
   * Held strongly while the button keeps this listener.
   */
  private final GoodsListActivity activity;

  private GoodsListSortFilterCheckedListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(GoodsListActivity activity) {
    return new GoodsListSortFilterCheckedListener(activity);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Button and state pass through unchanged; any reaction belongs to onSortFilterCheckedChanged.
    activity.onSortFilterCheckedChanged(buttonView, isChecked);
  }
}
