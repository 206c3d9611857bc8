/*
 * Subclasses BaseModule, passing the application, channel name and bridge straight to its
 * constructor; it exposes the VIDEO_TRANSCODING key as a constant, and release does nothing.
 */
package com.elnoren.mobile.chat;

import android.app.Application;

import androidx.annotation.NonNull;

import plugin.BaseModule;

public class VideoTranscodingTask extends BaseModule {
    public static final String VIDEO_TRANSCODING = "video_transcoding";

    public VideoTranscodingTask(@NonNull Application application, @NonNull String channelName, @NonNull BaseModule.Bridge channelAdapter) {
        super(application, channelName, channelAdapter);
    }

    @Override
    public void release() {

    }
}
