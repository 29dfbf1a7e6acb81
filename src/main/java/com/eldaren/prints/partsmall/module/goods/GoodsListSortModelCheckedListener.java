/*
 * Adapts a checkbox callback to GoodsListActivity and holds only that activity.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.widget.CompoundButton;

/**
 * Forwards check changes to GoodsListActivity.onSortModelCheckedChanged with the same button and
 * state.
 */
final class GoodsListSortModelCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final GoodsListActivity activity;

  private GoodsListSortModelCheckedListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(GoodsListActivity activity) {
    return new GoodsListSortModelCheckedListener(activity);
  }

  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // CompoundButton also calls this for setChecked from code, so the activity method sees changes
    // made by code and by touch.
    activity.onSortModelCheckedChanged(button, isChecked);
  }
}
