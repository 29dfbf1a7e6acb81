/*
 * Throws IllegalArgumentException with the message run through String.format, and never returns.
 */
package com.eldaren.okhttp.util;

public class Preconditions {
    public static void throwIllegalArgument(String errorMessage, Object... params) {
        throw new IllegalArgumentException(String.format(errorMessage, params));
    }
}
