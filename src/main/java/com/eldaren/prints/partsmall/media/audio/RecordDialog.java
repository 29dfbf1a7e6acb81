/*
 * Shows the recording prompt as a themed Dialog with an icon, a volume image and a label, and
 * switches it between recording, release-to-cancel and too-short states. show builds a fresh
 * dialog on each call. Every other method does nothing unless that dialog is showing, so calls
 * made before show or after dismiss are ignored.
 */
package com.eldaren.prints.partsmall.media.audio;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;

/**
 * This class describe a recording dialog
 *
 */
public class RecordDialog {

    private Dialog dialog;
    private ImageView iconView;
    private ImageView voiceView;
    private TextView labelView;
    private Context context;

    public RecordDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Any earlier dialog is dismissed and dropped, so the view fields below always belong to
        // the dialog being shown.
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog = new Dialog(context, R.style.Theme_AudioDialog);
        View view = View.inflate(context, R.layout.dialog_record_voice, null);
        dialog.setContentView(view);
        iconView = dialog.findViewById(R.id.recorder_dialog_icon);
        voiceView = dialog.findViewById(R.id.recorder_dialog_voice);
        labelView = dialog.findViewById(R.id.tv_recorder_dialog_label);
        dialog.show();
    }

    public void showRecording() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.icon_recorder);
            labelView.setText(R.string.text_slide_up_to_cancel);
        }
    }

    public void showReleaseToCancel() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            // The volume image is hidden in the cancel and too-short states and shown again only
            // by showRecording.
            voiceView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.icon_record_audio_cancel);
            labelView.setText(R.string.text_release_to_cancel);
        }
    }

    public void showTooShort() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.icon_voice_too_short);
            labelView.setText(R.string.text_record_too_short);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Only a showing dialog is cleared; a hidden one stays until the next show replaces
            // it.
            dialog = null;
        }
    }

    /**
     * set voice volume level
     * @param level
     */
    public void setVoiceLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            // Resolves the image by name, so level 3 loads mipmap icon_voice_level_3; a level with
            // no such image gets id 0 from getIdentifier.
            int resId = context.getResources().getIdentifier("icon_voice_level_" + level,
                    "mipmap", context.getPackageName());
            voiceView.setImageResource(resId);
        }
    }

}
