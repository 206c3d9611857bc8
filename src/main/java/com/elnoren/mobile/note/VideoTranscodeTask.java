/*
 * A BaseModule subclass that hands the application, a urls string and a Bridge callback to its
 * parent, overrides release with an empty body and exposes a public tag string constant.
 */
package com.elnoren.mobile.note;

import android.app.Application;

import androidx.annotation.NonNull;

import plugin.BaseModule;

/**
 * 笔记视频转码任务
 *
 */
public class VideoTranscodeTask extends BaseModule {
    public static final String TRANSCODING_TAG = "video_transcoding";

    public VideoTranscodeTask(@NonNull Application application, @NonNull String urls, @NonNull BaseModule.Bridge callback) {
        super(application, urls, callback);
    }

    @Override
    public void release() {
    }
}
