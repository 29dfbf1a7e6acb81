/*
 * Builds a small confirmation dialog from one of two layouts and fills it through chained setters,
 * each returning the same dialog. The constructor binds the views and wires both buttons once, and
 * the setters only change text and visibility afterwards. The confirm tap reads the listener field
 * at click time, so a listener set after create still applies. Null checks on the title and cancel
 * views let the same code serve layouts that lack them.
 */
package com.eldaren.prints.partsmall.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;

/**
 * 确认对话框
 * <p>
 * A title (hidden until one is set), a message, a cancel button that closes the dialog and a
 * confirm button that calls the confirm listener. The listener does not close the dialog: callers
 * dismiss it themselves. Layouts: dialog_confirm_layout (default, both buttons) or
 * dialog_ok_btn_dialog_layout (one button, which is the confirm button). Several setters have
 * more than one name, as the callers spell them; each group does one thing.
 */
public class ConfirmDialog extends Dialog {

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private View.OnClickListener mConfirmListener;

    /**
     * The no-title feature is requested before setContentView because a window feature cannot be
     * requested once content has been added. The layout must hold tv_dialog_message and
     * btn_dialog_confirm: the constructor calls setOnClickListener on the confirm view, so a
     * layout without it fails here with a NullPointerException.
     */
    private ConfirmDialog(Context context, int layoutRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        mTvTitle = findViewById(R.id.tv_dialog_title);
        mTvMessage = findViewById(R.id.tv_dialog_message);
        mBtnCancel = findViewById(R.id.btn_dialog_cancel);
        mBtnConfirm = findViewById(R.id.btn_dialog_confirm);
        // The one-button layout has no cancel button.
        if (mBtnCancel != null) {
            mBtnCancel.setOnClickListener(v -> dismiss());
        }
        // With no listener set, a confirm tap does nothing and the dialog stays open.
        mBtnConfirm.setOnClickListener(v -> {
            if (mConfirmListener != null) {
                mConfirmListener.onClick(v);
            }
        });
    }

    /** 默认布局(取消/确定两个按钮) */
    public static ConfirmDialog create(Context context) {
        return create(context, R.layout.dialog_confirm_layout);
    }

    /** 指定布局, 布局中须有 tv_dialog_message 与 btn_dialog_confirm */
    public static ConfirmDialog create(Context context, int layoutRes) {
        return new ConfirmDialog(context, layoutRes);
    }

    /* ---------------- 标题 ---------------- */

    public ConfirmDialog setTitleRes(int titleRes) {
        if (mTvTitle != null) {
            mTvTitle.setText(titleRes);
            mTvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /* ---------------- 内容 ---------------- */

    public ConfirmDialog message(String message) {
        mTvMessage.setText(message);
        mTvMessage.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Resolves the string resource and then goes through message, so the text view is also made
     * visible.
     */
    public ConfirmDialog setMessage(int messageRes) {
        return message(getContext().getString(messageRes));
    }

    /* ---------------- 按钮文字 ---------------- */

    public ConfirmDialog setPositiveText(int textRes) {
        mBtnConfirm.setText(textRes);
        return this;
    }

    /**
     * A no-op in the one-button layout, where mBtnCancel is null.
     */
    public ConfirmDialog setNegativeText(int textRes) {
        if (mBtnCancel != null) {
            mBtnCancel.setText(textRes);
        }
        return this;
    }

    /* ---------------- 确认监听 ---------------- */

    public ConfirmDialog setConfirmListener(View.OnClickListener listener) {
        mConfirmListener = listener;
        return this;
    }
}
