/*
 * One shared prepared listener for AudioPlayer; it starts the static AudioPlayer.player, not the
 * mp argument, once asynchronous preparation finishes.
 */
package com.eldaren.prints.partsmall.media.audio;

import android.media.MediaPlayer;

/**
 * an holder to hold instance
 */
final class PreparedListenerHolder implements MediaPlayer.OnPreparedListener {

    private static final PreparedListenerHolder instance = new PreparedListenerHolder();

    private PreparedListenerHolder() {
    }

    public static MediaPlayer.OnPreparedListener getInstance() {
        return instance;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AudioPlayer.player.start();
    }
}
