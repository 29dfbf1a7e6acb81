/*
 * Maps the province_id and province_name JSON keys onto the shared filter methods; a missing key
 * gives 0 or null.
 */
package com.eldaren.prints.partsmall.entity.goods;

/**
 * Delivery province filter option. getId() returns province_id and getName() returns province_name.
 */
public class GoodsFilterProvinceEntry extends GoodsFilterBase {
    private int province_id;
    private String province_name;

    @Override
    int getFilterId() {
        return province_id;
    }

    @Override
    String getFilterName() {
        return province_name;
    }
}
