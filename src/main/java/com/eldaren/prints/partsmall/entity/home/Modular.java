/*
 * One block of the home page list, decoded from JSON and shown through a multi-type adapter.
 * getItemType returns the decoded type, so the adapter can pick a layout per TYPE_ value. decode
 * reads the scalar fields, then builds an AdInfo list from ad, a TypeTopInfo from type_top and a
 * BrandWrapperInfo from brand_list, each only when that key holds a value of the right JSON kind.
 * A block may carry several of these whatever its type, because decode checks each key on its own.
 */
package com.eldaren.prints.partsmall.entity.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.eldaren.prints.partsmall.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Modular extends BaseModel implements MultiItemEntity {

    /**
     * Values of the type key; a type outside 1 to 5 is still stored and returned as read.
     */
    public static final int TYPE_LOOP_AD            = 1;//轮播广告
    public static final int TYPE_RECOMMEND_BRAND    = 2;//猜您喜欢信息块
    public static final int TYPE_SINGLE_PRODUCT     = 3;//单个产品展示
    public static final int TYPE_CLASSIFICATION_ENTRY= 4;//分类区块
    public static final int TYPE_BTN                = 5;//功能按钮

    public static final String KEY_MODULAR_TYPE             = "type";
    public static final String KEY_ID                       = "id";
    public static final String KEY_POSITION                 = "position";
    public static final String KEY_ICON                     = "icon";
    public static final String KEY_DESC                    = "desc";
    public static final String KEY_FONT_COLOR              = "font_color";
    public static final String KEY_MODULAR_AD_LIST          = "ad";
    public static final String KEY_MODULAR_TYPE_TOP         = "type_top";
    public static final String KEY_MODULAR_BRAND_LIST       = "brand_list";
    /**
     * Zero when the JSON had no readable type, which matches none of the TYPE_ constants.
     */
    private int type;
    private int id;
    private int position;
    private String icon;
    private String desc;
    private String fontColor;

    /**
     * Null unless the ad array was present and non-empty.
     */
    private List<AdInfo> adInfos;//轮播条目  array

    private TypeTopInfo typeTopInfo;

    private BrandWrapperInfo brandWrapperInfo;//brand_list  猜你喜欢

    /**
     * Not filled by decode, so it stays null unless setHomeNews is called.
     */
    private List<HomeNews> homeNews;

    public List<HomeNews> getHomeNews() {
        return homeNews;
    }

    public void setHomeNews(List<HomeNews> homeNews) {
        this.homeNews = homeNews;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    public void setAdInfos(List<AdInfo> adInfos) {
        this.adInfos = adInfos;
    }

    public TypeTopInfo getTypeTopInfo() {
        return typeTopInfo;
    }

    public void setTypeTopInfo(TypeTopInfo typeTopInfo) {
        this.typeTopInfo = typeTopInfo;
    }

    public BrandWrapperInfo getBrandWrapperInfo() {
        return brandWrapperInfo;
    }

    public void setBrandWrapperInfo(BrandWrapperInfo brandWrapperInfo) {
        this.brandWrapperInfo = brandWrapperInfo;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        this.type                   = jsonObject.optInt(KEY_MODULAR_TYPE);
        this.id                     = jsonObject.optInt(KEY_ID);
        this.position               = jsonObject.optInt(KEY_POSITION);
        this.icon                   = jsonObject.optString(KEY_ICON);

        this.desc                  = jsonObject.optString(KEY_DESC);
        this.fontColor              = jsonObject.optString(KEY_FONT_COLOR);

        //广告对象
        JSONArray adInfosJsonArray = jsonObject.optJSONArray(KEY_MODULAR_AD_LIST);
        // An empty ad array is treated like a missing one and leaves adInfos null instead of an
        // empty list.
        if (null != adInfosJsonArray && adInfosJsonArray.length() > 0) {
            List<AdInfo> adInfos = new ArrayList<AdInfo>();
            for (int i = 0, len = adInfosJsonArray.length(); i < len; i++) {
                AdInfo adInfo = new AdInfo();
                // Entries decode in array order, so the carousel keeps the order the server sent.
                adInfo.decode(adInfosJsonArray.optJSONObject(i));
                adInfos.add(adInfo);
            }
            this.adInfos = adInfos;
        }
        //分类
        JSONObject typeTopJsonObject = jsonObject.optJSONObject(KEY_MODULAR_TYPE_TOP);
        // type_top is decoded only when it is a JSON object; a string or array there leaves
        // typeTopInfo null on a new instance.
        if (null != typeTopJsonObject) {
            TypeTopInfo typeTopInfo = new TypeTopInfo();
            typeTopInfo.decode(typeTopJsonObject);
            this.typeTopInfo = typeTopInfo;
        }
        //品牌
        JSONObject brandsObject = jsonObject.optJSONObject(KEY_MODULAR_BRAND_LIST);
        // brand_list here is a JSON object that wraps a title, an icon and an inner brand_list
        // array, which BrandWrapperInfo.decode reads.
        if (null != brandsObject) {
            BrandWrapperInfo brandWrapperInfo = new BrandWrapperInfo();
            brandWrapperInfo.decode(brandsObject);
            this.brandWrapperInfo = brandWrapperInfo;
        }
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }

    @Override
    public String toString() {
        return "Modular{" +
                "type=" + type +
                ", id=" + id +
                ", position=" + position +
                ", icon='" + icon + '\'' +
                ", desc='" + desc + '\'' +
                ", fontColor='" + fontColor + '\'' +
                ", adInfos=" + adInfos +
                ", typeTopInfo=" + typeTopInfo +
                ", brandWrapperInfo=" + brandWrapperInfo +
                '}';
    }
}
