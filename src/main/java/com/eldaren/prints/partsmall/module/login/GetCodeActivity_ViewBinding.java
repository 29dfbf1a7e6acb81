/*
 * Binds GetCodeActivity's one annotated view: the constructor finds iv_choose in source and stores
 * it in ivChoose, and unbind clears it and the target, throwing if called a second time.
 */
package com.eldaren.prints.partsmall.module.login;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class GetCodeActivity_ViewBinding<T extends GetCodeActivity> implements Unbinder {
  protected T target;

  public GetCodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivChoose = Utils.findRequiredViewAsType(source, R.id.iv_choose, "field 'ivChoose'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivChoose = null;

    this.target = null;
  }
}
