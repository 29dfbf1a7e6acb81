/*
 * Forwards a click to RecordVideoActivity.onDialogConfirm; that activity sets it as the confirm
 * listener of its camera error dialog.
 */
package com.eldaren.prints.partsmall.media.video;

import android.view.View;

final class DialogConfirmListener implements View.OnClickListener {

    private final RecordVideoActivity activity;

    private DialogConfirmListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener wrap(RecordVideoActivity activity) {
        return new DialogConfirmListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onDialogConfirm(v);
    }
}
