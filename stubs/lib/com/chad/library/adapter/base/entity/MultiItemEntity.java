/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper, shipped in the
 * app as the obfuscated com.a.a.a.a), which no registry serves: the row-type interface under its
 * real name, which the home page entities implement.
 */
package com.chad.library.adapter.base.entity;

/**
 * An item of a multi-type adapter ({@code com.a.a.a.a.a_2}); its type selects the row layout.
 */
public interface MultiItemEntity {

    int getItemType();
}
