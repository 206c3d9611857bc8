/*
 * Static entry points that start a teacher share or connect a device to a screen by building a
 * one-shot launcher or connector and starting it. The share paths and connectWithOptions drop a
 * call when CommonUtils.isFastClick(500L) reports a repeat tap; connectFromActivity has no such
 * check and carries a connect code.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import android.app.Activity;
import android.content.Context;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;

import java.util.List;

public class ScreenShareLauncher {

    public static void startTeacherShare(Context context, AttShareTeacherScreenData data) {
        // -1 is passed as the command when none is given.
        startTeacherShareWithCommand(context, data, -1);
    }

    public static void startTeacherShareWithCommand(Context context, AttShareTeacherScreenData data, int command) {
        if (CommonUtils.isFastClick(500L)) return;
        new TeacherScreenLauncher(context, data, command).startScreenShare();
    }

    public static void connectByName(Context context, String screenName, List<String> screenIps) {
        connectWithOptions(context, screenName, screenIps, false);
    }

    public static void connectWithOptions(Context context, String screenName, List<String> screenIps, boolean isInputIp) {
        if (CommonUtils.isFastClick(500L)) return;
        // Uses the ScreenConnector from the intelligentclassroom package, which takes no connect
        // code, rather than the one in this package.
        new com.elnoren.mobile.intelligentclassroom.ScreenConnector(context, screenName, screenIps, isInputIp).connect();
    }

    public static void connectFromActivity(Activity activity, String screenName, List<String> screenIps, boolean isInputIp, String connectCode) {
        new ScreenConnector(activity, screenName, screenIps, isInputIp, connectCode).connect();
    }

    public static void startScreenShareType(Context context, int screenShareType, String classId, String courseId) {
        TeacherScreenLauncher.stopScreenShare(context, screenShareType, classId, courseId);
    }
}
