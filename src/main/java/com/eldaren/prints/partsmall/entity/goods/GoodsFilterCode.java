/*
 * Serializable holder for the ids picked in each goods filter group: brand, city, province, region
 * and part type, each kept as an ArrayList of Integer. Every list is null until set, and the
 * setters keep the caller's list rather than a copy.
 */
package com.eldaren.prints.partsmall.entity.goods;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No constructor creates the lists, so a fresh instance returns null from every getter.
 */
public class GoodsFilterCode implements Serializable {

    // 品牌码
    private ArrayList<Integer> arrBrandId;
    // 地区码
    private ArrayList<Integer> arrCityId;
    // 省码
    private ArrayList<Integer> arrProvinceId;
    // 区域码
    private ArrayList<Integer> arrRegionId;
    // 配件类型
    private ArrayList<Integer> arrPartType;

    public ArrayList<Integer> getArrBrandId() {
        return arrBrandId;
    }

    public void setArrBrandId(ArrayList<Integer> arrBrandId) {
        // Stores the caller's list itself; later additions to that list also appear here.
        this.arrBrandId = arrBrandId;
    }

    public ArrayList<Integer> getArrCityId() {
        return arrCityId;
    }

    public void setArrCityId(ArrayList<Integer> arrCityId) {
        // Same sharing rule as the brand ids: this holder keeps the caller's list, not a copy.
        this.arrCityId = arrCityId;
    }

    public ArrayList<Integer> getArrProvinceId() {
        return arrProvinceId;
    }

    public void setArrProvinceId(ArrayList<Integer> arrProvinceId) {
        // The province list is independent of the city list; setting one does not touch the other.
        this.arrProvinceId = arrProvinceId;
    }

    /**
     * Region ids.
     */
    public ArrayList<Integer> getArrRegionId() {
        // Returns null if setArrRegionId was never called.
        return arrRegionId;
    }

    public void setArrRegionId(ArrayList<Integer> arrRegionId) {
        this.arrRegionId = arrRegionId;
    }

    public ArrayList<Integer> getArrPartType() {
        return arrPartType;
    }

    public void setArrPartType(ArrayList<Integer> arrPartType) {
        // Part type codes stored here are plain Integers; nothing checks them against the Goods
        // part type constants.
        this.arrPartType = arrPartType;
    }
}
