/*
 * Ties a Camera preview to the lifetime of its surface and records from that camera with
 * MediaRecorder. surfaceCreated opens the camera and starts the preview. startRecord unlocks the
 * camera, hands it to a new MediaRecorder and posts a one-second ticker. stopRecord can be called
 * by the caller, the ticker or surfaceDestroyed; it stops the recorder, locks the camera back and
 * notifies the listener. Camera, recorder, flag and counter are shared fields, and the camera is
 * freed only when the surface goes away.
 */
package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.eldaren.prints.partsmall.R;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview (child SurfaceView R.id.surfaceview) that records an MP4 video with sound from
 * startRecord until stopRecord, or until the maximum length is reached.
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

    /**
     * Longest recording in seconds; recording stops by itself when it is reached.
     */
    private static final int RECORD_MAX_TIME = 10;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    /**
     * 1,048,576 bits per second for the video stream.
     */
    private static final int VIDEO_BIT_RATE = 1024 * 1024;

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * A main-looper handler, so the ticker and the automatic stop run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordFinishListener onRecordFinishListener;
    private OnOpenListener openListener;
    /**
     * Kept apart from the camera, so the choice is applied again whenever a camera is opened.
     */
    private boolean flashOn = false;
    private boolean recording = false;
    private int mTimeCount;
    /**
     * Replaced by each startRecord and kept after stopRecord, so it is still available when the
     * finish listener runs.
     */
    private File mRecordFile;

    /**
     * Counts whole seconds while recording and stops at RECORD_MAX_TIME.
     */
    private final Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            // With a limit of 10, ticks run at 1 s through 10 s and the tenth calls stopRecord, so
            // mTimeCount ends at 10.
            mTimeCount++;
            if (mTimeCount >= RECORD_MAX_TIME) {
                stopRecord();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_movie_recorder, this);
        SurfaceView surfaceView = findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setOpenListener(OnOpenListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping the recording before freeing lets the recorder give the camera back first.
        if (recording) {
            stopRecord();
        }
        freeCamera();
    }

    /**
     * Opens the back camera and starts the portrait preview; a failure goes to the open listener.
     */
    private boolean initCamera() {
        // Returns true when a camera is already open, so startRecord can call this without opening
        // it again.
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open();
            // Turns the preview by 90 degrees to match a portrait screen.
            camera.setDisplayOrientation(90);
            // Applied before the preview starts, so a chosen torch is on from the first frame.
            applyFlash();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a half-opened camera, so a later attempt can open it again.
            freeCamera();
            if (openListener != null) {
                openListener.onOpenError(e);
            }
            return false;
        }
    }

    private void freeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                // lock comes before release, so the camera is back with this process if a recorder
                // had unlocked it.
                camera.lock();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when release throws, so the next initCamera opens a new camera.
            camera = null;
        }
    }

    public void setFlashLight(boolean on) {
        flashOn = on;
        // Works with or without an open camera; without one, the choice waits for initCamera.
        applyFlash();
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            // Cameras without a flash reject the mode; recording still works.
            e.printStackTrace();
        }
    }

    /**
     * Starts recording into a new file; the listener runs when the recording stops.
     */
    public void startRecord(OnRecordFinishListener onRecordFinishListener) {
        if (recording) {
            return;
        }
        this.onRecordFinishListener = onRecordFinishListener;
        // Reset before anything can fail, so getTimeCount reads 0 after a failed start.
        mTimeCount = 0;
        // Opens the camera here too if the surface has not done so. A failure has already been
        // reported to the open listener.
        if (!initCamera()) {
            return;
        }
        try {
            // App-specific movies folder on external storage, or the internal files folder when
            // that storage is not available.
            File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (dir == null) {
                dir = getContext().getFilesDir();
            }
            dir.mkdirs();
            // createTempFile adds a unique part to the name, so earlier recordings are not
            // overwritten.
            mRecordFile = File.createTempFile("recording", ".mp4", dir);

            // The camera must be unlocked before MediaRecorder.setCamera can take it over.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // MediaRecorder needs this order: sources, output format, size and encoders, output
            // file, prepare, start. Setting an encoder before the format throws
            // IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            mediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
            // The preview is portrait, so the file is marked to be shown turned by 90 degrees.
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            // The first tick comes one second after the recording starts.
            handler.postDelayed(timeTask, 1000);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Undoes the partial setup. recording stays false, so neither stopRecord nor the
            // finish listener runs.
            releaseRecorder();
            freeCamera();
            if (openListener != null) {
                openListener.onOpenError(e);
            }
        }
    }

    /**
     * Stops a running recording, keeps the preview going and tells the finish listener.
     */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        // Cleared first, so a second stopRecord from the ticker or surfaceDestroyed returns at
        // once.
        recording = false;
        // Stops the ticker when the stop comes from the caller.
        handler.removeCallbacks(timeTask);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting leaves no valid data; the short time is caught by the
            // caller's length check.
            e.printStackTrace();
        }
        releaseRecorder();
        if (camera != null) {
            try {
                // Takes the camera back from the recorder, so the preview and the next startRecord
                // can use it.
                camera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (onRecordFinishListener != null) {
            // Runs for every stop, including the automatic one at the time limit and the one from
            // surfaceDestroyed.
            onRecordFinishListener.onRecordFinish();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // The recorder is reset and then released; null marks that none is active.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Whole seconds recorded so far (or by the last recording).
     */
    public int getTimeCount() {
        // Counted by the ticker, so the value is whole seconds rounded down: a recording stopped
        // at 2.7 s reads 2.
        return mTimeCount;
    }

    /**
     * The file of the current or last recording.
     */
    public File getRecordFile() {
        return mRecordFile;
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    public interface OnOpenListener {
        void onOpenError(Exception e);
    }
}
