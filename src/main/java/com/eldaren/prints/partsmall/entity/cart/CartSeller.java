/*
 * Groups one seller's goods for a cart list and carries that group's list state: invalid,
 * checkable and checked flags, plus a selected item count and a selected total price. As a
 * MultiItemEntity it reports its row kind through getItemType, which returns type, defaulting to
 * TYPE_NORMAL, rather than viewType. The count and total are stored exactly as set and are never
 * computed from part_list_info here, so callers must update them whenever the selection changes.
 */
package com.eldaren.prints.partsmall.entity.cart;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.eldaren.prints.partsmall.entity.goods.Goods;

import java.io.Serializable;
import java.util.List;

public class CartSeller implements MultiItemEntity,Serializable{

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_TIP = 2;
    public static final int TYPE_NO_CHECKBOX = 1;

    private int viewType;
    private boolean isInvalid;
    private boolean isCheckable;
    private int selectCount;     //已选中数量
    /**
     * Held as a long, so the stored total can exceed the int range that a single part's price uses
     * elsewhere.
     */
    private long selectPrice;       //已选中总价
    private int seller;

    private String seller_name;
    /**
     * Starts as TYPE_NORMAL, so a group whose type is never set is reported as a normal row by
     * getItemType.
     */
    private int type = TYPE_NORMAL;//类型
    private List<Goods> part_list_info;
    private boolean isChecked;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isInvalid() {
        return isInvalid;
    }

    public void setInvalid(boolean invalid) {
        isInvalid = invalid;
    }

    public boolean isCheckable() {
        return isCheckable;
    }

    public void setCheckable(boolean checkable) {
        isCheckable = checkable;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public long getSelectPrice() {
        return selectPrice;
    }

    public void setSelectPrice(long selectPrice) {
        this.selectPrice = selectPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public List<Goods> getPart_list_info() {
        return part_list_info;
    }

    public void setPart_list_info(List<Goods> part_list_info) {
        this.part_list_info = part_list_info;
    }

    public int getSeller() {
        return seller;
    }

    public void setSeller(int seller) {
        this.seller = seller;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    /**
     * Returns type, not viewType; changing setViewType has no effect on how a multi-type adapter
     * picks the row layout.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
