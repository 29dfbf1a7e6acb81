/*
 * Holds one adapter and one row holder and on a tap passes them to AddImageAdapter.onImageClick,
 * so the position reported is the row's position when tapped, not when bound.
 */
package com.eldaren.prints.partsmall.module.askprice.image;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

final class ImageClickListener implements View.OnClickListener {
    private final AddImageAdapter adapter;
    private final BaseViewHolder holder;

    private ImageClickListener(AddImageAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static View.OnClickListener create(AddImageAdapter adapter, BaseViewHolder holder) {
        return new ImageClickListener(adapter, holder);
    }

    @Override public void onClick(View view) {
        adapter.onImageClick(holder, view);
    }
}
