/*
 * Records microphone audio to AMR-NB files with UUID names in the audio directory from
 * AppPreferences, through one lazily created shared instance. startRecord builds a new
 * MediaRecorder and keeps its output path; getVolumeLevel scales its amplitude while recording.
 * cancelRecord releases the recorder and deletes the file, and getOutputPath hands the file to
 * callers. Setup failures show a toast and return false.
 */
package com.eldaren.prints.partsmall.media.audio;

import android.media.MediaRecorder;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.io.File;
import java.util.UUID;

/**
 * Sound recorder
 */
public class AudioRecorder {

    public RecordListener listener;

    private MediaRecorder recorder;
    /**
     * Read once, when the singleton is built.
     */
    private File recordDir = AppPreferences.getInstance().getAudioDir();
    private String outputPath;
    private static AudioRecorder instance;
    /**
     * Set true only after start() succeeds; gates getVolumeLevel.
     */
    private boolean recording;


    public static AudioRecorder getInstance() {
        // The second null check inside the lock stops a caller that waited on the lock from
        // building a second instance.
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean startRecord() {
        // Any exception from setup, prepare or start is reported as an unusable recording device.
        try {
            recording = false;
            File file = new File(recordDir, generateFileName());
            outputPath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            recording = true;
            if (listener != null) {
                listener.onStarted();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResToast(R.string.text_record_device_can_not_use);
            return false;
        }
    }

    /**
     * Runs the same setup as startRecord and stops at once; it leaves outputPath on the test file
     * and does not notify the listener.
     */
    public boolean testDevice() {
        try {
            File file = new File(recordDir, generateFileName());
            outputPath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            recorder.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResToast(R.string.text_record_device_can_not_use);
            return false;
        }
    }

    private String generateFileName() {
        StringBuilder sb = new StringBuilder(UUID.randomUUID().toString());
        sb.append(".amr");
        return sb.toString();
    }


    public int getVolumeLevel(int maxLevel) {
        if (recording) {
            try {
                // Amplitude 0..32767 maps to 1..maxLevel by integer division: with maxLevel 7,
                // amplitude 16384 gives 1 + 114688/32768 = 4, and 32767 gives 7.
                return 1 + maxLevel * recorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned when not recording or when reading the amplitude fails.
        return 1;
    }

    public void releaseRecorder() {
        recorder.release();
        recorder = null;
    }

    /**
     * Releases before deleting so the recorder no longer writes to the file; afterwards
     * getOutputPath returns null.
     */
    public void cancelRecord() {
        releaseRecorder();
        if (outputPath != null) {
            File f = new File(outputPath);
            f.delete();
            outputPath = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public interface RecordListener {
        void onStarted();
    }
}
