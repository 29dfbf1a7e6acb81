/*
 * Binds the finish label into OrderSuccessActivity and routes the chat and check-order taps to its
 * onClick through debouncing listeners. Both clickable views are kept so unbind can detach them.
 * unbind nulls the label, clears both listeners and then the target, so a second call throws
 * IllegalStateException.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class OrderSuccessActivity_ViewBinding<T extends OrderSuccessActivity> implements Unbinder {
    protected T target;
    private View viewChat;
    private View viewCheckOrder;

    public OrderSuccessActivity_ViewBinding(final T t, View view) {
        this.target = t;
        t.mTvFinish = Utils.findRequiredViewAsType(view, R.id.tv_finish, "field 'mTvFinish'", TextView.class);
        // Only a method is bound here, so the view has no field on the target and onClick must
        // match it by id.
        View findRequiredView = Utils.findRequiredView(view, R.id.tv_chat, "method 'onClick'");
        this.viewChat = findRequiredView;
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
        View findRequiredView2 = Utils.findRequiredView(view, R.id.tv_check_order, "method 'onClick'");
        this.viewCheckOrder = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T t = this.target;
        if (t == null) throw new IllegalStateException("Bindings already cleared.");
        t.mTvFinish = null;
        this.viewChat.setOnClickListener(null);
        this.viewChat = null;
        this.viewCheckOrder.setOnClickListener(null);
        this.viewCheckOrder = null;
        // Cleared last, so the null check at the top of unbind rejects any later call.
        this.target = null;
    }
}
