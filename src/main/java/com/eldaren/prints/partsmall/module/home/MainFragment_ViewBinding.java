/*
 * Binds MainFragment's search text, message icon, refresh list, floating button label and
 * new-message dot to its fields by view id. Each lookup fails with an exception naming the field
 * if the view is absent from the layout. The search and message views get listeners that filter
 * rapid repeat clicks and forward to MainFragment.onClick, which tells them apart by id. unbind
 * nulls every field and detaches both listeners, and a second call throws IllegalStateException.
 */
package com.eldaren.prints.partsmall.module.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  /**
   * These references are kept only so unbind can remove the click listeners set in the
   * constructor.
   */
  private View searchView;

  private View messageView;

  public MainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_main_menu_search, "field 'tvSearch' and method 'onClick'");
    target.tvSearch = Utils.castView(view, R.id.tv_main_menu_search, "field 'tvSearch'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_main_menu_message, "field 'ivMessage' and method 'onClick'");
    target.ivMessage = Utils.castView(view, R.id.iv_main_menu_message, "field 'ivMessage'", ImageView.class);
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining views are only assigned; the floating button's listener is set later by
    // MainFragment.showFloatButton.
    target.mPtrMain = Utils.findRequiredViewAsType(source, R.id.ptr_main, "field 'mPtrMain'", PullToRefreshRecyclerView.class);
    target.tvFab = Utils.findRequiredViewAsType(source, R.id.tv_main_fab, "field 'tvFab'", TextView.class);
    target.mIvNewMsg = Utils.findRequiredViewAsType(source, R.id.iv_new_msg, "field 'mIvNewMsg'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSearch = null;
    target.ivMessage = null;
    target.mPtrMain = null;
    target.tvFab = null;
    target.mIvNewMsg = null;

    searchView.setOnClickListener(null);
    searchView = null;
    messageView.setOnClickListener(null);
    messageView = null;

    this.target = null;
  }
}
