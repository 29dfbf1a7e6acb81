/*
 * Adapts the search list's item-click callback to AddGoodsTagActivity without changing any
 * argument.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards every item click, with parent, view, position and id, to
 * AddGoodsTagActivity.onSearchItemClick.
 */
final class AddGoodsTagSearchItemClickListener implements AdapterView.OnItemClickListener {
  private final AddGoodsTagActivity activity;

  private AddGoodsTagSearchItemClickListener(AddGoodsTagActivity activity) {
    this.activity = activity;
  }

  /**
   * Each call returns a new instance bound to the given activity.
   */
  public static AdapterView.OnItemClickListener create(AddGoodsTagActivity activity) {
    return new AddGoodsTagSearchItemClickListener(activity);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // Position and id are passed as received; no adapter lookup happens here.
    activity.onSearchItemClick(parent, view, position, id);
  }
}
