/*
 * Relays each tab selection from the navigate tab bar, with its event unchanged, to the activity's
 * trackTabClick. The activity is fixed when create builds the listener.
 */
package com.eldaren.prints.partsmall.module.home;

import com.eldaren.prints.partsmall.widget.MainNavigateTabBar;

final class MainTabListener implements MainNavigateTabBar.OnTabSelectedListener {
  private final MainActivity activity;

  private MainTabListener(MainActivity activity) {
    this.activity = activity;
  }

  public static MainNavigateTabBar.OnTabSelectedListener create(MainActivity activity) {
    return new MainTabListener(activity);
  }

  @Override public void onTabSelected(MainNavigateTabBar.TabSelectEvent event) {
    activity.trackTabClick(event);
  }
}
