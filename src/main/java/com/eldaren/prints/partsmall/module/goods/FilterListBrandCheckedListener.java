/*
 * Adapts the brand checkbox callback to FilterListActivity and holds only that activity.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.widget.CompoundButton;

/**
 * Forwards brand checkbox changes to FilterListActivity.onBrandCheckedChanged with the same button
 * and state.
 */
final class FilterListBrandCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final FilterListActivity activity;

  private FilterListBrandCheckedListener(FilterListActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(FilterListActivity activity) {
    return new FilterListBrandCheckedListener(activity);
  }

  @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // CompoundButton calls this for setChecked in code as well as for touches, so
    // onBrandCheckedChanged sees both.
    activity.onBrandCheckedChanged(button, isChecked);
  }
}
