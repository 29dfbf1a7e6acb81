/*
 * Routes touch events on a view to GoodsDetailActivity.onDetailTouch. The activity's boolean
 * return decides whether the event counts as consumed, and instances come only from create.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.MotionEvent;
import android.view.View;

final class GoodsDetailTouchListener implements View.OnTouchListener {
  private final GoodsDetailActivity activity;

  private GoodsDetailTouchListener(GoodsDetailActivity activity) {
    this.activity = activity;
  }

  public static View.OnTouchListener create(GoodsDetailActivity activity) {
    return new GoodsDetailTouchListener(activity);
  }

  @Override public boolean onTouch(View view, MotionEvent event) {
    return activity.onDetailTouch(view, event);
  }
}
