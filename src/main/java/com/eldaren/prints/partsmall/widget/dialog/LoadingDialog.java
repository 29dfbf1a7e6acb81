/*
 * Shows a titleless loading dialog whose message is set at construction and can be replaced later
 * through setMessage, which writes to the same text view.
 */
package com.eldaren.prints.partsmall.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;

/**
 * 等待对话框: a spinning progress bar with a message under it.
 */
public class LoadingDialog extends Dialog {

    private TextView mTvMessage;

    public LoadingDialog(Context context, String message) {
        super(context);
        // The window feature is requested before content is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_layout);
        mTvMessage = findViewById(R.id.tv_loading_msg);
        setMessage(message);
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
    }
}
