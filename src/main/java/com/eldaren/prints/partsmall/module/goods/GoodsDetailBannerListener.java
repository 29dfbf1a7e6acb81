/*
 * Forwards banner page clicks from PrintsAutoPlay to GoodsDetailActivity.onBannerClick, passing
 * the clicked view and page position unchanged. The constructor is private, so create is the only
 * way to build one.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.view.View;

import com.eldaren.prints.partsmall.widget.PrintsAutoPlay;

final class GoodsDetailBannerListener implements PrintsAutoPlay.OnPageClickListener {
  private final GoodsDetailActivity activity;

  private GoodsDetailBannerListener(GoodsDetailActivity activity) {
    this.activity = activity;
  }

  public static PrintsAutoPlay.OnPageClickListener create(GoodsDetailActivity activity) {
    return new GoodsDetailBannerListener(activity);
  }

  @Override public void onPageClick(View view, int position) {
    activity.onBannerClick(view, position);
  }
}
