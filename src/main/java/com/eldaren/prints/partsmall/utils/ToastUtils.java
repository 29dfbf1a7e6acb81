/*
 * Shows short toasts through one lazily created Toast bound to the application context, reusing it
 * so that each new message replaces the text of the one being shown. When AppState.currentActivity
 * is set, the toast is shown on that Activity's UI thread; otherwise it is shown directly on the
 * calling thread.
 */
package com.eldaren.prints.partsmall.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.common.AppState;

/**
 * 全局有效的Toast工具类
 * <p>
 * 使用说明：
 * <ul>
 * <li>AppState.currentActivity不为空时, 在该Activity的UI线程中显示toast</li>
 * <li>将toast的实例控制在1个, 连续快速的显示多个toast时复用同一个实例</li>
 * </ul>
 */

public class ToastUtils {

    private static Toast toast;

    private static Toast getToast() {
        if (toast == null) {
            // The empty starting text is replaced by setText before every show.
            toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    public static void showResToast(int resId) {
        try {
            String str = BaseApplication.getInstance().getResources().getString(resId);
            showToastInternal(str, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
            // If the resource lookup throws, the id's decimal digits are shown instead.
            showToastInternal(String.valueOf(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(CharSequence text) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            showToastInternal(text, Toast.LENGTH_SHORT);
        }
    }

    private static void showToastInternal(final CharSequence text, final int duration) {
        if (!TextUtils.isEmpty(text)) {
            if (AppState.currentActivity != null) {
                AppState.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = getToast();
                        toast.setText(text);
                        toast.setDuration(duration);
                        toast.show();
                    }
                });
            } else {
                Toast toast = getToast();
                toast.setText(text);
                toast.setDuration(duration);
                toast.show();
            }
        }
    }
}
