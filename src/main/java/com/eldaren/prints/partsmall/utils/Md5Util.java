/*
 * Hashes a string with MD5 through MessageDigest and formats the 16-byte digest as hex text.
 */
package com.eldaren.prints.partsmall.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Util {

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits; "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72". A null text is hashed as "".
     */
    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xFF reads the signed byte as 0 to 255, so byte -1 gives "ff"
                // rather than "ffffffff". Values below 16 give one digit, so a 0 is added in front
                // to keep two digits per byte.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both are always available on Android.
            throw new IllegalStateException(e);
        }
    }
}
