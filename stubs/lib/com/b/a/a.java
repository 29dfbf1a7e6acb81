/*
 * Replacement for the bottom-dialog library (DialogPlus-like, shipped in the app as the obfuscated
 * com.b.a), which no registry serves: {@code com.b.a.a} is the dialog, shown as an
 * android.app.Dialog at the bottom of the screen around a content view.
 */
package com.b.a;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog at the bottom of the screen, full width, showing a content view (white background
 * unless the content draws its own); a tap outside or the back key cancels it. Obfuscated member
 * names as the app calls them: {@code a()} show, {@code c()} dismiss.
 *
 * <pre>
 * com.b.a.a dialog = new com.b.a.a(activity, R.layout.dialog_share)
 *         .setOnClickListener((d, view) -&gt; ..., R.id.plus_dialog_cancel_tv, R.id.share_qq_layout);
 * dialog.a();
 * </pre>
 */
public class a {

    /** Click on a view inside the dialog's content. */
    public interface OnClickListener {
        void onClick(a dialog, View view);
    }

    private final Activity activity;
    private final View content;
    private Dialog dialog;

    /** A dialog around {@code content}. */
    public a(Activity activity, View content) {
        this.activity = activity;
        this.content = content;
    }

    /** A dialog around the layout {@code layoutResId}, inflated now. */
    public a(Activity activity, int layoutResId) {
        this(activity, activity.getLayoutInflater().inflate(layoutResId, null, false));
    }

    /** The content view (to find views in it). */
    public View getContentView() {
        return content;
    }

    /**
     * Calls {@code listener} with this dialog and the clicked view when one of the views with the
     * given ids inside the content is clicked. Ids not found are skipped.
     */
    public a setOnClickListener(final OnClickListener listener, int... viewIds) {
        for (int id : viewIds) {
            View view = content.findViewById(id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(a.this, v);
                        }
                    }
                });
            }
        }
        return this;
    }

    /** show: does nothing while showing or when the Activity is finishing. */
    public void a() {
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                window.setGravity(Gravity.BOTTOM);
            }
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // After show(), so the theme's dialog width does not replace it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** dismiss: does nothing when not showing. */
    public void c() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
