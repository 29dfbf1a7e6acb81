/*
 * Puts FilterListActivity behind View.OnClickListener; that activity is its only state.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to FilterListActivity.onBackClick, whichever view was clicked.
 */
final class FilterListBackClickListener implements View.OnClickListener {
  private final FilterListActivity activity;

  private FilterListBackClickListener(FilterListActivity activity) {
    this.activity = activity;
  }

  /**
   * Each call builds a new listener tied to the given activity.
   */
  public static View.OnClickListener create(FilterListActivity activity) {
    return new FilterListBackClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onBackClick(view);
  }
}
