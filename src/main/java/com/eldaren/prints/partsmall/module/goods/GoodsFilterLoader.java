/*
 * Runs a model search with a keyword and a stock type, and delivers one GoodsFilterAllEntry to a
 * SimpleCallback. A freshly built default entry is replaced by the Gson-parsed screen_list object
 * only when retCode is 0 and the key exists. onResult then receives the entry with retMsg and
 * retInfo, and transport failures reach onFailure.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterAllEntry;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.http.SimpleCallback;

import org.json.JSONException;
import org.json.JSONObject;

class GoodsFilterLoader {
    /**
     * Handed to searchByModel on every call; it is the only state the loader keeps.
     */
    private Context context;

    GoodsFilterLoader(Context context) {
        this.context = context;
    }

    /**
     * Sends keyword and stockType to searchByModel and delivers the parsed screen_list.
     */
    void loadGoodsFilter(String keyword, int stockType, final SimpleCallback callback) {
        // The empty string comes before the callback here, whereas several loaders in this package
        // pass it after the callback.
        ApiRequests.searchByModel(context, keyword, stockType, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {

                // This default entry is what the caller gets when retCode is non-zero (with the
                // server's message), screen_list is absent or a JSONException occurs.
                GoodsFilterAllEntry allEntry = new GoodsFilterAllEntry();

                if (retCode == 0) {
                    try {
                        if (response.has("screen_list")) {
                            Gson gson = new Gson();
                            // screen_list is parsed as a single object, not a list, so its JSON
                            // must be an object whose fields match GoodsFilterAllEntry.
                            allEntry = gson.fromJson(response.get
                                            ("screen_list").toString(),
                                    new TypeToken<GoodsFilterAllEntry>() {

                                    }.getType());
                        }

                    } catch (JSONException e) {
                        // Only logged; the default entry is still delivered below.
                        e.printStackTrace();
                    }
                }
                // Runs for every server answer, so a non-zero retCode shows up as a default entry
                // together with the server's retMsg.
                callback.onResult(allEntry, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }
}
