package com.elnoren.library.app;

import android.app.Activity;

/**
 * Told when the app's activities come to the front, go to the back, or are destroyed.
 */
public interface ActivityStateListener {
    void onActivityShown(Activity activity);

    void onActivityHidden(Activity activity);

    void onActivityDestroyed(Activity activity);
}
