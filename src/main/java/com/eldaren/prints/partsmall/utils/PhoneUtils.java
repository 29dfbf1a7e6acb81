/*
 * Phone helpers: an instance wraps the TelephonyManager looked up in its constructor to read the
 * device's own number, and a static method opens the dialer.
 */
package com.eldaren.prints.partsmall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * 电话工具类
 */
public class PhoneUtils {
    private TelephonyManager telephonyManager = null;

    public PhoneUtils(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * Returns "" without a telephony service, or null if none is reported; "+8612345678901"
     * becomes "12345678901".
     */
    public String getPhoneNumber() {
        String number = "";
        if (telephonyManager != null) {
            // A null from getLine1Number passes through unchanged; only a number starting with +86
            // is cut.
            number = telephonyManager.getLine1Number();
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3, number.length());
            }
        }
        return number;
    }

    /**
     * Opens the dialer with the number filled in; the user still has to press call.
     */
    public static void dial(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }
}
