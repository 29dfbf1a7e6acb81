/*
 * Connects AskPriceActivity's view fields to their layout views and sends submit-button clicks to
 * its onClick. unbind reverses this by clearing the fields and detaching the listener.
 */
package com.eldaren.prints.partsmall.module.askprice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class AskPriceActivity_ViewBinding<T extends AskPriceActivity> implements Unbinder {
  protected T target;

  private View submitButtonView;

  public AskPriceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or has another type, so the layout ids and field
    // types must agree.
    target.mLlRootLayout = Utils.findRequiredViewAsType(source, R.id.ll_root_layout, "field 'mLlRootLayout'", LinearLayout.class);
    target.mEdName = Utils.findRequiredViewAsType(source, R.id.ed_name, "field 'mEdName'", EditText.class);
    target.mEdPhone = Utils.findRequiredViewAsType(source, R.id.ed_phone, "field 'mEdPhone'", EditText.class);
    target.mTvBrand = Utils.findRequiredViewAsType(source, R.id.ed_brand, "field 'mTvBrand'", TextView.class);
    target.mEdDesc = Utils.findRequiredViewAsType(source, R.id.ed_desc, "field 'mEdDesc'", EditText.class);
    // The submit button is looked up once, cast into the field, and kept in submitButtonView so
    // unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_submit_ask_price, "field 'mBtnSubmitAskPrice' and method 'onClick'");
    target.mBtnSubmitAskPrice = Utils.castView(view, R.id.btn_submit_ask_price, "field 'mBtnSubmitAskPrice'", Button.class);
    submitButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRvAddImg = Utils.findRequiredViewAsType(source, R.id.rv_add_img, "field 'mRvAddImg'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // A second unbind returns here, because target is set to null at the end.
    if (target == null) {
      return;
    }
    target.mLlRootLayout = null;
    target.mEdName = null;
    target.mEdPhone = null;
    target.mTvBrand = null;
    target.mEdDesc = null;
    target.mBtnSubmitAskPrice = null;
    target.mRvAddImg = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;

    target = null;
  }

}
