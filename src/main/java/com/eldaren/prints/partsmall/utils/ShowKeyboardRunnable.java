/*
 * Asks the input method manager, fetched through the application instance, to show the soft
 * keyboard for one view. KeyboardUtils posts this to the view after requesting focus, so it runs
 * on a later UI pass.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.eldaren.prints.partsmall.app.BaseApplication;

final class ShowKeyboardRunnable implements Runnable {

    private final View view;

    private ShowKeyboardRunnable(View view) {
        this.view = view;
    }

    public static Runnable create(View view) {
        return new ShowKeyboardRunnable(view);
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }
}
