/*
 * Writes debug messages under the EXAM:: tag, and only when the app reports a debug build.
 */
package com.elnoren.mobile.exam.face;

import com.elnoren.android.log.LogFacade;

import appinfo.AppInfo2;

public class ExamFaceLog {
    public static final String TAG = "EXAM::";

    public static void log(String msg) {
        if (AppInfo2.isDebug()) {
            LogFacade.createWriter().d(TAG, msg);
        }
    }
}
