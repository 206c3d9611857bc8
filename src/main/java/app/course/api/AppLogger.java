package app.course.api;

import android.app.Application;

import logging.BaseLogger;

/**
 * initialize is left empty, so construction does only what BaseLogger does.
 */
public class AppLogger extends BaseLogger {
    public AppLogger(@androidx.annotation.NonNull Application application, @androidx.annotation.NonNull String domain, @androidx.annotation.NonNull BaseLogger.Bridge config) {
        super(application, domain, config);
    }

    @Override
    public void initialize() {

    }

    /**
     * Log names kept as constants so every writer uses the same string.
     */
    public static final String EXAM_COLLECT_LOG = "exam_collect_log";

    public static final String VIDEO_LOG = "video_log";
}
