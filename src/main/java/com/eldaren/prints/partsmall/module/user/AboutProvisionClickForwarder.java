/*
 * Adapts a click to AboutActivity with no logic of its own; the clicked view is passed through.
 */
package com.eldaren.prints.partsmall.module.user;

import android.view.View;

/**
 * Forwards every click to AboutActivity.onProvisionClick. Each instance is bound to one activity.
 */
final class AboutProvisionClickForwarder implements View.OnClickListener {

    /**
     * Held strongly while the view keeps this listener.
     */
    private final AboutActivity activity;

    private AboutProvisionClickForwarder(AboutActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(AboutActivity activity) {
        return new AboutProvisionClickForwarder(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onProvisionClick(v);
    }
}
