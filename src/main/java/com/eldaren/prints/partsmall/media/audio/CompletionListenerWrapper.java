/*
 * Wraps a caller's completion listener so the shared AudioPlayer is released before the caller
 * hears of completion; a null listener is allowed, and then only the release happens.
 */
package com.eldaren.prints.partsmall.media.audio;

import android.media.MediaPlayer;

final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {

    private final MediaPlayer.OnCompletionListener listener;

    private CompletionListenerWrapper(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
    }

    public static MediaPlayer.OnCompletionListener wrap(MediaPlayer.OnCompletionListener listener) {
        return new CompletionListenerWrapper(listener);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //when completed, release the player
        AudioPlayer.release();
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }
}
