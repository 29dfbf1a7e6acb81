/*
 * Serializable goods entry used both for catalog part data and for shopping cart rows. The catalog
 * fields cover brand, price, stock, model, name, store, sales count, originality, specifications
 * and instructions. The cart fields add a cart id, quantity, sequence, checked, checkable and
 * invalid flags, an edit-time quantity and a view type. The public int constants give the codes
 * for part type, stock filter, sales and price sort order and one view type. The class only stores
 * and returns values and never reads these constants itself.
 */
package com.eldaren.prints.partsmall.entity.goods;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {

    /**
     * Part type codes run from 1 to 3 with no zero entry, so an unset int field holding 0 matches
     * none of them.
     */
    public static final int PART_TYPE_COMPONENT = 1;//	整机部件
    public static final int PART_TYPE_CONSUMABLE = 2;//	耗材
    public static final int PART_TYPE_MACHINE = 3;//干机

    /**
     * Here 0 is the code that applies no stock filter, unlike the part type codes, which start at
     * 1.
     */
    public static final int STOCK_TYPE_ALL = 0;//	所有
    public static final int STOCK_TYPE_OUT_OF_STOCK = 1;//无货
    public static final int STOCK_TYPE_HAS_STOCK = 2;//有货

    /**
     * Sales and price sort codes share one numbering, so a single value from 0 to 2 maps onto
     * either sort key.
     */
    public static final int SALES_SORT_TYPE_DEFAULT = 0;//默认
    public static final int SALES_SORT_TYPE_ASC = 1;//升序
    public static final int SALES_SORT_TYPE_DES = 2;//降序

    public static final int PRICE_SORT_TYPE_DEFAULT = 0;//默认
    public static final int PRICE_SORT_TYPE_ASC = 1;//升序
    public static final int PRICE_SORT_TYPE_DES = 2;//降序

    /**
     * The only view type named here; viewType defaults to 0 until setViewType is called.
     */
    public static final int TYPE_NO_CHECKBOX = 1;//不显示checkBox


    private int brand_id;
    private String address;
    private String brand;
    /**
     * Kept as a whole-number long; any scaling or formatting for display is up to callers.
     */
    private long price;
    /**
     * A long, while the cart quantity num is an int, so callers comparing the two widen num.
     */
    private long stock;// 库存数量
    /**
     * Null until set; the getter returns the stored reference without substituting an empty list.
     */
    private List<String> self_add_device;//	自增机型
    private List<String> part_av_list;//	所有子配件id
    private String part_av;//	子配件id
    private String part_model;//	型号
    private String part_name;//	名称
    private String store_name;
    private int part_id;//	配件ID
    private int sale_num;//	销量
    private int is_original;//是否是原装 1：是 0：否
    private String specifications;//	规格
    private String instructions;//说明书
    private String default_device;

    // 购物车列表
    private boolean isChecked;
    /**
     * From here on the fields describe the item as a cart row; a catalog-only entry leaves them at
     * 0 or false.
     */
    private int cart_id;
    private int num;
    private int seq;
    /**
     * Held apart from num so an edited quantity can sit alongside the committed one; nothing in
     * this class copies it into num.
     */
    private int editNum;//选中情况下 经过编辑后暂存的数量
    private boolean isCheckable;
    /**
     * Defaults to false and changes only through setInvalid.
     */
    private boolean isInvalid;
    private int viewType;

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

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
        // The boolean accessors drop the field's is prefix, so the bean property is named invalid
        // and is read through isInvalid.
        isInvalid = invalid;
    }

    public boolean isCheckable() {
        return isCheckable;
    }

    public void setCheckable(boolean checkable) {
        isCheckable = checkable;
    }

    public int getEditNum() {
        return editNum;
    }

    public void setEditNum(int editNum) {
        this.editNum = editNum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getIs_original() {
        // Returns the raw int; use isOriginal when only a yes or no is needed.
        return is_original;
    }

    public void setIs_original(int is_original) {
        this.is_original = is_original;
    }

    public boolean isOriginal() {
        // Only 1 counts as original; 0, an unset field or any other value gives false.
        return is_original == 1;
    }

    public List<String> getPart_av_list() {
        return part_av_list;
    }

    public void setPart_av_list(List<String> part_av_list) {
        // Stores the caller's list itself, so later changes to that list show through this object.
        this.part_av_list = part_av_list;
    }

    public String getPart_av() {
        return part_av;
    }

    public void setPart_av(String part_av) {
        this.part_av = part_av;
    }

    public int getPart_id() {
        return part_id;
    }

    public void setPart_id(int part_id) {
        this.part_id = part_id;
    }

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    public String getPart_model() {
        return part_model;
    }

    public void setPart_model(String part_model) {
        this.part_model = part_model;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public int getSale_num() {
        return sale_num;
    }

    public void setSale_num(int sale_num) {
        this.sale_num = sale_num;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getStock() {
        return stock;
    }

    public void setStock(long stock) {
        this.stock = stock;
    }

    public List<String> getSelf_add_device() {
        return self_add_device;
    }

    public void setSelf_add_device(List<String> self_add_device) {
        this.self_add_device = self_add_device;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDefault_device() {
        return default_device;
    }

    public void setDefault_device(String default_device) {
        this.default_device = default_device;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }
}
