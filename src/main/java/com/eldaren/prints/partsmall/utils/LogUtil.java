/*
 * Thin static wrappers over android.util.Log that turn the message into a string before passing it
 * on, so a null message never reaches Log.
 */
package com.eldaren.prints.partsmall.utils;

import android.util.Log;

/**
 * 日志工具类
 * <p>
 * Static pass-throughs to android.util.Log. d writes at debug level, i at info level and error at
 * error level. A null message is written as "null".
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The Throwable is passed on, so Log writes its stack trace after the message.
     */
    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
