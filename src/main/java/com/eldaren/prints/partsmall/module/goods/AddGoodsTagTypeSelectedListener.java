/*
 * Adapts the type adapter's selection callback to AddGoodsTagActivity, with a private constructor
 * behind create().
 */
package com.eldaren.prints.partsmall.module.goods;

import com.eldaren.prints.partsmall.module.goods.adapter.DeviceTypeAdapter;

/**
 * Passes the selected type position to AddGoodsTagActivity.selectDevice.
 */
final class AddGoodsTagTypeSelectedListener implements DeviceTypeAdapter.OnTypeSelectedListener {
  /**
   * Held strongly while the adapter keeps this listener.
   */
  private final AddGoodsTagActivity activity;

  private AddGoodsTagTypeSelectedListener(AddGoodsTagActivity activity) {
    this.activity = activity;
  }

  public static DeviceTypeAdapter.OnTypeSelectedListener create(AddGoodsTagActivity activity) {
    return new AddGoodsTagTypeSelectedListener(activity);
  }

  @Override
  public void onTypeSelected(int position) {
    // No bounds check is made; the position goes on exactly as the adapter gave it.
    activity.selectDevice(position);
  }
}
