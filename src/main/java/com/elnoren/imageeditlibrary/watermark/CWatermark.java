package com.elnoren.imageeditlibrary.watermark;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;

/**
 * The watermark editor's entry: holds the app's WatermarkDelegate and opens the watermark
 * choice screen for a document page; the caller's WatermarkCallback hears when that screen closes.
 */
public class CWatermark {
    /** The choice screen, named so the entry stands apart from the editor screens it opens. */
    public static final String SELECT_ACTIVITY = "com.elnoren.imageeditlibrary.watermark.ui.WatermarkSelectActivity";
    public static final String EXTRA_PARAMS = "params";
    private static final CWatermark INSTANCE = new CWatermark();

    private WatermarkDelegate api;

    public static CWatermark getInstance() {
        return INSTANCE;
    }

    public WatermarkDelegate getApi() {
        return api;
    }

    public void setApi(WatermarkDelegate api) {
        this.api = api;
    }

    /**
     * Opens WatermarkSelectActivity with the params (from the fragment when there is one), and
     * tells the callback once when that screen is finished.
     */
    public void startWatermarkSelect(Activity activity, Fragment fragment, WatermarkParams params, WatermarkCallback callback) {
        Intent intent = new Intent().setClassName(activity, SELECT_ACTIVITY);
        intent.putExtra(EXTRA_PARAMS, params);
        if (callback != null) {
            Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity a) {
                    if (SELECT_ACTIVITY.equals(a.getClass().getName()) && a.isFinishing()) {
                        application.unregisterActivityLifecycleCallbacks(this);
                        callback.onDismiss();
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            });
        }
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
