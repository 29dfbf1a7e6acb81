/*
 * Shows plain strings as scope tags. The caller chooses the item layout, which must contain a
 * goods_scope_tag_tv view for convertScope to fill, and rows are inflated without attaching to the
 * parent.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;

import java.util.List;

public class ScopeTagAdapter extends BaseQuickAdapter {

    public ScopeTagAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertScope(helper, (String) item);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, null, false);
    }

    protected void convertScope(BaseViewHolder helper, String scope) {
        helper.setText(R.id.goods_scope_tag_tv, scope);
    }

}
