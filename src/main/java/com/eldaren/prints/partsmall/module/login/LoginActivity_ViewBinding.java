/*
 * Holds the view lookups for LoginActivity's seven @BindView fields: the constructor finds each by
 * id in source and assigns it, taking root as a plain View and casting the rest to their widget
 * types, and unbind nulls every field and the target.
 */
package com.eldaren.prints.partsmall.module.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is a required one, so a layout missing any of these ids fails here with an
   * exception rather than leaving a field null.
   */
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.loginBTN = Utils.findRequiredViewAsType(source, R.id.login_btn, "field 'loginBTN'", Button.class);
    target.accountET = Utils.findRequiredViewAsType(source, R.id.account_edittext, "field 'accountET'", EditText.class);
    target.pwdET = Utils.findRequiredViewAsType(source, R.id.password_edittext, "field 'pwdET'", EditText.class);
    target.clearPhoneIV = Utils.findRequiredViewAsType(source, R.id.clear_phone_imageview, "field 'clearPhoneIV'", ImageView.class);
    target.clearPwdIV = Utils.findRequiredViewAsType(source, R.id.clear_pwd_imageview, "field 'clearPwdIV'", ImageView.class);
    target.iv_logo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'iv_logo'", ImageView.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginBTN = null;
    target.accountET = null;
    target.pwdET = null;
    target.clearPhoneIV = null;
    target.clearPwdIV = null;
    target.iv_logo = null;
    target.root = null;

    this.target = null;
  }
}
