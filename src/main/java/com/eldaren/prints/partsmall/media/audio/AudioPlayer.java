/*
 * Plays one audio source at a time through a single static MediaPlayer that the listener classes
 * of this package share. play creates or resets the player, installs the wrapper listeners and
 * prepares it asynchronously. PreparedListenerHolder then starts it, and the completion and error
 * wrappers release it, so the field is null again after each finished or failed playback.
 */
package com.eldaren.prints.partsmall.media.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.utils.DeviceInfo;

import java.io.IOException;

public class AudioPlayer {

    /**
     * Package-visible so PreparedListenerHolder can start it; null until the first play and after
     * each release.
     */
    static MediaPlayer player;
    private static boolean playing=false;

    public static void play(String path, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        if (TextUtils.isEmpty(path)) {
            if (errorListener != null) {
                //route no audio file exception
                errorListener.onError(null, -1, -1);
            }
            stop();
            release();
            return;
        }
        if (path.startsWith("http://") && !DeviceInfo.isNetworkAvailable(BaseApplication.getInstance())) {
            if (errorListener != null) {
                //route no network exception
                errorListener.onError(null, -2, -2);
            }
            stop();
            release();
            return;
        }

        // reset returns a reused player to the idle state, which setDataSource requires.
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        try {
            player.setOnErrorListener(ErrorListenerWrapper.wrap(errorListener));
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(CompletionListenerWrapper.wrap(completionListener));
            player.setDataSource(path);
            player.setOnPreparedListener(PreparedListenerHolder.getInstance());
            // Returns at once; playback begins in PreparedListenerHolder.onPrepared.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (errorListener != null) {
                //route a file that can not be opened
                errorListener.onError(null, -1, -1);
            }
        }
    }

    public static void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
            playing=false;
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }


    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

}
