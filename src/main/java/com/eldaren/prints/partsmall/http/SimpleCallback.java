package com.eldaren.prints.partsmall.http;

/**
 * onStart2 is separate from onResult. Total and size come as strings, as in DataCallback.
 */
public interface SimpleCallback {

    void onStart2();

    void onResult(Object data, String total, String size);
}
