package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.eldaren.prints.partsmall.R;

import java.util.List;

/**
 * The caller supplies the layout id. That layout must contain goods_scope_tag_tv, which gets the
 * scope text unchanged.
 */
public class ScopeTagAdapter extends b_2 {

    public ScopeTagAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void b(c_2 helper, Object item) {
        convertScope(helper, (String) item);
    }

    @Override
    protected View a(int layoutResId, ViewGroup parent) {
        return d_3.inflate(layoutResId, null, false);
    }

    protected void convertScope(c_2 helper, String scope) {
        helper.a(R.id.goods_scope_tag_tv, scope);
    }

}
