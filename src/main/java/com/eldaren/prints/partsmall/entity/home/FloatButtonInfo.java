/*
 * Describes a floating button on the home page, filled from one JSON object by decode. Missing
 * string keys read as empty strings and missing numeric keys as zero, because decode uses the opt
 * readers throughout. Its keys and decode steps match ModularBtn.
 */
package com.eldaren.prints.partsmall.entity.home;

import com.eldaren.prints.partsmall.base.BaseModel;

import org.json.JSONObject;

public class FloatButtonInfo extends BaseModel {

    public static final String KEY_NAME = "name";
    public static final String KEY_IS_POWER = "is_power";
    public static final String KEY_AD_TYPE = "adtype";
    public static final String KEY_AD_MARK = "admark";

    public static final String KEY_ICON = "icon";
    public static final String KEY_DESC = "desc";
    public static final String KEY_FONT_COLOR = "font_color";

    public static final String KEY_PARAMS = "params";

    private String name;
    /**
     * True only when is_power was exactly 1 in the decoded JSON.
     */
    private boolean isPower;
    private int adType;
    private String adMark;
    private String icon;
    private String desc;
    private String fontColor;
    private String params;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPower() {
        return isPower;
    }

    public void setPower(boolean power) {
        isPower = power;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getAdMark() {
        return adMark;
    }

    public void setAdMark(String adMark) {
        this.adMark = adMark;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        this.name = jsonObject.optString(KEY_NAME);
        // Any value but 1 gives false, including a missing key (read as 0) or 2.
        this.isPower = jsonObject.optInt(KEY_IS_POWER) == 1;
        // adtype is stored as given, and is 0 when absent or unreadable as a number; what it means
        // is left to the code that reads getAdType.
        this.adType = jsonObject.optInt(KEY_AD_TYPE);
        this.adMark = jsonObject.optString(KEY_AD_MARK);

        this.icon = jsonObject.optString(KEY_ICON);
        this.desc = jsonObject.optString(KEY_DESC);
        this.fontColor = jsonObject.optString(KEY_FONT_COLOR);

        // params is kept as one unparsed string; a JSON object or array under that key arrives as
        // its text form.
        this.params = jsonObject.optString(KEY_PARAMS);
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }
}
