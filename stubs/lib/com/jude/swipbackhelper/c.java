/*
 * Replacement for the swipe-back library com.jude.swipbackhelper, which no registry serves: a plain
 * stand-in. {@code c} is the obfuscated name of SwipeBackHelper; some screens call it by that name.
 */
package com.jude.swipbackhelper;

import android.app.Activity;

/**
 * Obfuscated name of {@link SwipeBackHelper}; {@code a(Activity)} is getCurrentPage.
 */
public final class c {

    private c() {
    }

    /** getCurrentPage. */
    public static SwipeBackPage a(Activity activity) {
        return SwipeBackHelper.getCurrentPage(activity);
    }
}
