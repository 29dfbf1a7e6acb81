/*
 * Binding that ButterKnife.bind(this) in AddressListActivity's initData uses to fill its three
 * view fields by id, failing with an exception naming the field if one is missing. unbind clears
 * them and the target, and does nothing on a second call.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.eldaren.prints.partsmall.R;

public class AddressListActivity_ViewBinding<T extends AddressListActivity> implements Unbinder {
  protected T target;

  public AddressListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lvAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lv_address, "field 'lvAddress'", ListView.class);
    target.tvNullAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_null_address, "field 'tvNullAddress'", TextView.class);
    target.tvAddAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_add_address, "field 'tvAddAddress'", TextView.class);

  }

  @Override
  public void unbind() {
    if (target == null) return;
    target.lvAddress = null;
    target.tvNullAddress = null;
    target.tvAddAddress = null;
    target = null;
  }

}
