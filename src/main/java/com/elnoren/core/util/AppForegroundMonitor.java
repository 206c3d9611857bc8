/*
 * Decides, from ActivityManager and KeyguardManager data, whether the app counts as being in the
 * background, and sends paired start and stop broadcasts around that state. One lazily created
 * shared instance holds the context. init() must run before isInBackground() or
 * isTopActivityOtherApp(), because it fetches the two system services they read. Two static flags
 * carry state between calls: backgroundCached switches isInBackground() to a shortcut that only
 * checks the top task, and stopBroadcastSent lets sendStartBroadcast() fire only after
 * sendStopBroadcast() has fired.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

@SuppressWarnings("deprecation")
public class AppForegroundMonitor {
    public static AppForegroundMonitor instance;

    // 后台进程是否已缓存
    public static boolean backgroundCached = false;

    public static boolean stopBroadcastSent = false;
    public Context appContext;

    public static AppForegroundMonitor getInstance(Context context) {
        synchronized (AppForegroundMonitor.class) {
            if (instance == null)
                instance = new AppForegroundMonitor(context);

            return instance;
        }
    }

    public AppForegroundMonitor(Context context) {
        appContext = context;
    }

    public boolean initialized = false;
    public ActivityManager activityManager;
    public KeyguardManager keyguardManager;

    /**
     * Returns true at once if the app's own process is foreground or visible, or if the keyguard
     * restricts input. Returns false if the process list is null, or if some process is
     * foreground. When no process is foreground, it caches that fact and answers true unless the
     * top task belongs to another package.
     */
    public final boolean isInBackground() {
        if (!backgroundCached) {
            String packageName = appContext.getPackageName();
            List<RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null)
                return false;

            boolean background = true;
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    int importance = appProcess.importance;
                    if (importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
                            || keyguardManager.inKeyguardRestrictedInputMode())
                        return true;
                }
                // A foreground process of any package clears the flag, so the call ends with false
                // unless the app's own process already returned above.
                if (background && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    background = false;
            }

            // 检测后台进程
            if (background) {
                backgroundCached = true;
                return !isTopActivityOtherApp();
            }
            return false;
        }

        return !isTopActivityOtherApp();
    }

    /**
     * Looks only at the most recent task; an empty task list counts as not another app.
     */
    public boolean isTopActivityOtherApp() {
        List<RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
        if (!taskInfos.isEmpty()) {
            ComponentName componentName = taskInfos.get(0).topActivity;
            if (!componentName.getPackageName().equals(appContext.getPackageName()))
                return true;
        }
        return false;
    }

    public void init() {
        if (!initialized) {
            activityManager = (ActivityManager) appContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            keyguardManager = (KeyguardManager) appContext
                    .getSystemService(Context.KEYGUARD_SERVICE);
            initialized = true;
        }
    }

    public void sendStartBroadcast() {
        // Sends ACTION_START once per earlier stop broadcast; the flag is cleared first, so
        // repeated calls send nothing more.
        if (stopBroadcastSent && instance != null) {
            stopBroadcastSent = false;
            Intent intent = new Intent(BrightnessUtil.ACTION_START);
            if (!Activity.class.isInstance(appContext))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.sendBroadcast(intent);
        }
    }

    public void sendStopBroadcast() {
        // Fires only while isInBackground() is false; setting the flag arms the next
        // sendStartBroadcast().
        if (instance != null && !isInBackground()) {
            stopBroadcastSent = true;
            Intent intent = new Intent(BrightnessUtil.ACTION_STOP);
            appContext.sendBroadcast(intent);
        }
    }
}
