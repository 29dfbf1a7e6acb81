/*
 * Click handler for a brand grid cell that switches the cell's background between the down and up
 * drawables, following the entry's selection result.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBrandEntry;

final class BrandClickListener implements View.OnClickListener {

    private final GoodsFilterBrandEntry entry;
    private final View view;

    private BrandClickListener(GoodsFilterBrandEntry entry, View view) {
        this.entry = entry;
        this.view = view;
    }

    public static View.OnClickListener create(GoodsFilterBrandEntry entry, View view) {
        return new BrandClickListener(entry, view);
    }

    @Override
    public void onClick(View v) {
        // The boolean from clickToSelect picks the drawable, and the stored cell view is restyled
        // rather than the clicked view v.
        if (entry.clickToSelect()) {
            view.setBackgroundResource(R.drawable.bg_grid_item_down);
        } else {
            view.setBackgroundResource(R.drawable.bg_grid_item_up);
        }
    }
}
