/*
 * Binding that ButterKnife.bind(this) in AddressInfoActivity's initData uses to fill the seven
 * @BindView fields from the given root view. The constructor looks each one up by id and casts it
 * to the field's type; a missing view fails with an exception naming the field. unbind clears
 * every field and the target, so the views are no longer held.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.widget.SlideSwitch;
import com.eldaren.prints.partsmall.widget.SwitchButton;

public class AddressInfoActivity_ViewBinding<T extends AddressInfoActivity> implements Unbinder {
  protected T target;

  public AddressInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.etName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.tvLocation = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.etAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    target.tvNum60 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_num_60, "field 'tvNum60'", TextView.class);
    target.sbDelfAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sb_delf_address, "field 'sbDelfAddress'", SwitchButton.class);
    target.ssDelfAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ss_delf_address, "field 'ssDelfAddress'", SlideSwitch.class);

  }

  @Override
  public void unbind() {
    // target becomes null at the end, so a second unbind does nothing.
    if (target == null) return;
    target.etName = null;
    target.etPhone = null;
    target.tvLocation = null;
    target.etAddress = null;
    target.tvNum60 = null;
    target.sbDelfAddress = null;
    target.ssDelfAddress = null;
    target = null;
  }

}
