/*
 * Binds BrandMoreActivity's recyclerview field to the R.id.recyclerview view found under the given
 * root. unbind clears that field and then the target reference, so a second unbind returns at
 * once.
 */
package com.eldaren.prints.partsmall.module.home.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class BrandMoreActivity_ViewBinding<T extends BrandMoreActivity> implements Unbinder {
  protected T target;

  public BrandMoreActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    if (target == null) {
      return;
    }
    target.recyclerview = null;
    target = null;
  }

}
