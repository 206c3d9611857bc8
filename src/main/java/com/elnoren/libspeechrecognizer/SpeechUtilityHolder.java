/*
 * Lazily creates one shared speech SDK utility using double-checked locking; the field is
 * volatile, so other threads see the fully created instance.
 */
package com.elnoren.libspeechrecognizer;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

public class SpeechUtilityHolder {
    public static volatile SpeechUtility utility;

    public static SpeechUtility getUtility(Context cxt) {
        if (utility == null) {
            synchronized (SpeechUtilityHolder.class) {
                if (utility == null) {
                    utility = SpeechUtility.createUtility(cxt.getApplicationContext(), "appid=YOUR_APP_ID");
                }
            }
        }
        return utility;
    }
}
