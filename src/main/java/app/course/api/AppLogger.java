/*
 * Plugin module that forwards the application, domain and bridge to BaseModule and publishes two
 * string keys, one for exam collection logs and one for video logs.
 */
package app.course.api;

import android.app.Application;

import plugin.BaseModule;

/**
 * release is left empty: the module holds nothing to free.
 */
public class AppLogger extends BaseModule {
    public AppLogger(@androidx.annotation.NonNull Application application, @androidx.annotation.NonNull String domain, @androidx.annotation.NonNull BaseModule.Bridge config) {
        super(application, domain, config);
    }

    @Override
    public void release() {

    }

    public static final String EXAM_COLLECT_LOG = "exam_collect_log";

    public static final String VIDEO_LOG = "video_log";
}
