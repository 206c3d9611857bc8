package com.elnoren.library.app;

import android.app.Application;

/**
 * Set-up work handed to AppLifecycleManager (setProtectionCallback); run with the application.
 */
public interface AppInitializer {
    void initialize(Application application);
}
