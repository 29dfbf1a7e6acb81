/*
 * Keeps one process-wide OkHttpClient behind a lazily created singleton and runs prepared calls
 * asynchronously. A caller builds a RequestCall (newBuilder returns the POST builder), then passes
 * it to execute with a BaseCallback. OkHttp's dispatcher reports back, and execute sends each
 * outcome to exactly one of onError or onResponse. setTimeout swaps the shared client for a
 * reconfigured copy, so anyone who already took the old client from getOkHttpClient keeps the old
 * limits.
 */
package com.eldaren.okhttp;

import com.eldaren.okhttp.builder.PostContentBuilder;
import com.eldaren.okhttp.callback.BaseCallback;
import com.eldaren.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Holds the shared OkHttp client and runs calls on its dispatcher.
 */
public class HttpClientManager {
    /**
     * Created on the first getInstance call; that method is synchronized so two threads cannot
     * create two instances.
     */
    private static HttpClientManager instance;

    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Prefixes the message of every HTTP-status error; defaults to the simple class name.
     */
    private String tag = HttpClientManager.class.getSimpleName();

    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public static PostContentBuilder newBuilder() {
        return new PostContentBuilder();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Applies the same limit to connect, read and write. OkHttpClient is immutable, so a rebuilt
     * copy replaces the field.
     */
    public void setTimeout(long timeout, TimeUnit unit) {
        okHttpClient = okHttpClient.newBuilder()
                .connectTimeout(timeout, unit)
                .readTimeout(timeout, unit)
                .writeTimeout(timeout, unit)
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public <T> void execute(RequestCall requestCall, final BaseCallback<T> callback) {
        requestCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Even with no callback the response is closed so its connection is released.
                if (callback == null) {
                    response.close();
                    return;
                }
                // isSuccessful accepts codes 200 to 299; a 404 becomes an error whose message is
                // "HttpClientManager: HTTP status 404" under the default tag.
                if (!response.isSuccessful()) {
                    // The message must not name an exception type: HttpHelper reads those names.
                    callback.onError(call, new Exception(tag + ": HTTP status " + response.code()));
                    response.close();
                    return;
                }
                T result;
                try {
                    result = callback.parseNetworkResponse(response);
                } catch (Exception e) {
                    callback.onError(call, e);
                    return;
                } finally {
                    response.close();
                }
                // Called outside the try, so an exception thrown by onResponse is not reported
                // back through onError as a parse failure.
                callback.onResponse(result);
            }
        });
    }
}
