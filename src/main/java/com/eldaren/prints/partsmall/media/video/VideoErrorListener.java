/*
 * Forwards MediaPlayer errors to VideoPlayerActivity.onPlayerError and returns its result.
 * MediaPlayer reads true as handled, while false makes it also call the completion listener.
 */
package com.eldaren.prints.partsmall.media.video;

import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    private final VideoPlayerActivity activity;

    private VideoErrorListener(VideoPlayerActivity act) {
        activity = act;
    }

    public static MediaPlayer.OnErrorListener create(VideoPlayerActivity act) {
        return new VideoErrorListener(act);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return activity.onPlayerError(mp, what, extra);
    }
}
