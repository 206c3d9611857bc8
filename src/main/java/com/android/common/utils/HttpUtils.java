/*
 * Builds a date-based code: the device's local date as yyyyMMdd, hashed with MD5 and written as 32
 * lowercase hex digits.
 */
package com.android.common.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HttpUtils {
    /** The day's request code ("enc" parameter): MD5 hex of today's date. */
    public static String getEncode() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(day.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the plain date string is returned instead.
            return day;
        }
    }
}
