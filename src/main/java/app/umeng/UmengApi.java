package app.umeng;

import android.content.Context;

/**
 * Lifecycle hooks that UmengManager forwards to when a screen resumes or pauses.
 */
public interface UmengApi {
    void onPause(Context context);

    void onResume(Context context);
}
