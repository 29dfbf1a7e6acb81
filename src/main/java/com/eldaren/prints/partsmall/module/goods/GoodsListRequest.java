/*
 * Runs one parts search with ApiRequests.searchParts and passes the outcome to a SimpleCallback.
 * Paging, keyword, sort and filter arguments go through unchanged. The "part_list" array is parsed
 * with Gson into a List<Goods>, which is null when errCode is non-zero, the key is missing or the
 * JSON cannot be read. Transport failures go to onFailure instead of onResult.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class GoodsListRequest {
    /**
     * The activity passes its application context here.
     */
    private Context context;

    GoodsListRequest(Context context) {
        this.context = context;
    }

    void requestGoodsList(int seq, String keyword, int stock, int priceSort,
                          int salesSort, ArrayList<String> models, ArrayList<Integer> arrBrandId,
                          ArrayList<Integer> arrCityId, ArrayList<Integer> arrProvinceId,
                          ArrayList<Integer> arrRegionId, ArrayList<Integer> partTypeIds,
                          final SimpleCallback requestCallback) {
        // 未登录时以游客身份请求，传入设备ID
        String visitorDeviceId = AppPreferences.getInstance().isLogin() ? null : AppPreferences.getInstance().getDeviceId();

        ApiRequests.searchParts(context, seq, visitorDeviceId, keyword, stock,
                priceSort, salesSort, models, arrBrandId, arrCityId, arrProvinceId,
                arrRegionId, partTypeIds, "", new ResultCallback() {
                    @Override
                    public void onResponse(JSONObject respJson, int errCode, String errDesc, String msg) {
                        List<Goods> goodsList = null;
                        // Only errCode 0 is parsed; any other code delivers a null list together
                        // with errDesc.
                        if (errCode == 0) {
                            try {
                                // A response without the key yields null, which the activity
                                // treats the same as an empty last page.
                                if (respJson.has("part_list")) {
                                    String goodsStr = respJson.get("part_list").toString();
                                    goodsList = new Gson().fromJson(goodsStr, new TypeToken<List<Goods>>() {
                                    }.getType());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called once for each response, whatever the parsing outcome, so the
                        // caller's dialog and pull state always get closed.
                        requestCallback.onResult(goodsList, errDesc, msg);
                    }

                    @Override
                    public void onFailure() {
                        // A transport failure goes to onFailure rather than onResult, so no error
                        // text reaches the screen.
                        requestCallback.onFailure();
                    }
                });
    }
}
