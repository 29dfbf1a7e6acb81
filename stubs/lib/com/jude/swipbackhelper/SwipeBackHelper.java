/*
 * Replacement for the swipe-back library com.jude.swipbackhelper, which no registry serves: a plain
 * stand-in that keeps one SwipeBackPage per Activity and installs no gesture (swipe-back disabled).
 */
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entry point. The single-letter static methods are the obfuscated names the app calls:
 * {@code b} = onCreate, {@code a} = getCurrentPage, {@code c} = onPostCreate, {@code d} = onDestroy.
 */
public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackPage> PAGES = new WeakHashMap<Activity, SwipeBackPage>();

    SwipeBackHelper() {
    }

    /** onCreate: creates the page of this Activity. */
    public static void b(Activity activity) {
        getCurrentPage(activity);
    }

    /** getCurrentPage (obfuscated name). */
    public static SwipeBackPage a(Activity activity) {
        return getCurrentPage(activity);
    }

    /** The page of this Activity, created on first use. */
    public static synchronized SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page == null) {
            page = new SwipeBackPage();
            PAGES.put(activity, page);
        }
        return page;
    }

    /** onPostCreate: nothing to attach in the stand-in. */
    public static void c(Activity activity) {
    }

    /** onDestroy: forgets the page of this Activity. */
    public static synchronized void d(Activity activity) {
        PAGES.remove(activity);
    }
}
