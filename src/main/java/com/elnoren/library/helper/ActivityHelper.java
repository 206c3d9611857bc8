package com.elnoren.library.helper;

import android.app.Activity;
import android.app.Application;

/** Lets go of what a screen registered with its application while it was shown. */
public class ActivityHelper {

    /** Unregisters callback from activity's application; either being null does nothing. */
    public static void release(Activity activity, Application.ActivityLifecycleCallbacks callback) {
        if (activity == null || callback == null) {
            return;
        }
        activity.getApplication().unregisterActivityLifecycleCallbacks(callback);
    }
}
