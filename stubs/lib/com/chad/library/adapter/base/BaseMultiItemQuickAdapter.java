/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper), which no
 * registry serves: the multi-type list adapter; each item's type
 * picks its row layout.
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Adapter whose items implement {@link MultiItemEntity}; the row layout of each type is registered
 * with {@link #addItemType(int, int)}.
 * A type without a registered layout gets an empty row (the binder sees it with that type).
 */
@SuppressWarnings("rawtypes")
public abstract class BaseMultiItemQuickAdapter extends BaseQuickAdapter {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List data) {
        super(0, data);
    }

    /** Rows of {@code viewType} use {@code layoutResId}. */
    protected void addItemType(int viewType, int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    @Override
    int layoutFor(int viewType) {
        // The library returns a not-found layout id for an unregistered type, and inflating that
        // id fails, where this stub gives an empty row.
        return layouts.get(viewType, 0);
    }

    @Override
    int typeOf(Object item) {
        return item instanceof MultiItemEntity ? ((MultiItemEntity) item).getItemType() : 0;
    }
}
