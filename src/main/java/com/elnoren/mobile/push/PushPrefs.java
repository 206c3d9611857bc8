/*
 * Stores push registration data in one private SharedPreferences file: the device token, the time
 * the token was last uploaded, and integer and boolean flags kept under the listed keys. Every
 * write opens the file, makes one edit and commits it synchronously. Every read falls back to a
 * default: 0 for ints, true for booleans and "" for strings. saveTokenTime writes the upload time
 * as a string, and isTokenTimeValid parses that string back, so both must use the same date
 * pattern.
 */
package com.elnoren.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushPrefs {
    public static final String SHARED_PREFS_NAME = "push_shared_data";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TOKEN_TIME = "token_Time";

    public static final String KEY_ADD_CLIENT_STATE = "add_client_state";
    public static final String KEY_CANCEL_CLIENT_STATE = "cancel_client_state";
    public static final String KEY_FIRST_ADD_CLIENT_STATE = "first_add_client_state";
    public static final String KEY_ACCEPT_PUSH_MSG = "accept_push_msg";

    /**
     * True only when a non-empty token is stored; a missing key reads as "", which gives false.
     */
    public static boolean hasToken(Context context) {
        return !TextUtils.isEmpty(getStringPref(context, KEY_TOKEN));
    }

    /**
     * Writes an empty string instead of removing the key, so a later read gets "" and any caller
     * that tests for emptiness treats the time as absent.
     */
    public static void clearTokenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOKEN_TIME, "");
        editor.commit();
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    /**
     * Records the current local time, to the second, in the pattern that isTokenTimeValid parses:
     * month and day without padding and a 24-hour clock.
     */
    public static void saveTokenTime(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String timetime = format.format(date);
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOKEN_TIME, timetime);
        editor.commit();
    }

    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A key that was never written reads as 0.
     */
    public static int getIntPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    /**
     * Defaults to true, so any flag that was never written reads as enabled.
     */
    public static boolean getBooleanPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    public static String getStringPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }


    /**
     * Returns true only when the stored time is not in the future and at most the given hours old,
     * e.g. with hours 24 a token time 23.5 hours ago gives 23.5 and true, while 25 hours ago gives
     * false. A tokenTime
     * not in the "yyyy-M-d HH:mm:ss" form makes parse throw, and the caller must handle it.
     */
    public static boolean isTokenTimeValid(String tokenTime, Integer hours) throws Exception {
        // Formatting the current time and parsing it back drops the milliseconds, so both times
        // have whole-second precision before they are subtracted.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String times = format.format(date);
        Date startTime = format.parse(tokenTime);
        Date endTime = format.parse(times);
        long diff = endTime.getTime() - startTime.getTime();
        // A stored time later than now, for example after the device clock was set back, counts as
        // not valid.
        if (diff < 0) {
            return false;
        } else {
            // Converts milliseconds to hours: a diff of 5,400,000 ms gives 1.5.
            double hoursTime = diff * 1.0 / (3600 * 1000) ;
            if (hoursTime <= hours) {
                return true;
            } else {
                return false;
            }
        }
    }
}
