package com.eldaren.prints.partsmall.module.home.adapter;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.PartInfo;

import java.util.List;

/**
 * Each row shows only the part name; items are cast to PartInfo, so the list must hold PartInfo
 * objects.
 */
public class PartNameAdapter extends b_2 {

    public PartNameAdapter(List<PartInfo> data) {
        super(R.layout.item_search_part, data);
    }

    @Override
    protected void b(c_2 helper, Object item) {
        bindPart(helper, (PartInfo) item);
    }

    protected void bindPart(c_2 helper, PartInfo item) {
        helper.a(R.id.tv_search_part_name, item.getName());
    }
}
