/*
 * Reads screen metrics: the width from the context's resources, or a full DisplayMetrics filled in
 * from the window manager's default display.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕显示相关的工具类
 * <ul>
 * <li>获取屏幕宽度</li>
 * <li>获取屏幕尺寸与密度</li>
 * </ul>
 */

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // 获取屏幕信息
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each call fills a new DisplayMetrics, so the caller may change the result freely.
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
