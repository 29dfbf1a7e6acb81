/*
 * Attaches MainActivity's tab bar and enquiry image to its fields by view id. It routes enquiry
 * clicks to MainActivity.onClick through a listener that filters rapid repeat clicks. unbind
 * reverses this by clearing the fields and the listener, and it may run only once: a second call
 * throws IllegalStateException.
 */
package com.eldaren.prints.partsmall.module.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.MainNavigateTabBar;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener it set.
   */
  private View enquiryView;

  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mNavigateTabBar = Utils.findRequiredViewAsType(source, R.id.mainTabBar, "field 'mNavigateTabBar'", MainNavigateTabBar.class);
    view = Utils.findRequiredView(source, R.id.iv_main_home_enquiry, "field 'mIvEnquiry' and method 'onClick'");
    target.mIvEnquiry = Utils.castView(view, R.id.iv_main_home_enquiry, "field 'mIvEnquiry'", ImageView.class);
    enquiryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNavigateTabBar = null;
    target.mIvEnquiry = null;

    enquiryView.setOnClickListener(null);
    enquiryView = null;

    this.target = null;
  }
}
