package com.eldaren.prints.partsmall.http;

/**
 * Delivers data with its page. Total and size arrive as strings.
 */
public interface DataCallback {
    void onData(Object data, int page, String total, String size);

    void onEmpty();
}
