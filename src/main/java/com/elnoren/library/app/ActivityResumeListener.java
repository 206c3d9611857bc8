package com.elnoren.library.app;

import android.app.Activity;

/**
 * Empty ActivityLifecycleListener; subclasses override only the callbacks they need.
 */
public class ActivityResumeListener implements ActivityStateListener{
    /**
     * Deliberately a no-op, so a subclass that overrides nothing receives no events.
     */
    @Override
    public void onActivityShown(Activity activity) {

    }

    @Override
    public void onActivityHidden(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
