/*
 * Binds the address edit screen's views into fields of the target activity and routes three click
 * targets into its single onClick. The constructor looks up each view by id and fails with a
 * message naming the field if a required view is missing or of the wrong type. It keeps the
 * clickable views so unbind can detach their listeners. unbind runs once: it nulls every bound
 * field, listener and the target, so a second call throws.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class OrderAddressEditActivity_ViewBinding<T extends OrderAddressEditActivity> implements Unbinder {
    protected T target;
    /**
     * Clickable views are kept only so unbind can clear their listeners and drop the references.
     */
    private View viewNotLoginDone;
    private View viewLocation;
    private View viewLoginDone;

    public OrderAddressEditActivity_ViewBinding(final T t, View view) {
        this.target = t;
        t.mEtName = Utils.findRequiredViewAsType(view, R.id.et_name, "field 'mEtName'", EditText.class);
        t.mEtPhone = Utils.findRequiredViewAsType(view, R.id.et_phone, "field 'mEtPhone'", EditText.class);
        t.mTvLocation = Utils.findRequiredViewAsType(view, R.id.tv_location, "field 'mTvLocation'", TextView.class);
        t.mEtAddress = Utils.findRequiredViewAsType(view, R.id.et_address, "field 'mEtAddress'", EditText.class);
        t.mTvNum60 = Utils.findRequiredViewAsType(view, R.id.tv_num_60, "field 'mTvNum60'", TextView.class);
        t.mEtOrderContactPhone = Utils.findRequiredViewAsType(view, R.id.et_order_contact_phone, "field 'mEtOrderContactPhone'", EditText.class);
        t.mLlEditOrderPhone = Utils.findRequiredViewAsType(view, R.id.ll_edit_order_phone, "field 'mLlEditOrderPhone'", LinearLayout.class);
        // This view is both stored in a field and wired to onClick, so it is looked up first and
        // then cast to Button separately.
        View findRequiredView = Utils.findRequiredView(view, R.id.btn_not_login_done, "field 'mBtnNotLoginDone' and method 'onClick'");
        t.mBtnNotLoginDone = Utils.castView(findRequiredView, R.id.btn_not_login_done, "field 'mBtnNotLoginDone'", Button.class);
        this.viewNotLoginDone = findRequiredView;
        // The debouncing listener ignores taps that arrive before it re-enables itself, so a quick
        // double tap reaches onClick once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
        t.mLlLoginDone = Utils.findRequiredViewAsType(view, R.id.ll_login_done, "field 'mLlLoginDone'", LinearLayout.class);
        t.mTvLoginPhone = Utils.findRequiredViewAsType(view, R.id.tv_login_phone, "field 'mTvLoginPhone'", TextView.class);
        // The location row gets no field and only triggers onClick, which must tell it apart by
        // view id.
        View findRequiredView2 = Utils.findRequiredView(view, R.id.vg_location, "method 'onClick'");
        this.viewLocation = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
        View findRequiredView3 = Utils.findRequiredView(view, R.id.btn_login_done, "method 'onClick'");
        this.viewLoginDone = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T t = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (t == null) throw new IllegalStateException("Bindings already cleared.");
        t.mEtName = null;
        t.mEtPhone = null;
        t.mTvLocation = null;
        t.mEtAddress = null;
        t.mTvNum60 = null;
        t.mEtOrderContactPhone = null;
        t.mLlEditOrderPhone = null;
        t.mBtnNotLoginDone = null;
        t.mLlLoginDone = null;
        t.mTvLoginPhone = null;
        // Listeners are cleared before the references are dropped, so the click wrappers, which
        // capture the activity, no longer hang off the views.
        this.viewNotLoginDone.setOnClickListener(null);
        this.viewNotLoginDone = null;
        this.viewLocation.setOnClickListener(null);
        this.viewLocation = null;
        this.viewLoginDone.setOnClickListener(null);
        this.viewLoginDone = null;
        this.target = null;
    }
}
