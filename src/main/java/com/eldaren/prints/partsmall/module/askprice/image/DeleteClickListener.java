/*
 * Holds one adapter and one row holder, and on a tap hands both to AddImageAdapter.onDeleteClick,
 * which reads the row's position only at that moment.
 */
package com.eldaren.prints.partsmall.module.askprice.image;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

final class DeleteClickListener implements View.OnClickListener {
    private final AddImageAdapter adapter;
    private final BaseViewHolder holder;

    private DeleteClickListener(AddImageAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Each call builds a new listener tied to the given row.
     */
    public static View.OnClickListener create(AddImageAdapter adapter, BaseViewHolder holder) {
        return new DeleteClickListener(adapter, holder);
    }

    @Override public void onClick(View view) {
        adapter.onDeleteClick(holder, view);
    }
}
