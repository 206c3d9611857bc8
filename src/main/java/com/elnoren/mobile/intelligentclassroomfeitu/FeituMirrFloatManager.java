/*
 * Keeps at most one floating view through a process-wide singleton, created on first show and
 * removed on hide.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import android.content.Context;

/** Holds the floating "showing on the classroom screen" view while the phone's screen is mirrored. */
public class FeituMirrFloatManager {
    private static FeituMirrFloatManager instance;
    /**
     * The application context is held, so the singleton does not keep an activity alive.
     */
    private final Context context;
    private FeituMirrShowFloatView floatView;

    private FeituMirrFloatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * ignores its argument.
     */
    public static synchronized FeituMirrFloatManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeituMirrFloatManager(context);
        }
        return instance;
    }

    /**
     * A second show before hide does nothing, because a view already exists.
     */
    public void show() {
        if (floatView == null) {
            floatView = new FeituMirrShowFloatView(context);
            floatView.show();
        }
    }

    public void hide() {
        if (floatView != null) {
            // The view is removed from its window manager only if it is attached. The field is
            // then cleared, so the next show builds a fresh view.
            if (floatView.isAttachedToWindow()) {
                floatView.windowManager.removeView(floatView);
            }
            floatView = null;
        }
    }
}
