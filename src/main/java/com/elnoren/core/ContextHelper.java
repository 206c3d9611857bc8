/*
 * Static access to the application object held by the lifecycle manager, plus string resource
 * lookup through it.
 */
package com.elnoren.core;

import android.content.Context;

import com.elnoren.library.app.AppLifecycleManager;

public class ContextHelper {
    public static Context getContext() {
        return AppLifecycleManager.getInstance().getApplication();
    }

    public static String getString2(int id) {
        return getContext().getString(id);
    }

}
