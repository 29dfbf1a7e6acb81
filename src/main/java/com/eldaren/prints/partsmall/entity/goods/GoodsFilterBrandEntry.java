/*
 * Brand filter option: brand_code serves as its filter id and brand_name as its filter name. icon
 * is stored, but no selection or id logic uses it.
 */
package com.eldaren.prints.partsmall.entity.goods;

public class GoodsFilterBrandEntry extends GoodsFilterBase {
    //    "brand_code":品牌码
    private int brand_code;
    //    "brand_name":品牌名称
    private String brand_name;
    //    "icon":品牌icon
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public int getBrand_code() {
        return brand_code;
    }

    public void setBrand_code(int brand_code) {
        this.brand_code = brand_code;
    }

    @Override
    int getFilterId() {
        // getId on the base returns this value, so brand code 12 surfaces as id 12.
        return brand_code;
    }

    @Override
    String getFilterName() {
        // Returns null when brand_name was never set, and getName passes that null on.
        return brand_name;
    }
}
