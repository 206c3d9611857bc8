/*
 * Process-wide entry point for app lifecycle services, built once by initInstance from the
 * Application. Construction registers an ActivityLifecycleTracker for activity callbacks. It also
 * subscribes its own listener so every shown, hidden or destroyed event recomputes the protection
 * window, and registers a session reset task with SessionWatcher. Most activity queries and
 * listener registrations pass straight to the tracker. Protection state comes from a replaceable
 * ProtectionModeConfig that starts disabled. exitApp shuts down in order: protection callback,
 * registered services, then every app task.
 */
package com.elnoren.library.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.MainThread;

import app.livedata.EventBus2;
import app.net2.NetworkManager;
import app.util4.SafeRunner;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * APP的生命周期管理.
 */
public class AppLifecycleManager {
    /**
     * volatile so the double-checked locking in initInstance publishes a fully built object to
     * other threads.
     */
    public static volatile AppLifecycleManager instance;

    public Application application;

    public ActivityLifecycleTracker activityTracker;

    /**
     * Static, so one random value is fixed per process at class initialization;
     * notifyProtectionState uses it as the EventBus2 key.
     */
    public static final String sessionId = UUID.randomUUID().toString();

    /**
     * Reports protection disabled at level 0 until setProtectionConfig supplies another; a null
     * config makes the getters fall back to the same values.
     */
    public ProtectionModeConfig protectionConfig = new ProtectionModeConfig() {
        @Override
        public boolean isProtectionEnabled() {
            return false;
        }

        @Override
        public int getProtectionLevel() {
            return 0;
        }
    };

    /**
     * Non-null only while the app is in front and protection is enabled, as kept by
     * updateProtectionWindow.
     */
    public ProtectionModeWindow protectionWindow;

    /**
     * A set, so adding the same service class twice keeps one entry.
     */
    public Set<Class<? extends Service>> stoppableServices = new HashSet<>();

    public AppLifecycleManager(Application application) {
        this.application = application;
        activityTracker = new ActivityLifecycleTracker();
        this.application.registerActivityLifecycleCallbacks(activityTracker);
        // The listener fields are declared below, but field initializers run before this body, so
        // frontBackListener and sessionResetListener are already set here.
        activityTracker.addFrontBackListener(frontBackListener);
        SessionWatcher.addTask(sessionResetListener);
    }

    /**
     * All three events recompute the window from current state rather than from the event itself.
     */
    public ActivityStateListener frontBackListener = new ActivityStateListener() {
        @Override
        public void onActivityShown(Activity activity) {
            updateProtectionWindow();
        }

        @Override
        public void onActivityHidden(Activity activity) {
            updateProtectionWindow();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            updateProtectionWindow();
        }
    };

    public SessionResetListener sessionResetListener = new SessionResetListener() {
        @Override
        public void execute() {
            // On each session reset, sets NetworkManager's Accept-Language back to its default
            // value.
            NetworkManager.setAcceptLanguageWithPersistence(NetworkManager.getDefaultAcceptLanguage(), false);
        }
    };

    public static AppLifecycleManager getInstance() {
        // Null until initInstance has run.
        return instance;
    }

    /**
     * Only the first call's application is used; later calls return the existing instance and
     * ignore the argument.
     */
    public static AppLifecycleManager initInstance(Application application) {
        if (instance == null) {
            synchronized (AppLifecycleManager.class) {
                if (instance == null) {
                    instance = new AppLifecycleManager(application);
                }
            }
        }
        return instance;
    }

    public void addFrontBackSwitchListener(ActivityStateListener appFrontBackSwitchListener) {
        activityTracker.addFrontBackListener(appFrontBackSwitchListener);
    }

    public void addStoppableService(Class<? extends Service> serviceClazz) {
        stoppableServices.add(serviceClazz);
    }

    /**
     * synchronized keeps window creation and removal from interleaving across threads. In
     * background the window is always removed; in front it is created once if protection is
     * enabled and removed otherwise.
     */
    public final synchronized void updateProtectionWindow() {
        if (isAppInBackground()) {
            if (protectionWindow != null) {
                protectionWindow.removeFromWindow();
                protectionWindow = null;
            }
            return;
        }
        if (isProtectionEnabled()) {
            if (protectionWindow == null) {
                protectionWindow = new ProtectionModeWindow(getApplication());
            }
        } else {
            if (protectionWindow != null) {
                protectionWindow.removeFromWindow();
                protectionWindow = null;
            }
        }
    }

    /**
     * 关闭所有同类Activity.
     */
    public void finishSameClassActivities(Activity activity) {
        // This is the tracker's copy-on-write list, so finishing activities inside the loop does
        // not disturb iteration. Matching is by exact class, and the passed activity itself is
        // left running.
        List<WeakReference<Activity>> atcs = activityTracker.getActivities();
        for (WeakReference<Activity> tmpRf : atcs) {
            Activity tmpAtc = tmpRf.get();
            if (activity == tmpAtc) {
                continue;
            }
            if (tmpAtc != null && activity.getClass() == tmpAtc.getClass()) {
                tmpAtc.finish();
            }
        }
    }

    /**
     * 关闭APP, 结束所有Activity
     */
    public void exitApp() {

        // The callback runs first, before services are stopped and tasks removed.
        SafeRunner.runQuietly(() -> {
            if (protectionCallback != null) {
                protectionCallback.initialize(application);
            }
        });

        stopRegisteredServices();

        // Throwable is caught so a failure from ActivityManager does not escape exitApp; tasks
        // finished before the failure stay finished.
        try {
            ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Activity findActivity(Class<? extends Activity> activityClazz) {
        return activityTracker.findActivity(activityClazz);
    }

    public void finishActivity(Class<? extends Activity> activityClazz) {
        activityTracker.finishActivity(activityClazz);
    }

    @MainThread
    public void finishAllActivities() {
        activityTracker.finishAll();
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurrentActivity() {
        return activityTracker.getResumedActivity();
    }

    @MainThread
    public Activity getPreviousActivity(Activity activity) {
        return activityTracker.getPreviousActivity(activity);
    }

    public int getProtectionLevel() {
        // Falls back to 0 when no config is set.
        return protectionConfig != null ? protectionConfig.getProtectionLevel() : 0;
    }

    /** The eye-protection colour is the theme colour screens tint their bars with. */
    public boolean hasThemeColor() {
        // Theme colour availability is simply the protection on/off state, and getThemeColor hands
        // back the protection level as the colour value.
        return isProtectionEnabled();
    }

    public int getThemeColor() {
        return getProtectionLevel();
    }

    public ProtectionModeConfig getProtectionConfig() {
        return protectionConfig;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isAppInBackground() {
        return activityTracker.isInBackground();
    }

    public boolean isProtectionEnabled() {
        return protectionConfig != null && protectionConfig.isProtectionEnabled();
    }

    public void notifyProtectionState() {
        // Observers keyed by sessionId receive the enabled flag, then the window is brought in
        // line with it.
        EventBus2.getLiveDataFor(sessionId, Boolean.class).postValue(isProtectionEnabled());
        updateProtectionWindow();
    }

    public void removeFrontBackSwitchListener(ActivityStateListener appFrontBackSwitchListener) {
        activityTracker.removeFrontBackListener(appFrontBackSwitchListener);
    }


    public AppInitializer protectionCallback;

    public void setProtectionCallback(AppInitializer callback) {
        protectionCallback = callback;
    }

    public void setProtectionConfig(ProtectionModeConfig protectionModeCallback) {
        this.protectionConfig = protectionModeCallback;
    }

    public void stopRegisteredServices() {
        // Each stop is tried separately, so one failing service does not keep the rest running.
        for (Class<? extends Service> serviceClazz : stoppableServices) {
            try {
                application.stopService(new Intent(application, serviceClazz));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // The same services under the names other callers use.

    public void addListener(ActivityStateListener listener) {
        addFrontBackSwitchListener(listener);
    }

    public void removeListener(ActivityStateListener listener) {
        removeFrontBackSwitchListener(listener);
    }

    public void registerActivityResumeListener(ActivityStateListener listener) {
        // Same registration as addFrontBackSwitchListener: the listener gets shown, hidden and
        // destroyed callbacks, with no separate resume event.
        addFrontBackSwitchListener(listener);
    }

    public void unregisterActivityResumeListener(ActivityStateListener listener) {
        removeFrontBackSwitchListener(listener);
    }

    public Activity getTopActivity() {
        // The last resumed activity, which may already be paused or stopped, since the tracker
        // does not clear it.
        return getCurrentActivity();
    }

    public Context getContext() {
        return getApplication();
    }

    public void refreshEyeProtection() {
        notifyProtectionState();
    }
}
