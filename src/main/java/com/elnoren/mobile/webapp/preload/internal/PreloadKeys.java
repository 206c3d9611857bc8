/*
 * Static helpers that derive a task's string key from its type and id, and report whether the app
 * currently has a network.
 */
package com.elnoren.mobile.webapp.preload.internal;

import android.app.Application;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.preload.PreloadTask;

import app.util4.CommonUtils2;

public class PreloadKeys {
    public static String buildKey(PreloadTask.PreloadType preloadType, String preloadId) {
        if (preloadType != null && CommonUtils2.isNotBlank(preloadId)) {
            // For NOTE with id abc the key is 1_abc; a null type or a blank id gives null.
            return preloadType.value() + "_" + preloadId;
        }
        return null;
    }

    public static String keyOf(PreloadTask preloadTask) {
        if (preloadTask != null) {
            return buildKey(preloadTask.getType(), preloadTask.getId());
        }
        return null;
    }

    public static boolean isAppActive() {
        // Returns false while no Application is registered.
        Application app = AppLifecycleManager.getInstance().getApplication();
        if (app != null) {
            return CommonUtils2.isNetworkAvailable(app);
        }
        return false;
    }
}
