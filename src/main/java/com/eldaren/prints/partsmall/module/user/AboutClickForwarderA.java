package com.eldaren.prints.partsmall.module.user;

import android.view.View;

/**
 * Forwards every click to AboutActivity.onProvisionClick. Each instance is bound to one activity.
 */
final class AboutClickForwarderA implements View.OnClickListener {

    private final AboutActivity activity;

    private AboutClickForwarderA(AboutActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(AboutActivity activity) {
        return new AboutClickForwarderA(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onProvisionClick(v);
    }
}
