package com.eldaren.prints.partsmall.common;

import android.app.Activity;

/**
 * 应用程序状态类
 */
public class AppState {

    public static int currentChatId = 0;
    public static int currentChatType = 0;
    public static String nameMarker = "\u203B";
    public static boolean chatActive = false;
    public static Activity currentActivity;

    /**
     * 字段分隔符
     */
    public static final String fieldSeparator = String.valueOf((char) 1);
}
