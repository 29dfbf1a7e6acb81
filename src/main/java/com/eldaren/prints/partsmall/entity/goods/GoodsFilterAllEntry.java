/*
 * Serializable container for the full set of goods filter options: brand, region, province,
 * warehouse and part type lists, each typed to its own entry class. Each list stays null until its
 * setter runs, and the getters return the stored references unchanged.
 */
package com.eldaren.prints.partsmall.entity.goods;

import java.io.Serializable;
import java.util.List;

public class GoodsFilterAllEntry implements Serializable {

    /**
     * Its items extend GoodsFilterBase, so each brand carries its own selection flag and id.
     */
    private List<GoodsFilterBrandEntry> brand_code_list;
    /**
     * Region options are typed as GoodsFilterDeliverEntry items.
     */
    private List<GoodsFilterDeliverEntry> region_list;
    private List<GoodsFilterProvinceEntry> province_list;
    /**
     * The warehouse options are typed as GoodsFilterCityEntry items rather than a
     * warehouse-specific class.
     */
    private List<GoodsFilterCityEntry> warehouse_list;
    /**
     * Its items extend GoodsFilterBase, with part_type serving as each item's id.
     */
    private List<GoodsFilterPartTypeEntry> part_type_list;

    public List<GoodsFilterBrandEntry> getBrand_code_list() {
        return brand_code_list;
    }

    public void setBrand_code_list(List<GoodsFilterBrandEntry> brand_code_list) {
        // Stores the given list reference directly, so the caller and this object share one list.
        this.brand_code_list = brand_code_list;
    }

    public List<GoodsFilterDeliverEntry> getRegion_list() {
        return region_list;
    }

    public void setRegion_list(List<GoodsFilterDeliverEntry> region_list) {
        this.region_list = region_list;
    }

    public List<GoodsFilterProvinceEntry> getProvince_list() {
        return province_list;
    }

    public void setProvince_list(List<GoodsFilterProvinceEntry> province_list) {
        this.province_list = province_list;
    }

    public List<GoodsFilterCityEntry> getWarehouse_list() {
        return warehouse_list;
    }

    public void setWarehouse_list(List<GoodsFilterCityEntry> warehouse_list) {
        this.warehouse_list = warehouse_list;
    }

    public List<GoodsFilterPartTypeEntry> getPart_type_list() {
        return part_type_list;
    }

    public void setPart_type_list(List<GoodsFilterPartTypeEntry> part_type_list) {
        this.part_type_list = part_type_list;
    }
}
