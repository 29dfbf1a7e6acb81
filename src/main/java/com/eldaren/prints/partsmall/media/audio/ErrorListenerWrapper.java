/*
 * Wraps a caller's error listener so the shared AudioPlayer is stopped and released before the
 * caller gets the MediaPlayer error codes; a null listener is allowed.
 */
package com.eldaren.prints.partsmall.media.audio;

import android.media.MediaPlayer;

final class ErrorListenerWrapper implements MediaPlayer.OnErrorListener {

    private final MediaPlayer.OnErrorListener listener;

    private ErrorListenerWrapper(MediaPlayer.OnErrorListener listener) {
        this.listener = listener;
    }

    public static MediaPlayer.OnErrorListener wrap(MediaPlayer.OnErrorListener listener) {
        return new ErrorListenerWrapper(listener);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //when error occured, stop and release the player
        AudioPlayer.stop();
        AudioPlayer.release();
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        // Reports the error as not handled, whatever the caller's listener returns.
        return false;
    }
}
