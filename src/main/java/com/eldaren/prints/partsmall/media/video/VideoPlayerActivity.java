/*
 * Plays a video from a path given in the intent, downloading network URLs into a cache file while
 * playback runs on the partial data. downloadVideo runs on a background thread and updates the
 * screen only through PlaybackHandler messages: 0 refreshes progress each second, 1 starts the
 * cache file, 2 restarts after a player error, 3 plays the finished file, 4 deletes the file and
 * reports failure, and 5 closes the screen. The download, the player callbacks and the handler
 * share playable, pendingRestart, errorCount, the lengths and localPath through fields, and
 * seekPosition carries the position across restarts.
 */
package com.eldaren.prints.partsmall.media.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.utils.FileUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoPlayerActivity extends BaseActivity {

    private VideoView videoView;
    private RelativeLayout playLayout;
    private TextView progressText;
    private RelativeLayout progressLayout;

    private PlaybackHandler handler;
    private String cacheKey, playPath;
    /**
     * Points at the .part file while downloading and at the final cache file once complete;
     * message 4 deletes whatever it points at.
     */
    private String localPath;

    private long downloadedLength = 0L;
    private long totalLength = 0L;
    private int errorCount = 0;
    /**
     * Set once playback has started on cached data; from then on the download loop sends restart
     * checks instead of start messages.
     */
    private boolean playable = false;
    /**
     * Set by a player error; the next message 2 reloads the grown file and clears it, and message
     * 3 skips its start while it is set.
     */
    private boolean pendingRestart = false;
    /**
     * Play position in milliseconds, sampled by message 0 and applied on each prepare.
     */
    private int seekPosition = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

        Intent data = getIntent();
        if (data != null) {
            playPath = data.getStringExtra("extra_play_path");
            cacheKey = data.getStringExtra("extra_cache_key");
        }
        // Without a play path the screen closes before any view or handler is set up.
        if (playPath == null) {
            finish();
            return;
        }
        handler = new PlaybackHandler(this);
        setupViews();
        startDownloadIfNeeded();
    }

    private void setupViews() {
        setMainTitle("");
        setCommonBack();
        playLayout = findViewById(R.id.play_layout);
        progressLayout = findViewById(R.id.progress_layout);
        ImageView thumbView = findViewById(R.id.video_thumb_iv);
        videoView = findViewById(R.id.play_video_view);
        progressText = findViewById(R.id.progress_tv);
        String imageUrl = AppConstants.VIDEO_URL + cacheKey + "?vframe/png/offset/0/rotate/auto";
        ImageLoader.getInstance().loadImageWithPlaceholder(imageUrl, thumbView,
                R.mipmap.icon_default_loading, R.mipmap.icon_default_loading);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(PlayerPreparedListener.wrap(this));
        videoView.setOnCompletionListener(VideoCompletionListener.create(this));
        videoView.setOnErrorListener(VideoErrorListener.create(this));
    }

    /**
     * a callback when player have prepared
     * @param mp
     */
    void onPlayerPrepared(MediaPlayer mp) {
        // Resumes from the last position sampled by message 0, or from the start after a
        // completion.
        videoView.seekTo(seekPosition);
        mp.start();
    }

    /**
     * player completion callback
     * @param mp
     */
    void onPlayerCompletion(MediaPlayer mp) {
        // The next prepare then starts from the beginning.
        seekPosition = 0;
        videoView.pause();
    }

    /**
     * pauses the player, marks a pending restart and reports the failure
     */
    boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        pendingRestart = true;
        errorCount++;
        videoView.pause();
        handler.sendEmptyMessage(4);
        // True tells VideoView the error is handled, so it shows no error dialog of its own.
        return true;
    }

    private void startDownloadIfNeeded() {
        // Only network URLs are downloaded; other paths start no thread.
        if (URLUtil.isNetworkUrl(this.playPath)) {
            //run the download thread
            new Thread(VideoRunnable.create(this)).start();
        }
    }

    /**
     * download video from url source
     */
    void downloadVideo() {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream fos = null;
        try {

            URL url = new URL(playPath);
            // openConnection does not connect yet, so the request properties below can still be
            // set before getInputStream.
            conn = (HttpURLConnection) url.openConnection();

            localPath = FileUtils.getVideoCacheDir().getAbsolutePath() + File.separator + cacheKey + ".mp4";
            File file = new File(localPath);
            // A complete cached file from an earlier visit is played directly, with no download.
            if (file.exists()) {
                playable = true;
                handler.sendEmptyMessage(1);
                //the file is exists
                return ;
            }

            // The download goes to a ".part" file that takes the cache name only once it is
            // complete, so a download cut off earlier is never taken for the whole video.
            File partFile = new File(localPath + ".part");
            localPath = partFile.getAbsolutePath();
            file.getParentFile().mkdirs();
            partFile.createNewFile();
            // A .part left by an interrupted download is continued: for example, 300000 saved
            // bytes request "bytes=300000-", and the stream appends to the file.
            downloadedLength = partFile.length();
            fos = new FileOutputStream(partFile, true);
            conn.setRequestProperty("User-Agent", "NetFox");
            conn.setRequestProperty("RANGE", "bytes=" + downloadedLength + "-");
            in = conn.getInputStream();
            // When the server honors the range, this length counts only the remaining bytes, so
            // downloadedLength is added to it below.
            totalLength = conn.getContentLength();

            // An unknown length ends the method here with no progress, start or failure message.
            if (totalLength == -1) {
                //content length is unknown
                return ;
            }

            totalLength += downloadedLength;
            // Bytes are read 50 at a time; message 0 is sent only here and then re-posts itself.
            byte[] buffer = new byte[50];
            int readCount = 0;
            long lastLength = 0L;
            handler.sendEmptyMessage(0);
            while ((readCount = in.read(buffer)) != -1) {
                // Leaving the screen ends the download; the next open goes on from the .part file.
                if (isDestroyed()) {
                    return;
                }
                try {
                    // A failed write ends the download as a failure, and downloadedLength grows
                    // only for bytes actually written.
                    fos.write(buffer, 0, readCount);
                    downloadedLength += readCount;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                }
                if (playable) {
                    // After playback starts, every further 512000 × (errorCount + 1) bytes sends
                    // message 2; for example, every 1024000 bytes after one error.
                    if (downloadedLength - lastLength > (512 * 1000 * (errorCount + 1))) {
                        lastLength = downloadedLength;
                        handler.sendEmptyMessage(2);
                    }
                    continue;
                }
                // Until playback starts, each further 2048000 bytes sends message 1, whose
                // handling sets playable and switches the loop to the branch above.
                if (downloadedLength - lastLength > 2048 * 1000) {
                    lastLength = downloadedLength;
                    handler.sendEmptyMessage(1);
                }
            }
            partFile.renameTo(file);
            // localPath follows the rename, so message 3 and any later message 4 use the final
            // file.
            localPath = file.getAbsolutePath();
            handler.sendEmptyMessage(3);
        } catch (Exception e) {
            e.printStackTrace();
            // Message 4 deletes the partial file, shows the failure and closes the screen.
            handler.sendEmptyMessage(4);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Static, with a weak reference, so queued and delayed messages do not keep a finished
     * activity alive; messages that arrive after it is collected are dropped.
     */
    static class PlaybackHandler extends Handler {

        private WeakReference<VideoPlayerActivity> activityRef;

        public PlaybackHandler(VideoPlayerActivity activity) {
            activityRef = new WeakReference<VideoPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            VideoPlayerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0 : //update download and play progress
                    // Download percent; for example, 1048576 of 4194304 bytes gives "25.00%".
                    String info = String.format("%.2f%%",
                            activity.downloadedLength * 100.0D / activity.totalLength * 1.0D);
                    if (activity.videoView.isPlaying()) {
                        activity.seekPosition = activity.videoView.getCurrentPosition();
                        int duration  = activity.videoView.getDuration();
                        // A zero duration becomes 1 so the percent stays finite.
                        if (duration == 0) {
                            duration = 1;
                        }
                        double playPercent = activity.seekPosition * 100.0D / duration * 1.0D;
                        // Milliseconds become h:m:s; for example, 3725000 ms is 3725 s, shown as
                        // 01:02:05.
                        int seconds = activity.seekPosition / 1000;
                        int hours = seconds / 3600;
                        int minutes = seconds / 60 % 60;
                        int secondItem = seconds % 60;
                        info += String.format(" 播放: %02d:%02d:%02d [%.2f%%]",
                                hours, minutes, secondItem, playPercent);
                    }
                    activity.progressText.setText(info);
                    // Re-posts itself each second; the cycle ends only once the weak reference no
                    // longer yields the activity.
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1: //set the player ready
                    activity.playLayout.setVisibility(View.VISIBLE);
                    activity.progressLayout.setVisibility(View.GONE);
                    activity.playable = true;
                    activity.videoView.setVideoPath(activity.localPath);
                    activity.videoView.start();
                    break;
                case 2: //player error routine
                    if (activity.pendingRestart) {
                        activity.videoView.setVideoPath(activity.localPath);
                        activity.videoView.start();
                        activity.pendingRestart = false;
                    }
                    break;
                case 3: //download finished
                    // A pending restart after a player error skips this start.
                    if (!activity.pendingRestart) {
                        activity.playLayout.setVisibility(View.VISIBLE);
                        activity.progressLayout.setVisibility(View.GONE);
                        activity.videoView.setVideoPath(activity.localPath);
                        activity.videoView.start();
                        activity.pendingRestart = false;
                    }
                    break;
                case 4: //handle error
                    // Runs after download failures and player errors alike, removing the cache or
                    // .part file at localPath.
                    if (activity.localPath != null) {
                        File file = new File(activity.localPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    ToastUtils.showResToast(R.string.text_video_play_failed);
                    // Message 5 finishes the screen one second later.
                    sendEmptyMessageDelayed(5, 1000);
                    break;
                case 5:
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
