/*
 * Finds the four bound views of a SearchPartActivity inside the given source view and stores them
 * in its fields; each lookup throws if its id is absent or the view has another type. unbind
 * reverses this by nulling those fields and dropping the target.
 */
package com.eldaren.prints.partsmall.module.home;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

public class SearchPartActivity_ViewBinding<T extends SearchPartActivity> implements Unbinder {
  protected T target;

  public SearchPartActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.et_search_part, "field 'editText'", EditText.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_search_part_cancel, "field 'tvCancel'", TextView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", PullToRefreshRecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.editText = null;
    target.tvCancel = null;
    target.recyclerview = null;

    this.target = null;
  }
}
