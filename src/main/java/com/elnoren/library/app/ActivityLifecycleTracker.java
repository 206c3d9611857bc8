/*
 * Keeps a registry of the app's activities from Application lifecycle callbacks. Each created
 * activity is appended as a weak reference and removed again when destroyed, so list order is
 * creation order. A counter of started activities decides foreground and background. Stopping the
 * last one marks the app as in background and calls listeners' onActivityHidden at once. The next
 * start from background calls onActivityShown after a 500 ms delay, and only if the app is still
 * in front. Activities and listeners sit in copy-on-write lists, so callbacks may add or remove
 * entries while a loop is walking them.
 */
package com.elnoren.library.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;

import app.util4.SafeRunner;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.helper.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak references let activities be collected even if onActivityDestroyed never removes them;
     * cleared entries stay in the list, so readers must allow for a null referent.
     */
    public CopyOnWriteArrayList<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();
    /**
     * Set on each resume and never cleared on pause, so it names the last resumed activity until
     * that one is collected.
     */
    public WeakReference<Activity> resumedActivity;
    /**
     * Becomes true with the first onActivityCreated and stays true; together with
     * startedActivityCount it picks out the first creation seen by this tracker.
     */
    public boolean hasCreatedActivity;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; reaching zero is the
     * only thing that sets the app to background.
     */
    public int startedActivityCount;
    /**
     * Starts false, so the first launch is not reported as a return to foreground; only a stop
     * that brings the count to zero sets it.
     */
    public boolean inBackground;
    public CopyOnWriteArrayList<WeakReference<ActivityStateListener>> frontBackListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so posted work runs on the main thread whatever thread schedules
     * it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addFrontBackListener(ActivityStateListener listener) {
        // Drops an existing entry for the same listener before appending, so re-adding moves it to
        // the end of the notification order instead of notifying it twice.
        WeakReference<ActivityStateListener> reference = null;
        for (WeakReference<ActivityStateListener> wr : frontBackListeners) {
            if (wr.get() == listener) {
                reference = wr;
                break;
            }
        }
        if (reference != null) {
            frontBackListeners.remove(reference);
        }
        frontBackListeners.add(new WeakReference<ActivityStateListener>(listener));
    }

    public Activity findActivity(Class<? extends Activity> activityClazz) {
        // Walks backwards so the most recently created live instance wins; the class test is
        // exact, so subclasses of activityClazz do not match.
        for (int i = activities.size() - 1; i >= 0; i--) {
            WeakReference<Activity> tmpAtcRf = activities.get(i);
            Activity tmpAtc = tmpAtcRf.get();
            if (tmpAtc == null) {
                continue;
            }
            if (tmpAtc.getClass() == activityClazz) {
                return tmpAtc;
            }
        }
        return null;
    }

    public void finishActivity(Class<? extends Activity> activityClazz) {
        Activity activity = findActivity(activityClazz);
        // findActivity may return the newest instance even while it is finishing; then nothing is
        // finished, even if an older instance of the same class is still live.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @MainThread
    public void finishAll() {
        // Each finish is wrapped separately in SafeRunner.runQuietly, one call per activity.
        for (WeakReference<Activity> tmpRf : activities) {
            Activity target = tmpRf.get();
            SafeRunner.runQuietly(() -> {
                if (target != null && !target.isFinishing()) {
                    target.finish();
                }
            });
        }
    }

    /**
     * Returns the tracker's own list, not a copy, so changes made through it change the tracker's
     * state.
     */
    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    public Activity getResumedActivity() {
        return resumedActivity != null ? resumedActivity.get() : null;
    }

    @MainThread
    public Activity getPreviousActivity(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            // Works on a fixed copy so the indexes used below stay consistent for the whole loop.
            List<WeakReference<Activity>> atcs = new ArrayList<>();
            atcs.addAll(activities);
            // The loop stops at index 1, so an activity at index 0 yields null. A passed activity
            // that is finishing is skipped and also yields null. The predecessor is not checked:
            // with [A, B, C] and C passed, B is returned even if finishing, or null if B was
            // collected.
            for (int i = atcs.size() - 1; i > 0; i--) {
                WeakReference<Activity> tmpAtcRf = atcs.get(i);
                Activity tmpAtc = tmpAtcRf.get();
                if (tmpAtc == null) {
                    continue;
                }
                if (tmpAtc.isFinishing()) {
                    continue;
                }
                if (tmpAtc == activity) {
                    WeakReference<Activity> previousAtcRf = atcs.get(i - 1);
                    return previousAtcRf.get();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void removeFrontBackListener(ActivityStateListener listener) {
        // Removes every entry whose referent equals listener, not just the first; passing null
        // therefore removes entries whose listeners have been collected.
        for (WeakReference<ActivityStateListener> wr : frontBackListeners) {
            if (wr.get() == listener) {
                frontBackListeners.remove(wr);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogFacade.createWriter().getFileLogger().info("onActivityCreated: " + activity.getClass().getName());
        activities.add(new WeakReference<>(activity));
        // Captured before the flag is set, so it is true only on the very first creation; with no
        // activity started yet, listeners' onActivityDestroyed is called once here.
        boolean isFirstActivityCreated = !hasCreatedActivity;
        hasCreatedActivity = true;
        if (isFirstActivityCreated && startedActivityCount == 0) {
            LogFacade.createWriter().getFileLogger().info("firstActivityCreated: " + activity.getClass().getName());
            for (WeakReference<ActivityStateListener> wr : frontBackListeners) {
                ActivityStateListener listener = wr.get();
                if (listener != null) {
                    SafeRunner.runQuietly(() -> listener.onActivityDestroyed(activity));
                }
            }
        }
        // Posting defers keyboard observation to a later main-loop message, after this callback
        // returns; an activity already finishing by then is skipped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    KeyboardUtils.observeKeyboard(activity, KeyboardListenerRegistry.getInstance().getKeyboardListener());
                }
            }
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogFacade.createWriter().getFileLogger().info("onActivityDestroyed: " + activity.getClass().getName());
        // Removes only the first reference to this activity and leaves cleared references in
        // place.
        for (WeakReference<Activity> tmpReference : activities) {
            if (tmpReference.get() == activity) {
                activities.remove(tmpReference);
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogFacade.createWriter().getFileLogger().info("onActivityPaused: " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogFacade.createWriter().getFileLogger().info("onActivityResumed: " + activity.getClass().getName());
        this.resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogFacade.createWriter().getFileLogger().info("onActivitySaveInstanceState: " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogFacade.createWriter().info("onActivityStarted: " + activity.getClass().getName());
        startedActivityCount++;
        // Read before inBackground is cleared, so it is true only when this start ends a
        // background period. Example: the last stop sets count 0 and inBackground true; the next
        // start makes count 1 with enteredForeground true and schedules onActivityShown.
        boolean enteredForeground = inBackground;
        inBackground = false;
        if (startedActivityCount == 1 && enteredForeground) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the 500 ms delay, so going back to background within
                    // that window suppresses onActivityShown.
                    if (!ActivityLifecycleTracker.this.inBackground) {
                        for (WeakReference<ActivityStateListener> wr : frontBackListeners) {
                            ActivityStateListener listener = wr.get();
                            if (listener != null) {
                                SafeRunner.runQuietly(() -> listener.onActivityShown(activity));
                            }
                        }
                    }
                }
            }, 500);
            LogFacade.createWriter().getFileLogger().info("onAppForeground: " + activity.getClass().getName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogFacade.createWriter().getFileLogger().info("onActivityStopped: " + activity.getClass().getName());
        startedActivityCount--;
        // Runs once per drop to zero; listeners are called synchronously here, not posted.
        if (startedActivityCount == 0) {
            inBackground = true;
            LogFacade.createWriter().getFileLogger().info("onAppBackground: " + activity.getClass().getName());
            for (WeakReference<ActivityStateListener> wr : frontBackListeners) {
                ActivityStateListener listener = wr.get();
                if (listener != null) {
                    SafeRunner.runQuietly(() -> listener.onActivityHidden(activity));
                }
            }
        }
    }

}
