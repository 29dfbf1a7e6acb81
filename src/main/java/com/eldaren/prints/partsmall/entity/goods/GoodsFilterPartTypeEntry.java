/*
 * Part type filter option: part_type is its filter id and part_type_name its filter name, with the
 * selection state inherited from GoodsFilterBase.
 */
package com.eldaren.prints.partsmall.entity.goods;

public class GoodsFilterPartTypeEntry extends GoodsFilterBase {
    // 配件类型名称
    private String part_type_name;

    // 配件类型
    private int part_type;

    public String getPart_type_name() {
        return part_type_name;
    }

    public void setPart_type_name(String part_type_name) {
        this.part_type_name = part_type_name;
    }

    public int getPart_type() {
        return part_type;
    }

    public void setPart_type(int part_type) {
        this.part_type = part_type;
    }

    @Override
    int getFilterId() {
        // A part_type of 2 therefore surfaces as id 2 through getId.
        return part_type;
    }

    @Override
    String getFilterName() {
        // Returns null when no part type name was set.
        return part_type_name;
    }
}
