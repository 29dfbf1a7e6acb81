/*
 * Maps one part record from a JSON object onto typed fields, and builds a JSON query object of
 * filter values for part lists. decode reads every field by its key constant through opt* calls,
 * so a missing key yields 0, false or an empty string instead of throwing. QueryBuilder collects
 * values through chained setters. Its build method turns them into a JSONObject: seq, search and
 * stock are always put, and every other entry is added only when it holds a non-default value.
 */
package com.eldaren.prints.partsmall.entity;

import android.text.TextUtils;

import com.eldaren.prints.partsmall.base.BaseModel;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartInfo extends BaseModel {
    /**
     * int
     * 配件ID
     */
    public static final String KEY_PART_PART_ID = "part_id";
    /**
     * int
     * 序号
     */
    public static final String KEY_PART_SEQ = "seq";
    /**
     * int
     * 是否为原厂配件,0:否,1:是
     */
    public static final String KEY_PART_IS_ORIGINAL = "is_original";
    /**
     * string
     * 缩略图片路径
     */
    public static final String KEY_PART_PART_AV = "part_av";
    /**
     * string
     * 配件名称
     */
    public static final String KEY_PART_PART_NAME = "part_name";
    /**
     * string
     * 配件型号
     */
    public static final String KEY_PART_PART_MODEL = "part_model";
    /**
     * string
     * 商铺名称
     */
    public static final String KEY_PART_STORE_NAME = "store_name";
    /**
     * int
     * 销量
     */
    public static final String KEY_PART_SALE_NUM = "sale_num";
    /**
     * int
     * 配件价格
     */
    public static final String KEY_PART_PRICE = "price";
    /**
     * int
     * 库存
     */
    public static final String KEY_PART_STOCK = "stock";

    /**
     * Filled from the part_id key, not from an id key.
     */
    private int id;
    private int seq;
    /**
     * True only when is_original is exactly 1; 0, any other number or a missing key all give
     * false.
     */
    private boolean isOriginal;
    private String avatar;
    private String name;
    private String model;
    private String storeName;
    private int saleNum;
    /**
     * Read with optInt, so a fractional JSON number is cut to its integer part, e.g. 12.9 becomes
     * 12.
     */
    private int price;
    private int stock;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public void setOriginal(boolean original) {
        isOriginal = original;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * Overwrites every field on each call, so decoding into an existing instance resets any field
     * whose key is absent to 0, false or an empty string instead of keeping the old value.
     */
    @Override
    public void decode(JSONObject jsonObj) {
        setId(jsonObj.optInt(KEY_PART_PART_ID));
        setSeq(jsonObj.optInt(KEY_PART_SEQ));
        // Maps the 0/1 flag to a boolean; the raw number is not kept.
        setOriginal(jsonObj.optInt(KEY_PART_IS_ORIGINAL) == 1);
        setAvatar(jsonObj.optString(KEY_PART_PART_AV));
        setName(jsonObj.optString(KEY_PART_PART_NAME));
        setModel(jsonObj.optString(KEY_PART_PART_MODEL));
        setStoreName(jsonObj.optString(KEY_PART_STORE_NAME));
        setSaleNum(jsonObj.optInt(KEY_PART_SALE_NUM));
        setPrice(jsonObj.optInt(KEY_PART_PRICE));
        setStock(jsonObj.optInt(KEY_PART_STOCK));
    }

    @Override
    public JSONObject encode(Object obj) {
        return null;
    }

    /**
     * Fields start at 0 or null, and build treats those defaults as "not set" for every entry
     * except seq, search and stock.
     */
    public static class QueryBuilder {

        private int seq;
        private String search;                          //搜索关键字
        private int stock;
        private String appKey;                                              //商铺key
        private int price;                                                  //价格
        private int sales;                                                  //销量
        /**
         * LinkedHashSet drops duplicates and keeps insertion order, so each JSON array lists every
         * value once, in the order first added.
         */
        private LinkedHashSet<String> models;                               //机型筛选
        private LinkedHashSet<Integer> brandCodes;                          //品牌筛选
        private LinkedHashSet<Integer> warehouses;                          //仓库所在地筛选
        private LinkedHashSet<Integer> provinces;                           //省市筛选
        private LinkedHashSet<Integer> regions;                             //地区筛选
        private LinkedHashSet<Integer> partTypes;                           //配件种类筛选

        /**
         * Each setter returns this so calls chain, e.g. new
         * QueryBuilder().seq(20).appKey("k").build().
         */
        public QueryBuilder seq(int seq) {
            this.seq = seq;
            return this;
        }

        public QueryBuilder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public QueryBuilder search(String search) {
            this.search = search;
            return this;
        }

        /**
         * Example: seq 5, search "abc", no appKey gives {"seq":5,"search":"abc","stock":0}. With
         * search left null, Android's JSONObject.put removes the key, so only seq and stock
         * remain.
         */
        public JSONObject build() {
            JSONObject queryObj = new JSONObject();
            try {
                queryObj.put("seq", seq);
                queryObj.put("search", search);
                queryObj.put("stock", stock);
                // TextUtils.isEmpty is true for both null and "", so an empty key is left out
                // rather than sent blank.
                if (!TextUtils.isEmpty(appKey)) queryObj.put("app_key", appKey);
                // Price and sales are sent only when nonzero, so 0 means no filter; stock above is
                // sent even when it is 0.
                if (price != 0) queryObj.put("price", price);
                if (sales != 0) queryObj.put("sales", sales);
                // Each set is sent only when it is non-null and non-empty, and under a JSON key
                // that differs from the field name, e.g. models becomes "model" and brandCodes
                // becomes "brand_code".
                if (models != null && models.size() > 0) {
                    JSONArray modelArr = new JSONArray();
                    for (String model : models)
                        modelArr.put(model);
                    queryObj.put("model", modelArr);
                }
                if (brandCodes != null && brandCodes.size() > 0) {
                    JSONArray brandArr = new JSONArray();
                    for (int brand : brandCodes)
                        brandArr.put(brand);
                    queryObj.put("brand_code", brandArr);
                }
                if (warehouses != null && warehouses.size() > 0) {
                    JSONArray warehouseArr = new JSONArray();
                    for (int warehouse : warehouses)
                        warehouseArr.put(warehouse);
                    queryObj.put("warehouse", warehouseArr);
                }
                if (provinces != null && provinces.size() > 0) {
                    JSONArray provinceArr = new JSONArray();
                    for (int province : provinces)
                        provinceArr.put(province);
                    queryObj.put("province", provinceArr);
                }
                if (regions != null && regions.size() > 0) {
                    JSONArray regionArr = new JSONArray();
                    for (int region : regions)
                        regionArr.put(region);
                    queryObj.put("region", regionArr);
                }
                if (partTypes != null && partTypes.size() > 0) {
                    JSONArray partTypeArr = new JSONArray();
                    for (int partType : partTypes)
                        partTypeArr.put(partType);
                    queryObj.put("part_type", partTypeArr);
                }
            } catch (JSONException e) {
                // The exception is printed and not rethrown, so callers always get an object back,
                // holding whatever entries were put before the failure.
                e.printStackTrace();
            }
            return queryObj;
        }
    }
}
