package com.eldaren.prints.partsmall.http;

/**
 * onFailure (a request that got no reply) is separate from onResult. Total and size come as
 * strings, as in DataCallback.
 */
public interface SimpleCallback {

    void onFailure();

    void onResult(Object data, String total, String size);
}
