/*
 * Result handler for HttpClientManager.execute: parseNetworkResponse turns a 2xx reply into T and
 * onResponse receives it, while transport failures, non-2xx codes and parse exceptions all go to
 * onError.
 */
package com.eldaren.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the result of a call that HttpClientManager runs. The methods may run on OkHttp's
 * dispatcher thread.
 */
public abstract class BaseCallback<T> {

    /**
     * Called with the built request just before the call is enqueued.
     */
    public void onBefore(Request request) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
