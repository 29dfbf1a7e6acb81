/*
 * Reports a status code, an int title and a message, then completion.
 */
package com.eldaren.prints.partsmall.http;

public interface StatusCallback {
    void onStatus(int statusCode, int title, String message);

    void onComplete();
}
