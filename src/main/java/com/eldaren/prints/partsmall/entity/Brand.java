/*
 * Fills a brand from one org.json object with optX reads, so a missing key never throws: a missing
 * brand_code gives 0 and missing text gives an empty string. The class is read-only here, because
 * encode always returns null.
 */
package com.eldaren.prints.partsmall.entity;

import com.eldaren.prints.partsmall.base.BaseModel;

import org.json.JSONObject;

/**
 * One brand of a "brand_list" array. The id is the brand code the goods list filters by.
 */
public class Brand extends BaseModel {

    public static final String KEY_BRAND_CODE = "brand_code";
    public static final String KEY_BRAND_NAME = "brand_name";
    public static final String KEY_ICON = "icon";

    private int id;
    private String name;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        // optInt also converts numeric strings: "12" gives 12, while "abc" gives 0.
        this.id = jsonObject.optInt(KEY_BRAND_CODE);
        this.name = jsonObject.optString(KEY_BRAND_NAME);
        this.icon = jsonObject.optString(KEY_ICON);
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }

    @Override
    public String toString() {
        // Shows all three fields for logging.
        return "Brand{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
