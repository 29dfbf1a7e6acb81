/*
 * Decodes one banner entry with org.json optX reads, so absent keys give 0 or an empty string
 * instead of throwing. mfId and mfName are read for every entry, even though only type 3 uses
 * them. encode always returns null, so nothing here writes an AdInfo back to JSON.
 */
package com.eldaren.prints.partsmall.entity.home;

import com.eldaren.prints.partsmall.base.BaseModel;

import org.json.JSONObject;

/**
 * One banner page of a Modular "ad" array. type 1 opens a part (mark = part id), 2 a web page
 * (mark = address), 3 a brand's goods list (mark "2", brand in mf_id/mf_name).
 */
public class AdInfo extends BaseModel {

    public static final String KEY_PIC = "pic";
    public static final String KEY_AD_TYPE = "adtype";
    public static final String KEY_AD_MARK = "admark";
    public static final String KEY_MF_ID = "mf_id";
    public static final String KEY_MF_NAME = "mf_name";

    private String picUrl;
    private int type;
    private String mark;
    private int mfId;
    private String mfName;

    public String getPicUrl() {
        return picUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMark() {
        return mark;
    }

    public int getMfId() {
        return mfId;
    }

    public String getMfName() {
        return mfName;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        this.picUrl = jsonObject.optString(KEY_PIC);
        // A missing or non-numeric adtype gives 0, which matches none of the types 1, 2 or 3.
        this.type = jsonObject.optInt(KEY_AD_TYPE);
        // optString turns a numeric admark into text, so a part id sent as 57 is read as "57".
        this.mark = jsonObject.optString(KEY_AD_MARK);
        this.mfId = jsonObject.optInt(KEY_MF_ID);
        this.mfName = jsonObject.optString(KEY_MF_NAME);
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "picUrl='" + picUrl + '\'' +
                ", type=" + type +
                ", mark='" + mark + '\'' +
                ", mfId=" + mfId +
                ", mfName='" + mfName + '\'' +
                '}';
    }
}
