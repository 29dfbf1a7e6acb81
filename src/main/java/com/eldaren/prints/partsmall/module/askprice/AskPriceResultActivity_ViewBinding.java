/*
 * Connects AskPriceResultActivity's countdown text field and routes clicks on its chat and home
 * buttons to the same onClick, which tells them apart by view id. unbind clears the field and
 * detaches both listeners.
 */
package com.eldaren.prints.partsmall.module.askprice;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class AskPriceResultActivity_ViewBinding<T extends AskPriceResultActivity> implements Unbinder {
  protected T target;

  private View chatButtonView;

  private View homeButtonView;

  public AskPriceResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvJump = Utils.findRequiredViewAsType(source, R.id.tv_jump, "field 'mTvJump'", TextView.class);
    // The buttons need only a click listener, not a field. Each view is kept so unbind can detach
    // its listener, and repeated clicks are debounced.
    view = Utils.findRequiredView(source, R.id.btn_chat, "method 'onClick'");
    chatButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home, "method 'onClick'");
    homeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind returns here, because target is set to null at the end.
    if (target == null) {
      return;
    }
    target.mTvJump = null;

    chatButtonView.setOnClickListener(null);
    chatButtonView = null;
    homeButtonView.setOnClickListener(null);
    homeButtonView = null;

    target = null;
  }

}
