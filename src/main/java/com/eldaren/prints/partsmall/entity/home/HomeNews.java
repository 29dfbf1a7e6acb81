/*
 * Decodes one carousel line with org.json optX reads and has no setters in use during parsing.
 * encode always returns null, so the object only flows from JSON into the app.
 */
package com.eldaren.prints.partsmall.entity.home;

import com.eldaren.prints.partsmall.base.BaseModel;

import org.json.JSONObject;

/**
 * One item of "ad_carousel_list": type 0 is order news, any other type brand news.
 */
public class HomeNews extends BaseModel {

    public static final String KEY_TYPE = "type";
    public static final String KEY_DESC = "desc";

    private int type;
    private String desc;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        // A missing type gives 0, so an item with only a desc is treated as order news.
        this.type = jsonObject.optInt(KEY_TYPE);
        this.desc = jsonObject.optString(KEY_DESC);
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }

    @Override
    public String toString() {
        return "HomeNews{" +
                "type=" + type +
                ", desc='" + desc + '\'' +
                '}';
    }
}
