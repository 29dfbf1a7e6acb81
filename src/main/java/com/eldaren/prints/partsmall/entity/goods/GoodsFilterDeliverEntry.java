/*
 * Maps the region_id and region_name JSON keys onto the shared filter methods; a missing key gives
 * 0 or null.
 */
package com.eldaren.prints.partsmall.entity.goods;

/**
 * Delivery region filter option. getId() returns region_id and getName() returns region_name.
 */
public class GoodsFilterDeliverEntry extends GoodsFilterBase {
    private int region_id;
    private String region_name;

    @Override
    int getFilterId() {
        return region_id;
    }

    @Override
    String getFilterName() {
        return region_name;
    }
}
