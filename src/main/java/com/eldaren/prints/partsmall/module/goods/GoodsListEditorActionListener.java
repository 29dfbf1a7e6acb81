/*
 * Passes IME actions from a search TextView to GoodsListActivity.onSearchAction, with the action
 * id and key event unchanged. The activity's return value tells the TextView whether the action
 * was handled, and instances come only from create.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.KeyEvent;
import android.widget.TextView;

final class GoodsListEditorActionListener implements TextView.OnEditorActionListener {
  private final GoodsListActivity activity;

  private GoodsListEditorActionListener(GoodsListActivity activity) {
    this.activity = activity;
  }

  public static TextView.OnEditorActionListener create(GoodsListActivity activity) {
    return new GoodsListEditorActionListener(activity);
  }

  @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return activity.onSearchAction(view, actionId, event);
  }
}
