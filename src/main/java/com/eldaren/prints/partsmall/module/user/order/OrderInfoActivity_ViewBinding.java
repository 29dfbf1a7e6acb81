/*
 * Connects the detail activity's annotated fields to its views. The constructor fills each field
 * by id with a required, type-checked lookup from the source view. unbind clears those fields and
 * the target reference, and a second unbind returns at once because target is already null.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class OrderInfoActivity_ViewBinding<T extends OrderInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required and typed, so a missing id or the wrong view class fails here rather
   * than at first use.
   */
  public OrderInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_name_phone = Utils.findRequiredViewAsType(source, R.id.tv_name_phone, "field 'tv_name_phone'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.tv_order_num = Utils.findRequiredViewAsType(source, R.id.tv_order_num, "field 'tv_order_num'", TextView.class);
    target.tv_order_time = Utils.findRequiredViewAsType(source, R.id.tv_order_time, "field 'tv_order_time'", TextView.class);
    target.tv_order_person = Utils.findRequiredViewAsType(source, R.id.tv_order_person, "field 'tv_order_person'", TextView.class);
    target.tv_total = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tv_total'", TextView.class);
    target.tv_freight = Utils.findRequiredViewAsType(source, R.id.tv_freight, "field 'tv_freight'", TextView.class);
    target.tv_white = Utils.findRequiredViewAsType(source, R.id.tv_white, "field 'tv_white'", TextView.class);
    target.tv_blue = Utils.findRequiredViewAsType(source, R.id.tv_blue, "field 'tv_blue'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Returns early when already unbound, so calling unbind twice does nothing.
    if (target == null) {
      return;
    }

    target.tv_name_phone = null;
    target.tv_address = null;
    target.ll_content = null;
    target.tv_order_num = null;
    target.tv_order_time = null;
    target.tv_order_person = null;
    target.tv_total = null;
    target.tv_freight = null;
    target.tv_white = null;
    target.tv_blue = null;

    // Dropping the target reference lets the activity be released once unbound.
    this.target = null;
  }
}
