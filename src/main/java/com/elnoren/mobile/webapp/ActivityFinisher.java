/*
 * Collects close callbacks for one activity. closeAll runs each callback, prints and skips any
 * that throws, empties the list, and then finishes the activity 200 ms later on the main thread
 * unless it is already finishing.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityFinisher {

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets a callback add or remove callbacks while closeAll is looping,
     * without a ConcurrentModificationException; the loop only sees the callbacks present when it
     * started.
     */
    public CopyOnWriteArrayList<CloseCallback> closeCallbacks = new CopyOnWriteArrayList<>();

    public Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    public void addCallback(CloseCallback handler) {
        closeCallbacks.add(handler);
    }

    public void removeCallback(CloseCallback handler) {
        closeCallbacks.remove(handler);
    }

    public boolean hasCallbacks() {
        return !closeCallbacks.isEmpty();
    }

    public void clearCallbacks() {
        closeCallbacks.clear();
    }

    public void closeAll() {
        // With no callbacks registered, closeAll returns at once and the activity is not finished.
        if(closeCallbacks.isEmpty()) {
            return;
        }
        for(CloseCallback callback : closeCallbacks) {
            try {
                callback.onClose();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        closeCallbacks.clear();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        },200);
    }

}
