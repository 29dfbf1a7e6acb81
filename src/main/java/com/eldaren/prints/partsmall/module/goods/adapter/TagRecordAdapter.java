/*
 * Lists tag records, each row showing the model name, the name of whoever added it and the time it
 * was added, all set straight from the record's getters. Rows are inflated from
 * item_add_tag_record without a parent, and they have no click handling.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.GoodsTagRecord;

import java.util.List;

public class TagRecordAdapter extends BaseQuickAdapter {

    public TagRecordAdapter(List<GoodsTagRecord> list) {
        super(R.layout.item_add_tag_record, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertTagRecord(helper, (GoodsTagRecord) item);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, null, false);
    }

    protected void convertTagRecord(BaseViewHolder helper, GoodsTagRecord record) {
        helper.setText(R.id.tv_model, record.getName());
        helper.setText(R.id.tv_contributor, record.getAdd_name());
        helper.setText(R.id.tv_time, record.getAdd_time());
    }

}
