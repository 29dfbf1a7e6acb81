/*
 * Only the model key is read from JSON, and getFilterName returns it unchanged, so a missing key
 * gives a null name.
 */
package com.eldaren.prints.partsmall.entity.goods;

/**
 * A printer model offered by the model filter (model_list). Models are chosen and sent back by
 * name, so getName() returns model; the list carries no id and getId() is 0.
 */
public class GoodsFilterModelEntry extends GoodsFilterBase {
    private String model;

    @Override
    int getFilterId() {
        return 0;
    }

    @Override
    String getFilterName() {
        return model;
    }
}
