/*
 * Puts FilterModelListActivity behind View.OnClickListener; that activity is its only state.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to FilterModelListActivity.onBackClick.
 */
final class FilterModelListBackClickListener implements View.OnClickListener {
  private final FilterModelListActivity activity;

  private FilterModelListBackClickListener(FilterModelListActivity activity) {
    this.activity = activity;
  }

  /**
   * Each call builds a new listener tied to the given activity.
   */
  public static View.OnClickListener create(FilterModelListActivity activity) {
    return new FilterModelListBackClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onBackClick(view);
  }
}
