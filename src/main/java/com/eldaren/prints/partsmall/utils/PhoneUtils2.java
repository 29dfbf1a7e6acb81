package com.eldaren.prints.partsmall.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils2 {
    private TelephonyManager telephonyManager = null;

    public PhoneUtils2(Context context) {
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
            number = telephonyManager.getLine1Number();
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3, number.length());
            }
        }
        return number;
    }

}
