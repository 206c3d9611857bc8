/*
 * Filters the application-wide activity lifecycle callbacks down to one activity and forwards each
 * matching event to an empty hook that subclasses override. Matching is by reference identity
 * against targetActivity, so events from every other activity are dropped. When the target is
 * destroyed, the adapter unregisters itself from that activity's Application before the destroy
 * hook runs.
 */
package com.elnoren.library.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {

    /**
     * Compared with == in every callback, so only this exact instance triggers the hooks.
     */
    public Activity targetActivity;

    public ActivityLifecycleAdapter(Activity targetActivity) {
        this.targetActivity = targetActivity;
    }

    /**
     * The hooks below do nothing by default; each runs only for the target activity.
     */
    public void handleCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void handleStarted(Activity activity) {
    }

    public void handleSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void handleResumed(Activity activity) {
    }

    public void handleStopped(Activity activity) {
    }

    public void handlePaused(Activity activity) {
    }

    public void handleDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == targetActivity) {
            handleCreated(activity, savedInstanceState);
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (activity == targetActivity) {
            // Unregistering comes before handleDestroyed, so the adapter receives no further
            // callbacks even if the hook throws.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            handleDestroyed(activity);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == targetActivity) {
            handlePaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == targetActivity) {
            handleResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == targetActivity) {
            handleSaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == targetActivity) {
            handleStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == targetActivity) {
            handleStopped(activity);
        }
    }
}
