/*
 * Forwards each MediaPlayer completion event to VideoPlayerActivity.onPlayerCompletion, so the
 * activity handles the end of playback. The constructor is private, so instances come only from
 * create.
 */
package com.eldaren.prints.partsmall.media.video;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final VideoPlayerActivity activity;

    private VideoCompletionListener(VideoPlayerActivity act) {
        activity = act;
    }

    public static MediaPlayer.OnCompletionListener create(VideoPlayerActivity act) {
        return new VideoCompletionListener(act);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.onPlayerCompletion(mp);
    }
}
