package com.elnoren.android.provider;

import android.content.Context;

import com.elnoren.library.app.AppLifecycleManager;

/**
 * The application context, for code that has no context of its own.
 */
public class ContextProvider {

    public static Context getContext() {
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        return manager != null ? manager.getApplication() : null;
    }
}
