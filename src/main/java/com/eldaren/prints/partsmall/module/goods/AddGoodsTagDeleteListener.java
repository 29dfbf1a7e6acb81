/*
 * Adapts the tag adapter's delete callback to the activity and adds no checks of its own.
 */
package com.eldaren.prints.partsmall.module.goods;

import com.eldaren.prints.partsmall.module.goods.adapter.DeviceTagAdapter;

/**
 * Passes the adapter's delete position straight to AddGoodsTagActivity.deleteTag.
 */
final class AddGoodsTagDeleteListener implements DeviceTagAdapter.OnDeleteListener {
  /**
   * Held strongly for as long as the adapter keeps this listener.
   */
  private final AddGoodsTagActivity activity;

  private AddGoodsTagDeleteListener(AddGoodsTagActivity activity) {
    this.activity = activity;
  }

  public static DeviceTagAdapter.OnDeleteListener create(AddGoodsTagActivity activity) {
    return new AddGoodsTagDeleteListener(activity);
  }

  @Override
  public void onDelete(int position) {
    // The position is not range-checked here; deleteTag gets it as the adapter sent it.
    activity.deleteTag(position);
  }
}
