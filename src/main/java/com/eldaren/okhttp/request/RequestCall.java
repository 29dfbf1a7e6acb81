/*
 * Turns one BaseRequest into an OkHttp Call, either on the shared client from HttpClientManager or
 * on a per-call copy with its own timeouts. execute builds the request and the call and stores
 * both. enqueue runs execute, gives the built request to the callback, then passes this object to
 * HttpClientManager, which can read the call through getCall.
 */
package com.eldaren.okhttp.request;

import com.eldaren.okhttp.HttpClientManager;
import com.eldaren.okhttp.callback.BaseCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestCall {
    private BaseRequest baseRequest;
    private Request request;
    private Call call;

    /**
     * Milliseconds; zero, the default, means unset.
     */
    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;

    private OkHttpClient client;

    public RequestCall(BaseRequest request) {
        this.baseRequest = request;
    }

    /**
     * Sets the connect, read and write timeouts, in milliseconds.
     */
    public RequestCall timeout(long timeout) {
        connectTimeout = readTimeout = writeTimeout = timeout;
        return this;
    }

    public RequestCall writeTimeout(long writeTimeout)
    {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public Call execute(BaseCallback callback) {
        request = buildRequest(callback);

        // With no timeout set, the shared client is used as is. If any one is positive, each unset
        // one falls back to 10 seconds: writeTimeout(3000) alone gives connect 10000, read 10000
        // and write 3000.
        if (connectTimeout <= 0 && readTimeout <= 0 && writeTimeout <= 0) {
            call = HttpClientManager.getInstance().getOkHttpClient().newCall(request);
        } else {
            connectTimeout = connectTimeout > 0 ? connectTimeout : 10 * 1000;
            readTimeout = readTimeout > 0 ? readTimeout : 10 * 1000;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 10 * 1000;

            // newBuilder copies the shared client's configuration, so only the three timeouts
            // differ.
            client = HttpClientManager.getInstance().getOkHttpClient().newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build();

            call = client.newCall(request);
        }

        return call;
    }

    private Request buildRequest(BaseCallback callback) {
        return baseRequest.buildRequest(callback);
    }

    /**
     * execute must run first, because onBefore receives the request field that execute sets.
     */
    public void enqueue(BaseCallback callback) {
        execute(callback);

        if (callback != null) {
            callback.onBefore(request);
        }

        HttpClientManager.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }
}
