/*
 * Records a video while the user holds the record button, and returns the file path to the caller.
 * Touch down starts MovieRecorderView recording and touch up stops it. The view's finish callback
 * reaches finishWithVideo through RecordFinishListener, which checks the length before setting
 * RESULT_OK. A switch drives the flash light, and a camera open failure shows a non-cancelable
 * dialog whose confirm button closes the screen.
 */
package com.eldaren.prints.partsmall.media.video;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.MovieRecorderView;
import com.eldaren.prints.partsmall.widget.SwitchButton;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

public class RecordVideoActivity extends BaseActivity implements View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, MovieRecorderView.OnOpenListener {

    private MovieRecorderView recordView;
    private SurfaceView surfaceView;
    private ConfirmDialog dialog;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_record_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        setMainTitle("");
        setCommonBack();
        recordView = findViewById(R.id.my_record_video_view);
        surfaceView = recordView.findViewById(R.id.surfaceview);
        Button recordBtn = findViewById(R.id.record_btn);
        // Clicks are cleared so only the touch listener drives recording.
        recordBtn.setOnClickListener(null);
        recordBtn.setOnTouchListener(this);
        SwitchButton lightSwitch = findViewById(R.id.set_flash_light_switch);
        lightSwitch.setOnCheckedChangeListener(this);
        lightSwitch.setChecked(false);

        recordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = recordView.getHeight();
                ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                // Gives the preview a 3:4 width-to-height shape from the measured height; for
                // example, height 1600 gives width 1200.
                params.width = (int) (height * 3.0f / 4.0f);
                surfaceView.setLayoutParams(params);
                // The listener removes itself after the first layout so the width is set once;
                // removeOnGlobalLayoutListener exists from Jelly Bean on, and older versions use
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    recordView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    recordView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        recordView.setOpenListener(this);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordView.startRecord(RecordFinishListener.wrap(this));
                break;
            case MotionEvent.ACTION_UP:
                recordView.stopRecord();
                break;
        }
        // False passes each event on to the button's own handling; because the button is clickable
        // it takes the down event, so the up event still reaches this listener.
        return false;
    }

    /**
     * finish this activity with a video
     */
    void finishWithVideo() {
        // A recording with a time count under 2 is refused with a toast, and the screen stays
        // open.
        if (recordView.getTimeCount() < 2) {
            ToastUtils.showResToast(R.string.text_record_time_to_short);
        } else {
            String path = recordView.getRecordFile().getAbsolutePath();
            Intent data = new Intent();
            // Callers read the path from the result under this extra key.
            data.putExtra("return_extra_video_path", path);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        recordView.setFlashLight(isChecked);
    }

    @Override
    public void onOpenError(Exception e) {
        showCameraErrorDialog();
    }

    private void showCameraErrorDialog() {
        // Built once and reused if the camera fails to open again.
        if (dialog == null) {
            dialog = ConfirmDialog.create(this, R.layout.dialog_ok_btn_dialog_layout);
        }
        dialog.setTitleRes(R.string.text_camera_can_not_use_title)
                .message(getString(R.string.text_camera_can_not_use_msg))
                .setPositiveText(R.string.text_btn_ok)
                .setConfirmListener(DialogConfirmListener.wrap(this));
        // Not cancelable, so the confirm button, which finishes the screen, is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * a confirmation from callback when dialog button clicked
     * @param v
     */
    void onDialogConfirm(View v) {
        try {
            // A dismiss failure is only logged, so finish still runs.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
