package com.elnoren.mobile.note;

import android.app.Application;

import androidx.annotation.NonNull;

import task.BackgroundTask;

/**
 * 笔记视频转码任务
 *
 */
public class VideoTranscodeTask extends BackgroundTask {
    /**
     * Tag string identifying transcoding tasks.
     */
    public static final String TRANSCODING_TAG = "video_transcoding";

    public VideoTranscodeTask(@NonNull Application application, @NonNull String urls, @NonNull BackgroundTask.Bridge callback) {
        super(application, urls, callback);
    }

    /**
     * Empty body: running this task performs no work.
     */
    @Override
    public void execute() {
    }
}
