package com.torsavel.mobile.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The screen's handler for the messages the cast service sends (HandlerManager): it holds its activity
 * weakly, drops messages once the activity is finishing, and passes each one on with its code; a
 * BaseActivity gets them in dispatchMessage.
 */
public class ActivityHandler extends Handler {
    public final WeakReference<Activity> activityRef;

    public ActivityHandler(Activity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        handleMessage(msg, msg.what);
    }

    public void handleMessage(Message msg, int what) {
        Activity activity = activityRef.get();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dispatchMessage(msg, what);
        }
    }
}
