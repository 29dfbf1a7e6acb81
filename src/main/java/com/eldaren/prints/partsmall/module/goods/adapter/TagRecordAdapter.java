package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.GoodsTagRecord;

import java.util.List;

/**
 * Read-only list of tag records. Rows have no click handling.
 */
public class TagRecordAdapter extends b_2 {

    public TagRecordAdapter(List<GoodsTagRecord> list) {
        super(R.layout.item_add_tag_record, list);
    }

    @Override
    protected void b(c_2 helper, Object item) {
        convertTagRecord(helper, (GoodsTagRecord) item);
    }

    @Override
    protected View a(int layoutResId, ViewGroup parent) {
        return d_3.inflate(layoutResId, null, false);
    }

    /**
     * Shows the model name, contributor and time exactly as given, with no formatting of the time
     * value.
     */
    protected void convertTagRecord(c_2 helper, GoodsTagRecord record) {
        helper.a(R.id.tv_model, record.getName());
        helper.a(R.id.tv_contributor, record.getAdd_name());
        helper.a(R.id.tv_time, record.getAdd_time());
    }

}
