/*
 * Static helpers that read facts about the device and the installed app: identifiers, channel,
 * model and OS release, version code and name, screen metrics, and whether the app is in the
 * background or online. Every call reads fresh from system services, preferences or the package
 * manager, with no caching. The package reads return 0 or an empty string when the package cannot
 * be found. getDeviceId works out an id, while getAppKey only returns the one held in preferences.
 */
package com.eldaren.prints.partsmall.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.eldaren.prints.partsmall.helper.AppPreferences;

import java.util.List;
import java.util.UUID;

/**
 * 设备与应用信息工具类
 */
public class DeviceInfo {

    /**
     * The device id the app identifies itself with as a guest ("app_key"): the one stored by
     * WelcomeActivity through AppPreferences.setDeviceId.
     */
    public static String getAppKey(Context context) {
        return AppPreferences.getInstance().getDeviceId();
    }

    /**
     * The phone's device id (IMEI) when the system gives it, else ANDROID_ID. When neither is
     * available the id stored before is kept, or a new random one is made, so the id stays the
     * same across starts once WelcomeActivity has stored it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            // No READ_PHONE_STATE, or the system no longer hands out the IMEI.
            deviceId = null;
        }
        // Four sources are tried in order, each only when the ones before gave null or an empty
        // string: the IMEI, ANDROID_ID, the stored id, and finally a fresh UUID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AppPreferences.getInstance().getDeviceId();
        }
        if (TextUtils.isEmpty(deviceId)) {
            // A random UUID without dashes, 32 hex characters. Nothing here stores it, so this
            // branch gives a new value on every call.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }

    /**
     * The channel from the manifest meta-data UMENG_CHANNEL, "" when it is not set.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data at all.
            if (ai.metaData != null) {
                Object channel = ai.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    // String.valueOf, so a number given as the value also comes back as text.
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * versionCode of the manifest, 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi == null ? 0 : pi.versionCode;
    }

    /**
     * versionName of the manifest, "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        // A manifest without a versionName also gives an empty string.
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0, because only the basic version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Screen size and density in pixels, as DisplayUtils.getDisplayMetrics reads them.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return DisplayUtils.getDisplayMetrics(context);
    }

    /**
     * True when the app's process is not the one the user is looking at.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first process named after the package decides. Any importance other than
                // IMPORTANCE_FOREGROUND, visible included, counts as background.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null process list, or no matching process, also counts as foreground.
        return false;
    }

    /**
     * True when there is an active network that is connected (or connecting).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connecting network counts too, so this can be true before any traffic is possible.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True when any network is connected, as WebSocketManager checks it.
     */
    public static boolean isNetworkConnected(Context context) {
        return WebSocketManager.getInstance().isNetworkConnected(context);
    }

    /**
     * Called by MyOrderActivity when its views are set up. BaseActivity already sets the window
     * up for every screen (status bar, swipe back), so nothing is left to do here.
     */
    public static void setupActivity(Activity activity) {
    }
}
