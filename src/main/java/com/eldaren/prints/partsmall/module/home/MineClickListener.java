/*
 * Keeps a position fixed at creation and, on each click, passes it with the clicked view to the
 * fragment's onOrderClick. Each position therefore needs its own instance.
 */
package com.eldaren.prints.partsmall.module.home;

import android.view.View;

final class MineClickListener implements View.OnClickListener {
  private final MineFragment fragment;
  private final int position;

  private MineClickListener(MineFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  public static View.OnClickListener create(MineFragment fragment, int position) {
    return new MineClickListener(fragment, position);
  }

  @Override public void onClick(View view) {
    fragment.onOrderClick(position, view);
  }
}
