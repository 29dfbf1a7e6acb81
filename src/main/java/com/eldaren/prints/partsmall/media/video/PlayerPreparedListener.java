/*
 * Forwards the VideoView prepared callback to VideoPlayerActivity.onPlayerPrepared, which seeks to
 * the saved position and starts playback; it holds a strong reference to the activity.
 */
package com.eldaren.prints.partsmall.media.video;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    private final VideoPlayerActivity activity;

    private PlayerPreparedListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    public static MediaPlayer.OnPreparedListener wrap(VideoPlayerActivity activity) {
        return new PlayerPreparedListener(activity);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.onPlayerPrepared(mp);
    }
}
