/*
 * Binds and clears the activity's ViewPager field: the constructor looks up vp_content in the
 * source view and casts it, failing if the view is absent, and unbind nulls the field and the
 * target.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class MyOrderActivity_ViewBinding<T extends MyOrderActivity> implements Unbinder {
  protected T target;

  public MyOrderActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vpContent = null;

    this.target = null;
  }
}
