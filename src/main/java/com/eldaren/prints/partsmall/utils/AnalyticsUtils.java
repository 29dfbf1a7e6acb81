/*
 * Static pass-throughs to Umeng's MobclickAgent for page pause and resume tracking, custom events
 * by id and error reports, so callers need only this class and a Context.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtils {
    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void reportError(Context context, Throwable ex) {
        MobclickAgent.reportError(context, ex);
    }
}
