/*
 * Carries a tag's filter, its TextView and the left and right padding measured at bind time, and
 * hands them to FilterTagAdapter.onFilterClick on each tap. The saved padding lets the adapter
 * restore the tag's horizontal padding after it swaps the background.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;
import android.widget.TextView;

import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBase;

final class FilterTagClickListener implements View.OnClickListener {

    private final FilterTagAdapter adapter;
    private final GoodsFilterBase base;
    private final TextView view;
    private final int paddingLeft;
    private final int paddingRight;

    private FilterTagClickListener(FilterTagAdapter adapter, GoodsFilterBase base, TextView view, int paddingLeft,
                           int paddingRight) {
        this.adapter = adapter;
        this.base = base;
        this.view = view;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public static View.OnClickListener create(FilterTagAdapter adapter, GoodsFilterBase base, TextView view, int paddingLeft,
                                            int paddingRight) {
        return new FilterTagClickListener(adapter, base, view, paddingLeft, paddingRight);
    }

    @Override
    public void onClick(View v) {
        // The stored tag view, not v, is the view that gets restyled.
        adapter.onFilterClick(base, view, paddingLeft, paddingRight, v);
    }

}
