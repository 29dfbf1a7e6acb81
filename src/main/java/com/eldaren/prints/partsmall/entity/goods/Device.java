/*
 * Only id and name are read from JSON; the package-private overrides are how GoodsFilterBase
 * reaches these private fields.
 */
package com.eldaren.prints.partsmall.entity.goods;

/**
 * A device, model or part label (device_list, part_label_list, model_list). getId() and
 * getName() come from the base class and return id and name.
 */
public class Device extends GoodsFilterBase {
    private int id;
    private String name;

    @Override
    int getFilterId() {
        return id;
    }

    @Override
    String getFilterName() {
        return name;
    }
}
