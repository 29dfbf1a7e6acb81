/*
 * Drives a hold-to-talk recording from touch events. ACTION_DOWN asks the shared AudioRecorder to
 * start. Its onStarted callback sets recording and begins a 100 ms volumeTask loop on the main
 * Handler, which updates the dialog and adds to recordTime. MOVE switches between the send and
 * cancel states. UP or CANCEL stop the loop before the recorder is cancelled or released, and
 * reset then returns the button to idle. The recording flag, state and recordTime are shared by
 * the touch code, the callback and the posted tasks.
 */
package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.media.audio.AudioRecorder;
import com.eldaren.prints.partsmall.media.audio.RecordDialog;

/**
 * Hold-to-talk button. Pressing starts an AMR recording with a dialog showing the volume, sliding
 * up out of the button and releasing cancels it, releasing inside sends it unless it is too short.
 */
public class AudioRecorderButton extends Button implements AudioRecorder.RecordListener {

    /**
     * state drives the button text and the dialog view. recording is set only once the recorder
     * reports that it has started, so the two can differ while the microphone is opening.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    /**
     * Highest volume level; RecordDialog shows mipmap icon_voice_level_1 to icon_voice_level_7.
     */
    private static final int MAX_VOICE_LEVEL = 7;
    /**
     * Recordings shorter than this, in seconds, are dropped as too short.
     */
    private static final float MIN_RECORD_TIME = 0.6f;
    /**
     * Tick length of volumeTask in ms; each tick adds 0.1 s to recordTime.
     */
    private static final long VOLUME_INTERVAL = 100;
    /**
     * How long the too-short message stays up, in ms, before dismissTask closes the dialog.
     */
    private static final long TOO_SHORT_DISMISS_DELAY = 1300;

    private int state = STATE_NORMAL;
    private boolean recording = false;
    /**
     * Counted only by volumeTask ticks, so it moves in 0.1 s steps: a press released after five
     * ticks holds about 0.5 and is too short.
     */
    private float recordTime;
    /**
     * 50 dp in pixels, for example 100 px at density 2.0.
     */
    private final int distanceToCancel;

    private final RecordDialog recordDialog;
    private final AudioRecorder audioRecorder;
    /**
     * Posts volumeTask and dismissTask; calling removeCallbacks on it is what stops them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRecordListener audioRecordListener;

    /**
     * Adds the elapsed time and shows the current volume every VOLUME_INTERVAL ms while recording.
     */
    private final Runnable volumeTask = new Runnable() {
        @Override
        public void run() {
            // The recording check ends the loop even if a tick was already queued when
            // stopRecording ran.
            if (recording) {
                recordTime += VOLUME_INTERVAL / 1000f;
                recordDialog.setVoiceLevel(audioRecorder.getVolumeLevel(MAX_VOICE_LEVEL));
                // Reposts itself, giving one tick per VOLUME_INTERVAL until recording is cleared.
                handler.postDelayed(this, VOLUME_INTERVAL);
            }
        }
    };

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            recordDialog.dismiss();
        }
    };

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        distanceToCancel = (int) (50 * context.getResources().getDisplayMetrics().density);
        recordDialog = new RecordDialog(context);
        // The recorder is shared; setListener on each press points its callbacks back at this
        // button.
        audioRecorder = AudioRecorder.getInstance();
        setText(R.string.text_hold_to_talk);
    }

    public void setAudioRecordListener(AudioRecordListener listener) {
        this.audioRecordListener = listener;
    }

    /**
     * Called by AudioRecorder once the microphone is really recording.
     */
    @Override
    public void onStarted() {
        recording = true;
        // recordTime restarts here rather than on the press, so the time before the microphone
        // opened is not counted.
        recordTime = 0;
        recordDialog.show();
        recordDialog.showRecording();
        recordDialog.setVoiceLevel(1);
        handler.postDelayed(volumeTask, VOLUME_INTERVAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a pending too-short dismissal so it cannot close the dialog of this new
                // recording.
                handler.removeCallbacks(dismissTask);
                // Set before recording starts, so the text changes at once while the dialog waits
                // for onStarted.
                changeState(STATE_RECORDING);
                if (audioRecordListener != null) {
                    audioRecordListener.onRecordStart();
                }
                audioRecorder.setListener(this);
                if (!audioRecorder.startRecord()) {
                    // The recorder already told the user the microphone cannot be used.
                    reset();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves before onStarted are ignored, which leaves the state at STATE_RECORDING.
                if (recording) {
                    changeState(wantToCancel(x, y) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Released before onStarted: there is no recording to keep, so only the button is
                // reset.
                if (!recording) {
                    reset();
                    break;
                }
                // The length check comes first, so a short press is dropped even when the finger
                // is in the cancel area.
                if (recordTime < MIN_RECORD_TIME) {
                    // stopRecording runs before the recorder is cancelled or released, so no
                    // volumeTask tick reads the volume afterwards.
                    stopRecording();
                    audioRecorder.cancelRecord();
                    // The dialog stays open with the too-short message and closes after 1.3 s.
                    recordDialog.showTooShort();
                    handler.postDelayed(dismissTask, TOO_SHORT_DISMISS_DELAY);
                } else if (state == STATE_RECORDING) {
                    stopRecording();
                    // Only this branch calls releaseRecorder instead of cancelRecord, and the
                    // output path is read after it for the listener.
                    audioRecorder.releaseRecorder();
                    recordDialog.dismiss();
                    if (audioRecordListener != null) {
                        audioRecordListener.onRecordFinish(recordTime, audioRecorder.getOutputPath());
                    }
                } else {
                    stopRecording();
                    audioRecorder.cancelRecord();
                    recordDialog.dismiss();
                }
                reset();
                break;
            // The system took the gesture away; this is handled like a release in the cancel area.
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    stopRecording();
                    audioRecorder.cancelRecord();
                    recordDialog.dismiss();
                }
                reset();
                break;
            default:
                break;
        }
        // A Button is clickable, so super returns true for DOWN, and the later MOVE and UP events
        // keep coming here.
        return super.onTouchEvent(event);
    }

    /**
     * Back to the idle "hold to talk" state; an unfinished recording is not touched here.
     */
    public void reset() {
        recording = false;
        recordTime = 0;
        handler.removeCallbacks(volumeTask);
        changeState(STATE_NORMAL);
    }

    private void stopRecording() {
        recording = false;
        handler.removeCallbacks(volumeTask);
    }

    private boolean wantToCancel(int x, int y) {
        // Leaving the button sideways or moving more than distanceToCancel above it cancels.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        // Moving the same distance below the button also cancels. With density 2.0 and a 120 px
        // tall button, y below -100 or above 220 cancels.
        return y < -distanceToCancel || y > getHeight() + distanceToCancel;
    }

    private void changeState(int newState) {
        // Same-state calls return here, so the many MOVE events only touch the text and dialog on
        // a real change.
        if (state == newState) {
            return;
        }
        state = newState;
        switch (newState) {
            case STATE_RECORDING:
                setText(R.string.text_release_to_send);
                // Before onStarted the dialog is not shown yet, so only the text changes.
                if (recording) {
                    recordDialog.showRecording();
                }
                break;
            case STATE_WANT_TO_CANCEL:
                setText(R.string.text_release_to_cancel);
                recordDialog.showReleaseToCancel();
                break;
            default:
                setText(R.string.text_hold_to_talk);
                break;
        }
    }

    public interface AudioRecordListener {
        /**
         * The finger went down and recording is about to start.
         */
        void onRecordStart();

        /**
         * A recording of the given length in seconds was saved to filePath.
         */
        void onRecordFinish(float seconds, String filePath);
    }
}
