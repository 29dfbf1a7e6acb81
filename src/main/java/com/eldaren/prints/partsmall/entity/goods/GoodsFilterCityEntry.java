/*
 * Maps the city_id and city_name JSON keys onto the shared filter methods; a missing key gives 0
 * or null.
 */
package com.eldaren.prints.partsmall.entity.goods;

/**
 * Warehouse city filter option. getId() returns city_id and getName() returns city_name.
 */
public class GoodsFilterCityEntry extends GoodsFilterBase {
    private int city_id;
    private String city_name;

    @Override
    int getFilterId() {
        return city_id;
    }

    @Override
    String getFilterName() {
        return city_name;
    }
}
