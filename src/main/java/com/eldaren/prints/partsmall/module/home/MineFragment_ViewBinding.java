/*
 * Assigns MineFragment's header, order-section, settings and cart views to its fields by view id.
 * A lookup fails with an exception naming the field when the view is absent. No click listeners
 * are set here: MineFragment attaches its own in initViews and initListeners, and it looks up the
 * order boxes and their counts itself. unbind clears each field and throws IllegalStateException
 * if called again.
 */
package com.eldaren.prints.partsmall.module.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class MineFragment_ViewBinding<T extends MineFragment> implements Unbinder {
  protected T target;

  public MineFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.ivUserIcon = Utils.findRequiredViewAsType(source, R.id.iv_user_icon, "field 'ivUserIcon'", ImageView.class);
    target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserEmail = Utils.findRequiredViewAsType(source, R.id.tv_user_email, "field 'tvUserEmail'", TextView.class);
    target.tvNoLogin = Utils.findRequiredViewAsType(source, R.id.tv_no_login, "field 'tvNoLogin'", TextView.class);
    target.vgUser = Utils.findRequiredView(source, R.id.vg_user, "field 'vgUser'");
    target.vgMyOrder = Utils.findRequiredView(source, R.id.vg_my_order, "field 'vgMyOrder'");
    target.vgSetting = Utils.findRequiredView(source, R.id.vg_setting, "field 'vgSetting'");
    target.vgShopCart = Utils.findRequiredView(source, R.id.vg_shop_cart, "field 'vgShopCart'");
    target.tvCartNum = Utils.findRequiredViewAsType(source, R.id.tv_cart_num, "field 'tvCartNum'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so this check turns a second call into an error
    // instead of a silent repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivUserIcon = null;
    target.ivEdit = null;
    target.tvUserName = null;
    target.tvUserEmail = null;
    target.tvNoLogin = null;
    target.vgUser = null;
    target.vgMyOrder = null;
    target.vgSetting = null;
    target.vgShopCart = null;
    target.tvCartNum = null;

    this.target = null;
  }
}
