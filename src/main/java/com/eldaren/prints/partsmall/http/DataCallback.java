package com.eldaren.prints.partsmall.http;

/**
 * Delivers the reply's data with its code, error message and pid, as ResultCallback has them.
 */
public interface DataCallback {
    void onData(Object data, int resCode, String errMsg, String pid);

    void onEmpty();
}
