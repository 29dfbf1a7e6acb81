/*
 * Gson-filled group with no setters. device_list holds Device options and is null, not empty, when
 * the reply omits it.
 */
package com.eldaren.prints.partsmall.entity.goods;

import java.io.Serializable;
import java.util.List;

/**
 * A machine type with its devices (device_brand_list).
 */
public class DeviceType implements Serializable {
    private String device_type_name;
    private List<Device> device_list;

    public String getDevice_type_name() {
        return device_type_name;
    }

    public List<Device> getDevice_list() {
        return device_list;
    }
}
