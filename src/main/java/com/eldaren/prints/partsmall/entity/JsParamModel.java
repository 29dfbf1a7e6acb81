/*
 * Holds an action code and a goods id as a serializable pair. The two code values declared here
 * are CODE_GOOD_DETAIL (3) and CODE_SHOPPING_CART (6), and toString prints both fields.
 */
package com.eldaren.prints.partsmall.entity;

import java.io.Serializable;

public class JsParamModel implements Serializable {

    public static final int CODE_GOOD_DETAIL = 3;
    public static final int CODE_SHOPPING_CART = 6;
    private int code;
    private int goodsid;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(int goodsid) {
        this.goodsid = goodsid;
    }

    @Override
    public String toString() {
        return "JsParamModel{" +
                "code=" + code +
                ", goodsid=" + goodsid +
                '}';
    }
}
