/*
 * Fetches one part's tag records and hands them to a SimpleCallback as a List<GoodsTagRecord>. The
 * list stays empty unless retCode is 0 and device_model_list is present, in which case Gson parses
 * that array. onResult then receives the list with the server's retMsg and retInfo.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.entity.goods.GoodsTagRecord;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.http.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the tag records of one part through requestTagRecords.
 */
class DeviceModelLoader {
    /**
     * Passed to requestTagRecords on each call; it is the loader's only state.
     */
    private Context context;

    DeviceModelLoader(Context context) {
        this.context = context;
    }

    void loadTagRecords(int partId, final SimpleCallback callback) {
        ApiRequests.requestTagRecords(context, partId, new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode,
                                   String retMsg, String retInfo) {
                // Empty default, so a non-zero retCode, a missing key or a caught JSONException
                // still deliver a non-null list.
                List<GoodsTagRecord> modelList = new ArrayList<>();

                if (retCode == 0) {
                    try {
                        if (response.has("device_model_list")) {
                            Gson gson = new Gson();
                            // The TypeToken keeps GoodsTagRecord as the element type through
                            // erasure, so the parsed items are not plain maps.
                            modelList = gson.fromJson(response.get
                                            ("device_model_list").toString(),
                                    new TypeToken<List<GoodsTagRecord>>() {

                                    }.getType());
                        }

                    } catch (JSONException e) {
                        // Only logged; the empty list is still passed to onResult.
                        e.printStackTrace();
                    }
                }
                callback.onResult(modelList, retMsg, retInfo);

            }

            @Override
            public void onFailure() {
                // Network failures are reported only through onFailure.
                callback.onFailure();
            }
        }, "");
    }
}
