/*
 * Describes a function button from the home page JSON. decode reads the same keys in the same way
 * as FloatButtonInfo, with the opt readers turning missing strings into empty strings and missing
 * numbers into zero. decode fills every field and builds no nested objects.
 */
package com.eldaren.prints.partsmall.entity.home;

import com.eldaren.prints.partsmall.base.BaseModel;

import org.json.JSONObject;

public class ModularBtn extends BaseModel {

    public static final String KEY_NAME = "name";
    public static final String KEY_IS_POWER = "is_power";
    public static final String KEY_ADTYPE = "adtype";
    public static final String KEY_ADMARK = "admark";

    public static final String KEY_ICON = "icon";
    public static final String KEY_DESC = "desc";
    public static final String KEY_FONT_COLOR = "font_color";

    public static final String KEY_PARAMS = "params";

    private String name;//名称
    /**
     * Set by decode to true only when is_power equals 1.
     */
    private boolean isPower;//是否有权限
    private int adType;
    private String adMark;

    private String icon;
    private String desc;
    private String fontColor;

    private String params;
    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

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

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        this.name = jsonObject.optString(KEY_NAME);
        // A missing is_power reads as 0, so the button counts as having no permission unless the
        // server sends 1.
        this.isPower = jsonObject.optInt(KEY_IS_POWER) == 1;
        // adtype defaults to 0 when absent; adMark and params are read next to it as plain
        // strings.
        this.adType = jsonObject.optInt(KEY_ADTYPE);
        this.adMark = jsonObject.optString(KEY_ADMARK);

        this.icon = jsonObject.optString(KEY_ICON);
        this.desc = jsonObject.optString(KEY_DESC);
        this.fontColor = jsonObject.optString(KEY_FONT_COLOR);

        // params stays one unparsed string; a nested JSON value under that key is stored as its
        // text form.
        this.params = jsonObject.optString(KEY_PARAMS);
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }
}
