/*
 * Wires CartActivity's annotated fields to views found by id under the source view, and routes
 * taps on the four buttons to CartActivity.onClick. The constructor fills every field; each lookup
 * throws an exception naming the field if the view is missing or of another type. unbind reverses
 * this by clearing the fields and detaching the click listeners. A binding can be cleared only
 * once: a second unbind throws IllegalStateException.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

public class CartActivity_ViewBinding<T extends CartActivity> implements Unbinder {
  /**
   * Cleared by unbind; a null value marks a binding already released.
   */
  protected T target;

  /**
   * Kept so unbind can detach the listener; the other three button fields serve the same purpose.
   */
  private View deleteView;

  private View bookView;

  private View goToMainView;

  private View refreshView;

  /**
   * Reached through ButterKnife.bind in CartActivity.initData.
   */
  public CartActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mPtrAvailable = Utils.findRequiredViewAsType(source, R.id.ptr_available, "field 'mPtrAvailable'", PullToRefreshRecyclerView.class);
    target.mCbEditSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_edit_select_all, "field 'mCbEditSelectAll'", CheckBox.class);
    View view;
    // Fetched as a plain View first, so the same object can be cast into the field and also keep
    // the click listener.
    view = Utils.findRequiredView(source, R.id.btn_cart_delete, "field 'mBtnCartDelete' and method 'onClick'");
    target.mBtnCartDelete = Utils.castView(view, R.id.btn_cart_delete, "field 'mBtnCartDelete'", Button.class);
    deleteView = view;
    // DebouncingOnClickListener drops rapid repeated taps before they reach onClick.
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRlCartEdit = Utils.findRequiredViewAsType(source, R.id.rl_cart_edit, "field 'mRlCartEdit'", RelativeLayout.class);
    target.mCbBookSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_book_select_all, "field 'mCbBookSelectAll'", CheckBox.class);
    target.mTvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTvTotal'", TextView.class);
    target.mTvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'mTvTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cart_book, "field 'mBtnCartBook' and method 'onClick'");
    target.mBtnCartBook = Utils.castView(view, R.id.btn_cart_book, "field 'mBtnCartBook'", Button.class);
    bookView = view;
    bookView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRlCartBook = Utils.findRequiredViewAsType(source, R.id.rl_cart_book, "field 'mRlCartBook'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_go_to_main, "field 'mBtnGoToMain' and method 'onClick'");
    target.mBtnGoToMain = Utils.castView(view, R.id.btn_go_to_main, "field 'mBtnGoToMain'", Button.class);
    goToMainView = view;
    goToMainView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRlCartEmpty = Utils.findRequiredViewAsType(source, R.id.rl_cart_empty, "field 'mRlCartEmpty'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'mBtnRefresh' and method 'onClick'");
    target.mBtnRefresh = Utils.castView(view, R.id.btn_refresh, "field 'mBtnRefresh'", Button.class);
    refreshView = view;
    refreshView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRlCartOffNet = Utils.findRequiredViewAsType(source, R.id.rl_cart_off_net, "field 'mRlCartOffNet'", RelativeLayout.class);
    target.mLlCart = Utils.findRequiredViewAsType(source, R.id.ll_cart, "field 'mLlCart'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second call; after the first, target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPtrAvailable = null;
    target.mCbEditSelectAll = null;
    target.mBtnCartDelete = null;
    target.mRlCartEdit = null;
    target.mCbBookSelectAll = null;
    target.mTvTotal = null;
    target.mTvTotalPrice = null;
    target.mBtnCartBook = null;
    target.mRlCartBook = null;
    target.mBtnGoToMain = null;
    target.mRlCartEmpty = null;
    target.mBtnRefresh = null;
    target.mRlCartOffNet = null;
    target.mLlCart = null;

    // Listeners are detached before the references are dropped, so the buttons stop referencing
    // the activity through them.
    deleteView.setOnClickListener(null);
    deleteView = null;
    bookView.setOnClickListener(null);
    bookView = null;
    goToMainView.setOnClickListener(null);
    goToMainView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;

    // Clearing target last makes any later unbind throw.
    this.target = null;
  }
}
