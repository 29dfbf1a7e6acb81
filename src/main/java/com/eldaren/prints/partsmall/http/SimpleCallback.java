package com.eldaren.prints.partsmall.http;

/**
 * onFailure (a request that got no reply) is separate from onResult, which gets the error
 * message and pid as DataCallback does.
 */
public interface SimpleCallback {

    void onFailure();

    void onResult(Object data, String errMsg, String pid);
}
