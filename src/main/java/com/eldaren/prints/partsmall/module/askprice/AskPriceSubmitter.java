/*
 * Sends an enquiry through ApiRequests.submitFeedback and adapts its ResultCallback to
 * DataCallback. A response reaches onData with its code and messages, and a failure reaches
 * onEmpty. With a null callback, both outcomes are dropped.
 */
package com.eldaren.prints.partsmall.module.askprice;

import android.content.Context;

import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.http.ResultCallback;

import java.util.List;

import org.json.JSONObject;

class AskPriceSubmitter {

    void submit(Context context, String name, String mobile, List<Integer> categoryIds, List<String> images, String description, String type, final DataCallback callback) {
        ApiRequests.submitFeedback(context, name, mobile, categoryIds, images, description, type, new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode, String error, String reason) {
                if (callback != null) {
                    // The arguments are passed in order; a retCode of 0 means success.
                    callback.onData(response, retCode, error, reason);
                }
            }

            @Override
            public void onFailure() {
                // A failure carries no data, so it maps to onEmpty with no arguments.
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        });
    }
}
