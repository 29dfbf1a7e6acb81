/*
 * Reads the whole reply body into memory, gunzips it when needed, decodes it as UTF-8 and builds a
 * JSONObject. Malformed JSON throws, and HttpClientManager turns that into onError.
 */
package com.eldaren.okhttp.callback;

import com.eldaren.okhttp.util.GzipHeaders;
import com.eldaren.okhttp.util.GzipUtils;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Parses the reply body as a JSON object, gunzipping it first when the reply says it is gzip.
 * An empty body gives null.
 */
public abstract class JsonCallback extends BaseCallback<JSONObject> {

    @Override
    public JSONObject parseNetworkResponse(Response response) throws Exception {
        byte[] bytes = response.body().bytes();
        if (GzipHeaders.isGzipEncoded(response.headers())) {
            bytes = GzipUtils.gunzip(bytes);
        }
        String text = new String(bytes, "UTF-8");
        // Because of trim, a body of only whitespace also gives null.
        return text.trim().isEmpty() ? null : new JSONObject(text);
    }
}
