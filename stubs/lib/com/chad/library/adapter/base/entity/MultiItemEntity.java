/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper), which no registry
 * serves: the row-type interface, which the home page and cart entities implement.
 */
package com.chad.library.adapter.base.entity;

/**
 * An item of a multi-type adapter ({@link com.chad.library.adapter.base.BaseMultiItemQuickAdapter}); its type selects the row layout.
 */
public interface MultiItemEntity {

    int getItemType();
}
