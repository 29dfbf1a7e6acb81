/*
 * Adapts a checkbox callback to FilterListActivity and holds only that activity.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.widget.CompoundButton;

/**
 * Forwards check changes to FilterListActivity.onDeliverCheckedChanged with the same button and
 * state.
 */
final class FilterListDeliverCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final FilterListActivity activity;

  private FilterListDeliverCheckedListener(FilterListActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(FilterListActivity activity) {
    return new FilterListDeliverCheckedListener(activity);
  }

  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // Also runs when setChecked is called from code, not only on touch, so the activity method
    // gets both kinds of change.
    activity.onDeliverCheckedChanged(button, isChecked);
  }
}
