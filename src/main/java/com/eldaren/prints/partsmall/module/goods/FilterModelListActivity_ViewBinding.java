package com.eldaren.prints.partsmall.module.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

/**
 * Connects FilterModelListActivity to its layout: the constructor stores the model list, reset and
 * confirm views in the activity's fields and routes clicks on reset and confirm to its onClick.
 * unbind nulls those fields and removes both click listeners; calling it twice throws
 * IllegalStateException.
 */
public class FilterModelListActivity_ViewBinding<T extends FilterModelListActivity> implements Unbinder {
  protected T target;

  private View resetView;

  private View confirmView;

  public FilterModelListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRvModelList = Utils.findRequiredViewAsType(source, R.id.rv_model_list, "field 'mRvModelList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_reset, "field 'mTvReset' and method 'onClick'");
    target.mTvReset = Utils.castView(view, R.id.tv_reset, "field 'mTvReset'", TextView.class);
    resetView = view;
    // The debouncing listener drops a click arriving right after another, so a quick double tap
    // runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
    target.mTvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'mTvConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvModelList = null;
    target.mTvReset = null;
    target.mTvConfirm = null;

    // Removing the listeners stops the views from calling into the activity after unbinding.
    resetView.setOnClickListener(null);
    resetView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
