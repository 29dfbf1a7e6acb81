/*
 * Connects the trace screen's list, empty layout and empty-text fields to their views by id.
 * unbind clears them and the target reference, and a repeated unbind returns early.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class OrderPressActivity_ViewBinding<T extends OrderPressActivity> implements Unbinder {
  protected T target;

  public OrderPressActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.trace_listview, "field 'listView'", ListView.class);
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'empty_layout'", LinearLayout.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      return;
    }

    target.listView = null;
    target.empty_layout = null;
    target.tv_empty = null;

    this.target = null;
  }
}
