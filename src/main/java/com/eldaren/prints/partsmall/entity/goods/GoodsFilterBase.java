/*
 * Abstract base for a selectable filter option. Subclasses supply an id and a name through
 * package-private hooks, which the base exposes publicly as getId and getName. The base keeps a
 * selection flag that clickToSelect toggles and resetSelect clears.
 */
package com.eldaren.prints.partsmall.entity.goods;

import java.io.Serializable;

public abstract class GoodsFilterBase implements Serializable {
    private boolean mIsSelect = false;

    public int getId() {
        return getFilterId();
    }

    public String getName() {
        return getFilterName();
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    abstract int getFilterId();

    abstract String getFilterName();

    /*
     * 是否被选中
     */
    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean select) {
        mIsSelect = select;
    }

    /*
     * 点击后处理选择逻辑
     * 返回当前状态，true-被选中了，false-未选中
     */
    public boolean clickToSelect() {
        // Flips the flag and reports the new value: an unselected item becomes selected and the
        // call returns true.
        setSelect(!mIsSelect);
        return isSelect();
    }

    /**
     * 重置选择状态
     */
    public void resetSelect() {
        setSelect(false);
    }
}
