/*
 * Connects FilterListActivity to its layout: the constructor looks up each view by id, stores it
 * in the activity's field, and routes clicks on the reset and confirm views to the activity's
 * onClick. unbind reverses this by nulling those fields and removing both click listeners; a
 * second unbind throws IllegalStateException.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class FilterListActivity_ViewBinding<T extends FilterListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from this view.
   */
  private View resetView;

  private View confirmView;

  public FilterListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field when the id is missing from the
    // layout or the view has another type.
    target.mCbFilterBrand = Utils.findRequiredViewAsType(source, R.id.cb_filter_brand, "field 'mCbFilterBrand'", CheckBox.class);
    target.mRvFilterBrand = Utils.findRequiredViewAsType(source, R.id.rv_filter_brand, "field 'mRvFilterBrand'", RecyclerView.class);
    target.mCbFilterDeliver = Utils.findRequiredViewAsType(source, R.id.cb_filter_deliver, "field 'mCbFilterDeliver'", CheckBox.class);
    target.mRvFilterDeliver = Utils.findRequiredViewAsType(source, R.id.rv_filter_deliver, "field 'mRvFilterDeliver'", RecyclerView.class);
    target.mRvFilterCity = Utils.findRequiredViewAsType(source, R.id.rv_filter_city, "field 'mRvFilterCity'", RecyclerView.class);
    target.mRvFilterProvince = Utils.findRequiredViewAsType(source, R.id.rv_filter_province, "field 'mRvFilterProvince'", RecyclerView.class);
    target.mLlFilterCityNProvince = Utils.findRequiredViewAsType(source, R.id.ll_filter_city_n_province, "field 'mLlFilterCityNProvince'", LinearLayout.class);
    target.mRvFilterType = Utils.findRequiredViewAsType(source, R.id.rv_filter_type, "field 'mRvFilterType'", RecyclerView.class);
    // Reset and confirm are looked up as plain views first so the same view can be cast for the
    // field and given the click listener.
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
    target.mLlBrand = Utils.findRequiredViewAsType(source, R.id.ll_brand, "field 'mLlBrand'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCbFilterBrand = null;
    target.mRvFilterBrand = null;
    target.mCbFilterDeliver = null;
    target.mRvFilterDeliver = null;
    target.mRvFilterCity = null;
    target.mRvFilterProvince = null;
    target.mLlFilterCityNProvince = null;
    target.mRvFilterType = null;
    target.mTvReset = null;
    target.mTvConfirm = null;
    target.mLlBrand = null;

    // Clearing the listeners stops the views from calling into the activity once it is released.
    resetView.setOnClickListener(null);
    resetView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
