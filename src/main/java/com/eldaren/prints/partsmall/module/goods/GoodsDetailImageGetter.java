/*
 * Lets Html text rendering fetch inline images through GoodsDetailActivity.getImageDrawable. It
 * returns whatever Drawable the activity gives for each source string, and instances come only
 * from create.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class GoodsDetailImageGetter implements Html.ImageGetter {
  private final GoodsDetailActivity activity;

  private GoodsDetailImageGetter(GoodsDetailActivity activity) {
    this.activity = activity;
  }

  public static Html.ImageGetter create(GoodsDetailActivity activity) {
    return new GoodsDetailImageGetter(activity);
  }

  @Override public Drawable getDrawable(String source) {
    return activity.getImageDrawable(source);
  }
}
