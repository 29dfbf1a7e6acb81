/*
 * Gets each parsed reply from HttpHelper, or onFailure when none is usable.
 */
package com.eldaren.prints.partsmall.http;

import org.json.JSONObject;

public interface ResultCallback {

    void onFailure();

    void onResponse(JSONObject response, int resCode, String errMsg, String pid);

}
