/*
 * Gives the shown, hidden and destroyed callbacks empty default bodies, so an implementer writes
 * only the ones it reacts to.
 */
package com.elnoren.android.app;

import android.app.Activity;

import com.elnoren.library.app.ActivityStateListener;

/**
 * An ActivityStateListener whose callbacks do nothing unless overridden.
 */
public interface ActivityLifecycleListener extends ActivityStateListener {
    @Override
    default void onActivityShown(Activity activity) {
    }

    @Override
    default void onActivityHidden(Activity activity) {
    }

    @Override
    default void onActivityDestroyed(Activity activity) {
    }
}
