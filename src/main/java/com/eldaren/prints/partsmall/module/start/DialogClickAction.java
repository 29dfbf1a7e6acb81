/*
 * Click listener that forwards every click, with its view, to the welcome screen's
 * onDialogDismissClick; create is the only way to build one.
 */
package com.eldaren.prints.partsmall.module.start;

import android.view.View;

final class DialogClickAction implements View.OnClickListener{
    private final WelcomeActivity activity;

    private DialogClickAction(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onDialogDismissClick(v);
    }

    public static View.OnClickListener create(WelcomeActivity activity) {

        return new DialogClickAction(activity);
    }
}
