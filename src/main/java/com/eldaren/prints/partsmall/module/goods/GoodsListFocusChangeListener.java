/*
 * Relays focus changes of a view to GoodsListActivity.onSearchFocusChanged, passing the view and
 * the new hasFocus flag. The private constructor leaves create as the only factory.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

final class GoodsListFocusChangeListener implements View.OnFocusChangeListener {
  private final GoodsListActivity activity;

  private GoodsListFocusChangeListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  public static View.OnFocusChangeListener create(GoodsListActivity activity) {
    return new GoodsListFocusChangeListener(activity);
  }

  @Override public void onFocusChange(View view, boolean hasFocus) {
    activity.onSearchFocusChanged(view, hasFocus);
  }
}
