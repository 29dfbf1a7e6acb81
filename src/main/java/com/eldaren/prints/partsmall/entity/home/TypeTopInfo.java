/*
 * Reads id, name and title from one type_top object with optX reads, so a missing key gives 0 or
 * an empty string. encode always returns null. The row index pos has a setter but is never touched
 * by decode.
 */
package com.eldaren.prints.partsmall.entity.home;

import com.eldaren.prints.partsmall.base.BaseModel;

import org.json.JSONObject;

/**
 * The "type_top" object of a part type entry: id is the device type, name the row title, title
 * the "more" label. pos is set on the client only.
 */
public class TypeTopInfo extends BaseModel {

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_TITLE = "title";

    private int id;
    private String name;
    private String title;
    /**
     * Not read by decode, so decoding again keeps any position already set; it defaults to 0.
     */
    private int pos;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        // optInt gives 0 when id is missing or cannot be read as a number.
        this.id = jsonObject.optInt(KEY_ID);
        this.name = jsonObject.optString(KEY_NAME);
        this.title = jsonObject.optString(KEY_TITLE);
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }

    @Override
    public String toString() {
        return "TypeTopInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", pos=" + pos +
                '}';
    }
}
