/*
 * Binds the single RecyclerView field of AddGoodsTagRecordActivity by id and throws if the layout
 * lacks it. With no click listeners to detach, unbind only drops the target reference.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class AddGoodsTagRecordActivity_ViewBinding<T extends AddGoodsTagRecordActivity> implements Unbinder {
    protected T target;

    public AddGoodsTagRecordActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mRvRecord = Utils.findRequiredViewAsType(source, R.id.rv_record, "field 'mRvRecord'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
