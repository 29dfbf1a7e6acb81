/*
 * Replacement for the swipe-back library com.jude.swipbackhelper, which no registry serves: a plain
 * stand-in that keeps one SwipeBackPage per Activity and installs no gesture (swipe-back disabled).
 */
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entry point, called from an Activity's onCreate, onPostCreate and onDestroy.
 */
public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackPage> PAGES = new WeakHashMap<Activity, SwipeBackPage>();

    SwipeBackHelper() {
    }

    /** Creates the page of this Activity. */
    public static void onCreate(Activity activity) {
        getCurrentPage(activity);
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

    /** Nothing to attach in the stand-in. */
    public static void onPostCreate(Activity activity) {
    }

    /** Forgets the page of this Activity. */
    public static synchronized void onDestroy(Activity activity) {
        PAGES.remove(activity);
    }
}
