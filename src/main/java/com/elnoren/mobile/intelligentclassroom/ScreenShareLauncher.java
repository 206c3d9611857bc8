/*
 * Static entry points that start or stop screen sharing by creating a one-shot helper per call.
 * ScreenConnector connects to a screen, ShareScreenLauncher starts and stops a share, and
 * ScreenConnectHelper is used when a connect code is supplied.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.app.Activity;
import android.content.Context;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;

import java.util.List;

public class ScreenShareLauncher {
    /**
     * Passes isInputIp false, so only the local-address check is used.
     */
    public static void connectScreen(Context context, String screenName, List<String> screenIps) {
        connectScreenWithInputFlag(context, screenName, screenIps, false);
    }

    public static void connectScreenWithInputFlag(Context context, String screenName, List<String> screenIps, boolean isInputIp) {
        // Returns early when CommonUtils.isFastClick(500L) reports a repeated tap, so a double tap
        // does not queue two connection checks.
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        new ScreenConnector(context, screenName, screenIps, isInputIp).connect();
    }

    /**
     * Hands the Activity and connect code to ScreenConnectHelper; no isFastClick check is made
     * here.
     */
    public static void connectScreenWithInputFlag(Activity activity, String screenName,
            List<String> screenIps, boolean isInputIp, String connectCode) {
        new ScreenConnectHelper(activity, screenName, screenIps, isInputIp, connectCode).connect();
    }

    public static void stopScreenShare(Context context, int screenShareType, String classId, String courseId) {
        ShareScreenLauncher.stopScreenShare(context, screenShareType, classId, courseId);
    }

    public static void start(Context context, AttShareTeacherScreenData data) {
        // Uses -1 as the command.
        start(context, data, -1);
    }

    public static void start(Context context, AttShareTeacherScreenData data, int command) {
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        new ShareScreenLauncher(context, data, command).startScreenShare();
    }
}
