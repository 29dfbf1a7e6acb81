/*
 * Forwards MovieRecorderView's record-finished callback to RecordVideoActivity.finishWithVideo,
 * which either rejects a too-short clip with a toast or returns the file path as the activity
 * result.
 */
package com.eldaren.prints.partsmall.media.video;

import com.eldaren.prints.partsmall.widget.MovieRecorderView;

final class RecordFinishListener implements MovieRecorderView.OnRecordFinishListener {

    private final RecordVideoActivity activity;

    private RecordFinishListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    public static MovieRecorderView.OnRecordFinishListener wrap(RecordVideoActivity activity) {
        return new RecordFinishListener(activity);
    }

    @Override
    public void onRecordFinish() {
        activity.finishWithVideo();
    }
}
