/*
 * Provides one reusable click listener that hides the soft keyboard for the clicked view.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

import com.eldaren.prints.partsmall.utils.KeyboardUtils;

/**
 * Stateless, so one shared instance serves every view. A click hides the keyboard for that view.
 */
final class HideKeyboardClickListener implements View.OnClickListener {

    private static final HideKeyboardClickListener INSTANCE = new HideKeyboardClickListener();

    private HideKeyboardClickListener() {
    }

    public static View.OnClickListener create() {
        // Always returns the same object, so every caller shares one listener.
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.hideSoftInput(v);
    }
}
