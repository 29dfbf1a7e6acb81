/*
 * Lists part search results as one item_search_part row per PartInfo, showing only its name.
 * convert casts each item to PartInfo before bindPart, so the list must hold PartInfo objects
 * only.
 */
package com.eldaren.prints.partsmall.module.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.PartInfo;

import java.util.List;

public class PartNameAdapter extends BaseQuickAdapter {

    public PartNameAdapter(List<PartInfo> data) {
        super(R.layout.item_search_part, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindPart(helper, (PartInfo) item);
    }

    protected void bindPart(BaseViewHolder helper, PartInfo item) {
        helper.setText(R.id.tv_search_part_name, item.getName());
    }
}
