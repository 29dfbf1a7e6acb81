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

/**
 * Loads the model list used for filtering, through searchByBrand.
 */
class GoodsFilterModelLoader {
    private Context context;

    GoodsFilterModelLoader(Context context) {
        this.context = context;
    }

    /**
     * goodsSn, typeId and ids go to searchByBrand unchanged. An empty ids list is passed as it is.
     */
    void loadFilterModels(String goodsSn, int typeId, ArrayList<Integer> ids,
                          final SimpleCallback callback) {
        ApiRequests.searchByBrand(context, goodsSn, typeId, ids, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // Starts empty, so a non-zero retCode, an absent model_list or a JSONException
                // still gives onResult a list.
                List<GoodsFilterModelEntry> rootList = new ArrayList<>();

                if (retCode == 0) {
                    try {
                        if (response.has("model_list")) {
                            Gson gson = new Gson();
                            rootList = gson.fromJson(response.get
                                            ("model_list").toString(),
                                    new TypeToken<List<GoodsFilterModelEntry>>() {

                                    }.getType());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for every server reply. Only retMsg and retInfo tell an error apart from
                // a genuinely empty result.
                callback.onResult(rootList, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }
}
