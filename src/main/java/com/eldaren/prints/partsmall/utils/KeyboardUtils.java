/*
 * Measures the soft keyboard from the window's visible display frame: the screen height minus the
 * frame's top offset and minus the frame's height is taken as the keyboard height.
 * getKeyboardHeight stores each nonzero result in AppPreferences and returns the stored value when
 * the difference is zero. getContentHeight builds on that and also subtracts the toolbar
 * dimension. The remaining methods focus a view and ask the input method manager to show or hide
 * the keyboard.
 */
package com.eldaren.prints.partsmall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.helper.AppPreferences;

/**
 * 软键盘显示，隐藏，和其他操作相关的工具类
 */
public class KeyboardUtils {

    public static int getKeyboardHeight(Activity activity) {

        int screenHeight = getScreenHeight(activity);//屏幕高度

        int statusBarHeight = getStatusBarHeight(activity);//状态栏高度

        int visibleFrameHeight = getVisibleFrameHeight(activity);//App内容部高度

        // Example: screen 1920, frame top 60 and frame height 1060 give 800; with no keyboard the
        // frame height is 1860 and the result is 0.
        int keyBoardHeight = screenHeight - statusBarHeight - visibleFrameHeight;//键盘高度 = 屏幕高度 - 状态栏高度 - App内容部高度

        if (keyBoardHeight == 0) {//计算结果为0时使用上次保存的键盘高度
            keyBoardHeight = AppPreferences.getInstance().getKeyboardHeight();
        } else {
            AppPreferences.getInstance().setKeyboardHeight(keyBoardHeight);
        }
        return keyBoardHeight;
    }

    public static int getContentHeight(Activity activity) {
        int screenHeight = getScreenHeight(activity);//屏幕高度

        int statusBarHeight = getStatusBarHeight(activity);//状态栏高度

        int toolbarHeight = getToolbarHeight(activity);//Toolbar高度

        // With no keyboard open this is the height stored from an earlier measurement, so the
        // result is the space that would be left with the keyboard shown.
        int keyboardHeight = getKeyboardHeight(activity);//键盘高度

        return screenHeight - statusBarHeight - toolbarHeight - keyboardHeight;
    }

    public static int getToolbarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // getDimension returns pixels as a float, and the cast drops any fraction.
        return (int) resources.getDimension(R.dimen.size_common_toolbar_height);
    }

    public static boolean isKeyboardShowing(Activity activity) {
        return getScreenHeight(activity) - getStatusBarHeight(activity) - getVisibleFrameHeight(activity) != 0;
    }

    public static int getScreenHeight(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {

        Rect frame = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top offset stands in for the status bar height here.
        return frame.top;
    }

    public static int getVisibleFrameHeight(Activity activity) {
        Rect frame = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    public static void requestFocusAndShowKeyboard(View view) {
        view.requestFocus();
        // showSoftInput is posted rather than called directly, so it runs on a later UI loop pass
        // after the focus request has taken effect.
        view.post(ShowKeyboardRunnable.create(view));
    }

    public static void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
