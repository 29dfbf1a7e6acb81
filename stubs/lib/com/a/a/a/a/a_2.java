/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper, obfuscated as
 * com.a.a.a.a), which no registry serves: {@code a_2} is the multi-type list adapter
 * (BaseMultiItemQuickAdapter); each item's type picks its row layout.
 */
package com.a.a.a.a;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Adapter whose items implement {@link MultiItemEntity} (or its obfuscated name
 * {@code com.a.a.a.a.b.a}); the row layout of each type is registered with {@link #a(int, int)}.
 * A type without a registered layout gets an empty row (the binder sees it with that type).
 */
@SuppressWarnings("rawtypes")
public abstract class a_2 extends b_2 {

    private final SparseIntArray layouts = new SparseIntArray();

    public a_2(List data) {
        super(0, data);
    }

    /** addItemType: rows of {@code viewType} use {@code layoutResId}. */
    protected void a(int viewType, int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    @Override
    int layoutFor(int viewType) {
        return layouts.get(viewType, 0);
    }

    @Override
    int typeOf(Object item) {
        return item instanceof MultiItemEntity ? ((MultiItemEntity) item).getItemType() : 0;
    }
}
