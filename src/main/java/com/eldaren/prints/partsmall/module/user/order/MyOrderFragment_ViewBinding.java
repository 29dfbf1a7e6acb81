/*
 * Binds the fragment's list and its empty-state text: the constructor finds each view by id in the
 * source view and casts it, failing on a missing view. unbind nulls both fields and drops the
 * target, so a later unbind throws.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldaren.prints.partsmall.R;

public class MyOrderFragment_ViewBinding<T extends MyOrderFragment> implements Unbinder {
  protected T target;

  public MyOrderFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.lvList = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'lvList'", PullToRefreshListView.class);
    target.tv_null_address = Utils.findRequiredViewAsType(source, R.id.tv_null_address, "field 'tv_null_address'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvList = null;
    target.tv_null_address = null;

    this.target = null;
  }
}
