/*
 * Loads a part's full detail into a Goods object and submits goods to a cart, both reporting
 * through a SimpleCallback. When retCode is 0, loadGoods parses the whole response body rather
 * than one named key; otherwise it delivers a blank Goods. addToCart delivers only retCode. Both
 * forward transport failures to onFailure, and the loader keeps no state besides the Context.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.http.SimpleCallback;

import java.util.List;

import org.json.JSONObject;

public class GoodsLoader {
    /**
     * Passed to every ApiRequests call made by this loader.
     */
    private Context context;

    public GoodsLoader(Context context) {
        this.context = context;
    }

    /**
     * partId and tag are passed through to requestPartDetail alongside the stored device id.
     */
    public void loadGoods(int partId, String tag, final SimpleCallback callback) {
        // the stored device id is only sent when the user is not logged in
        ApiRequests.requestPartDetail(context, AppPreferences.getInstance().isLogin() ? null : AppPreferences.getInstance()
                .getDeviceId(), partId, tag, new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // A blank default means the caller always receives a non-null Goods. When retCode
                // is non-zero, that object carries no server data and retMsg gives the server's
                // reason.
                Goods goodsBean = new Goods();
                if (retCode == 0) {
                    // Unlike the other loaders, this parse has no has() check or JSONException
                    // handling, because it reads the whole response rather than one key.
                    Gson gson = new Gson();
                    // The entire response JSON is mapped onto Goods, so top-level response field
                    // names must match Goods fields. Gson skips JSON members that have no matching
                    // field.
                    goodsBean = gson.fromJson(response.toString(),
                            new TypeToken<Goods>() {

                            }.getType());
                }
                callback.onResult(goodsBean, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Adds the goods to the cart of appKey through addToCart.
     */
    public void addToCart(String appKey, List<Goods> goods, final SimpleCallback callback) {
        // appKey and the goods list pass through unchanged. The result is the raw retCode, so the
        // caller decides what counts as success.
        ApiRequests.addToCart(context, appKey, goods, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // The response body is ignored; only the code and the two server messages reach
                // the caller.
                callback.onResult(retCode, retMsg, retInfo);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }
}
