/*
 * Read-only Gson record. name, add_name and add_time stay as the server sent them, and add_time is
 * not parsed into a date here.
 */
package com.eldaren.prints.partsmall.entity.goods;

import java.io.Serializable;

/**
 * Who tagged which model for a part, and when (device_model_list).
 */
public class GoodsTagRecord implements Serializable {
    private String name;
    private String add_name;
    private String add_time;

    public String getName() {
        return name;
    }

    public String getAdd_name() {
        return add_name;
    }

    public String getAdd_time() {
        return add_time;
    }
}
