/*
 * Holds one brand block of the home page, filled from JSON by decode. It reads a title from
 * re_title, an icon string, and a list of Brand objects, each decoded from one entry of
 * brand_list. Modular builds it when its own JSON has a brand_list object.
 */
package com.eldaren.prints.partsmall.entity.home;

import com.eldaren.prints.partsmall.base.BaseModel;
import com.eldaren.prints.partsmall.entity.Brand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandWrapperInfo extends BaseModel {

    public static final String KEY_RE_TITLE = "re_title";
    public static final String KEY_ICON = "icon";
    public static final String KEY_BRAND_LIST = "brand_list";

    private String brandsTitle;
    private String icon;
    private List<Brand> brands;

    public String getBrandsTitle() {
        return brandsTitle;
    }

    public void setBrandsTitle(String brandsTitle) {
        this.brandsTitle = brandsTitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }


    @Override
    public void decode(JSONObject jsonObject) {
        this.brandsTitle = jsonObject.optString(KEY_RE_TITLE);
        this.icon = jsonObject.optString(KEY_ICON);
        // Without a brand_list array the brands field is left as it was, which is null on a new
        // instance; an empty array yields an empty list.
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_BRAND_LIST);
        if (null != jsonArray) {
            List<Brand> brands = new ArrayList<Brand>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                Brand brand = new Brand();
                // Each array slot goes to Brand.decode in turn, so a three-entry array gives three
                // brands in the same order.
                brand.decode(jsonArray.optJSONObject(i));
                brands.add(brand);
            }
            this.brands = brands;
        }
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }

    @Override
    public String toString() {
        return "BrandWrapperInfo{" +
                "brandsTitle='" + brandsTitle + '\'' +
                ", icon='" + icon + '\'' +
                ", brands=" + brands +
                '}';
    }
}
