/*
 * Searches models by keyword, stock type and a list of brand ids, and delivers a
 * List<GoodsFilterModelEntry> to a SimpleCallback. The list starts empty and is replaced by a Gson
 * parse of model_list only when retCode is 0 and the key is present. onResult always gets the list
 * with the server's messages, while onFailure forwards transport failures.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterModelEntry;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.http.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class GoodsFilterModelLoader {
    /**
     * Passed to searchByBrand on each call; no other state is kept between calls.
     */
    private Context context;

    GoodsFilterModelLoader(Context context) {
        this.context = context;
    }

    /**
     * keyword, stockType and brandIds go to searchByBrand unchanged. An empty brandIds list is passed as it is.
     */
    void loadFilterModels(String keyword, int stockType, ArrayList<Integer> brandIds,
                          final SimpleCallback callback) {
        // Same argument order as searchByModel in GoodsFilterLoader, with the brand ids inserted
        // before the empty string.
        ApiRequests.searchByBrand(context, keyword, stockType, brandIds, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // Empty default, so a non-zero retCode, a missing model_list or a caught
                // JSONException still deliver a non-null list.
                List<GoodsFilterModelEntry> modelList = new ArrayList<>();

                if (retCode == 0) {
                    try {
                        if (response.has("model_list")) {
                            Gson gson = new Gson();
                            // The TypeToken keeps GoodsFilterModelEntry as the element type so
                            // Gson builds typed entries.
                            modelList = gson.fromJson(response.get
                                            ("model_list").toString(),
                                    new TypeToken<List<GoodsFilterModelEntry>>() {

                                    }.getType());
                        }

                    } catch (JSONException e) {
                        // Only logged; the empty list still goes to onResult.
                        e.printStackTrace();
                    }
                }
                callback.onResult(modelList, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }
}
