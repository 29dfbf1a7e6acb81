/*
 * Reports whether a header set's Content-Encoding names gzip.
 */
package com.eldaren.okhttp.util;

import okhttp3.Headers;

public class GzipHeaders {
    public static boolean isGzipEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        if (contentEncoding == null) {
            return false;
        }

        // Parts are compared whole after lowercasing: "GZIP" matches, but "gzip, br" or " gzip"
        // does not.
        String[] contentEncodings = contentEncoding.split(";");
        for (String encoding : contentEncodings) {
            if ("gzip".equals(encoding.toLowerCase())) {
                return true;
            }
        }

        return false;
    }
}
