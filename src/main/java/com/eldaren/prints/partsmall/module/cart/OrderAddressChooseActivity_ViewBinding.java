/*
 * Connects OrderAddressChooseActivity's four view fields to the layout and routes clicks on the
 * add-address view to the activity's no-argument onClick. unbind clears those fields and the
 * listener, and may run only once.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class OrderAddressChooseActivity_ViewBinding<T extends OrderAddressChooseActivity> implements Unbinder {
  protected T target;

  private View addAddressView;

  public OrderAddressChooseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRvAddress = Utils.findRequiredViewAsType(source, R.id.rv_address, "field 'mRvAddress'", RecyclerView.class);
    target.mEtOrderContactPhone = Utils.findRequiredViewAsType(source, R.id.et_order_contact_phone, "field 'mEtOrderContactPhone'", TextView.class);
    target.mSvAddress = Utils.findRequiredViewAsType(source, R.id.sv_address, "field 'mSvAddress'", ScrollView.class);
    target.mTvNullAddress = Utils.findRequiredViewAsType(source, R.id.tv_null_address, "field 'mTvNullAddress'", TextView.class);
    // The add-address view has no field on the activity, so this binding keeps the only reference
    // to it in order to remove the listener in unbind.
    view = Utils.findRequiredView(source, R.id.tv_add_address, "method 'onClick'");
    addAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvAddress = null;
    target.mEtOrderContactPhone = null;
    target.mSvAddress = null;
    target.mTvNullAddress = null;

    addAddressView.setOnClickListener(null);
    addAddressView = null;

    this.target = null;
  }
}
