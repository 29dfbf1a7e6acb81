/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper, obfuscated as
 * com.a.a.a.a), which no registry serves: {@code b.a} is the obfuscated name of the row-type
 * interface (MultiItemEntity).
 */
package com.a.a.a.a.b;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Obfuscated name of {@link MultiItemEntity}: {@code int getItemType()} picks the row layout in
 * {@code com.a.a.a.a.a_2}.
 */
public interface a extends MultiItemEntity {
}
