/*
 * Routes every click on the views it is set on to the fragment's onSuspensionClick, passing the
 * clicked view along.
 */
package com.eldaren.prints.partsmall.module.home;

import android.view.View;

final class MainFragmentClickListener implements View.OnClickListener {
  private final MainFragment fragment;

  private MainFragmentClickListener(MainFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(MainFragment fragment) {
    return new MainFragmentClickListener(fragment);
  }

  @Override public void onClick(View v) {
    fragment.onSuspensionClick(v);
  }
}
