/*
 * Holds the url, tag, headers and params of an OkHttp request and fills a shared Request.Builder
 * with url, tag and headers at construction. Subclasses supply the body through createBody and set
 * the method in createRequest. buildRequest chains createBody, wrapRequestBody and createRequest
 * in that order. newCall hands this object to a RequestCall, which calls buildRequest when it
 * executes.
 */
package com.eldaren.okhttp.request;

import java.util.Map;

import com.eldaren.okhttp.callback.BaseCallback;
import com.eldaren.okhttp.util.Preconditions;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract  class BaseRequest {
    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected Object tag;
    protected Request.Builder builder = new Request.Builder();

    protected BaseRequest(String url, Object tag, Map<String, String> headers, Map<String, String> params) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.params = params;

        if (url == null) {
            Preconditions.throwIllegalArgument("url can not be null.");
        }

        // Runs last so that url, tag and headers are already assigned.
        initRequest();
    }

    private void initRequest() {
        builder.url(url).tag(tag);

        addHeaders();
    }

    /**
     * The default returns the body unchanged and ignores the callback; subclasses may override it
     * to wrap the body using the callback.
     */
    protected RequestBody wrapRequestBody(RequestBody requestBody, final BaseCallback callback) {
        return requestBody;
    }

    public RequestCall newCall() {
        return new RequestCall(this);
    }

    protected abstract Request createRequest(RequestBody requestBody);

    protected abstract RequestBody createBody();

    //create request
    public Request buildRequest(BaseCallback callback) {
        // Every call creates a fresh body but reuses the one builder, so url, tag and headers from
        // construction carry over to each built Request.
        return createRequest(wrapRequestBody(createBody(), callback));
    }

    /**
     * A subclass that overrides this runs it from BaseRequest's constructor, before the subclass's
     * own fields are assigned. The map's entries replace the builder's headers as a whole.
     */
    protected void addHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        // The caller's headers; null or empty headers leave the builder's headers unset.
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                headersBuilder.add(key, headers.get(key));
            }
            builder.headers(headersBuilder.build());
        }
    }
}
