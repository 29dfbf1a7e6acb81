/*
 * A Runnable that calls VideoPlayerActivity.downloadVideo when run, so a thread or handler can
 * start the download. Instances come only from create.
 */
package com.eldaren.prints.partsmall.media.video;

final class VideoRunnable implements Runnable {
    private final VideoPlayerActivity activity;

    private VideoRunnable(VideoPlayerActivity act) {
        activity = act;
    }

    public static Runnable create(VideoPlayerActivity act) {
        return new VideoRunnable(act);
    }

    @Override
    public void run() {
        activity.downloadVideo();
    }
}
