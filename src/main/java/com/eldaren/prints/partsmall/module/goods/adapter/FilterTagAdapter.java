/*
 * Renders filter options as text tags that show a tick and a blue outline when selected. Each bind
 * attaches a FilterTagClickListener carrying the tag's padding, and onFilterClick restyles the tag
 * in place. In multi-select mode a tap toggles the tag; in single-select mode it only selects and
 * reports the id to OnFilterSelectedListener. Selection lives on the GoodsFilterBase objects, so a
 * rebind redraws from their flags, and resetSelection clears the flags and rebinds.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBase;

import java.util.List;

public class FilterTagAdapter extends BaseQuickAdapter {

    private List<GoodsFilterBase> filters;
    private final Drawable tickDrawable;
    private boolean multiSelect = true;
    private OnFilterSelectedListener listener = null;

    public FilterTagAdapter(Context context, List<GoodsFilterBase> list) {
        super(R.layout.item_text_info_select, list);
        tickDrawable = context.getResources().getDrawable(R.mipmap.icon_tick_pre);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // fixed once here at the drawable's minimum size.
        tickDrawable.setBounds(0, 0, tickDrawable.getMinimumWidth(), tickDrawable.getMinimumHeight());
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertFilter(helper, (GoodsFilterBase) item);
    }

    public void setOnFilterSelectListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    protected void convertFilter(BaseViewHolder helper, GoodsFilterBase filter) {
        TextView tvText = helper.getView(R.id.tv_filter_text_info);
        // Padding is read before the background change because setting a background can replace
        // the view's padding with the drawable's. The left and right values are then put back and
        // top and bottom are forced to 0.
        int left = tvText.getPaddingLeft();
        int right = tvText.getPaddingRight();
        tvText.setBackgroundResource(filter.isSelect() ? R.drawable.bg_tag_blue_hollow : R.drawable.bg_tag_grey);
        tvText.setPadding(left, 0, right, 0);
        tvText.setCompoundDrawables(filter.isSelect() ? tickDrawable : null, null, null, null);
        tvText.setText(filter.getName());
        tvText.setOnClickListener(FilterTagClickListener.create(this, filter, tvText, left, right));
    }

    void onFilterClick(GoodsFilterBase filter, TextView tvText, int left, int right, View view) {
        if (multiSelect) {
            // The result of clickToSelect picks the style: true shows the blue outline and tick,
            // false shows the grey tag without a tick.
            if (filter.clickToSelect()) {
                tvText.setBackgroundResource(R.drawable.bg_tag_blue_hollow);
                tvText.setPadding(left, 0, right, 0);
                tvText.setCompoundDrawablesWithIntrinsicBounds(tickDrawable, null, null, null);
            } else {
                tvText.setBackgroundResource(R.drawable.bg_tag_grey);
                tvText.setPadding(left, 0, right, 0);
                tvText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            // A tap on a tag that is already selected does nothing here, and this branch does not
            // deselect other tags.
            if (!filter.isSelect()) {
                filter.setSelect(true);
                tvText.setBackgroundResource(R.drawable.bg_tag_blue_hollow);
                tvText.setPadding(left, 0, right, 0);
                tvText.setCompoundDrawablesWithIntrinsicBounds(tickDrawable, null, null, null);
                if (listener != null) {
                    listener.onFilterSelected(filter.getId());
                }
            }
        }
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, null, false);
    }

    @Override
    public void setNewData(List data) {
        super.setNewData(data);
        filters = data;
    }

    public void resetSelection() {
        // filters is assigned only by setNewData, so this needs setNewData to have run first.
        for (GoodsFilterBase filter : filters) {
            filter.resetSelect();
        }
        setNewData(filters);
    }

    interface OnFilterSelectedListener {

        void onFilterSelected(int id);
    }
}
