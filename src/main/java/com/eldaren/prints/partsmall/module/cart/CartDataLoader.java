/*
 * Issues cart requests through ApiRequests and reports the results through callbacks. One method
 * reads the whole cart; the other two share updateCart and differ only in the operation code they
 * send. The read parses the full response object into a Cart with Gson, while the updates pass
 * code, error and msg straight to a SimpleCallback. Failed requests go to onEmpty or onFailure
 * instead of the data path.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.entity.cart.Cart;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.http.SimpleCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 购物车数据请求
 */
public class CartDataLoader {

    private Context context;

    public CartDataLoader(Context context) {
        this.context = context;
    }

    /**
     * 获取购物车信息
     *
     * @param deviceId 设备id
     */
    public void loadCart(String deviceId, final DataCallback callback) {
        ApiRequests.requestCart(context, deviceId, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int code, String error, String msg) {
                // A blank Cart is passed when code is non-zero, so callers still receive a Cart
                // object on an error.
                Cart result = new Cart();
                if (code == 0) {
                    result = new Gson().fromJson(jsonObject.toString(), new TypeToken<Cart>() {}.getType());
                }
                // The server msg is dropped here and an empty string is passed in its place.
                callback.onData(result, code, error, "");
            }

            @Override
            public void onFailure() {
                callback.onEmpty();
            }
        });
    }

    /**
     * 修改购物车数量
     */
    public void updateCounts(List<Goods> goodsList, final SimpleCallback callback) {
        // Operation code 1 is sent for a count update; removeFromCart sends 2 with the same goods
        // list shape.
        ApiRequests.updateCart(context, 1, goodsList, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int code, String error, String msg) {
                callback.onResult(code, error, msg);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * 移除购物车
     */
    public void removeFromCart(List<Goods> goodsList, final SimpleCallback callback) {
        ApiRequests.updateCart(context, 2, goodsList, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int code, String error, String msg) {
                callback.onResult(code, error, msg);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }
}
