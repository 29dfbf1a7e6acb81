/*
 * Bridges the add button's click callback to AddGoodsTagRecordActivity and holds nothing but that
 * activity.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

/**
 * Forwards every click to AddGoodsTagRecordActivity.onAddClick. It keeps the activity reachable
 * while it is registered.
 */
final class AddGoodsTagRecordAddClickListener implements View.OnClickListener {
  private final AddGoodsTagRecordActivity activity;

  private AddGoodsTagRecordAddClickListener(AddGoodsTagRecordActivity activity) {
    this.activity = activity;
  }

  /**
   * The constructor is private, so this factory is the only way to get an instance; each call
   * returns a new one.
   */
  public static View.OnClickListener create(AddGoodsTagRecordActivity activity) {
    return new AddGoodsTagRecordAddClickListener(activity);
  }

  @Override public void onClick(View view) {
    activity.onAddClick(view);
  }
}
