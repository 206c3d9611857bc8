/*
 * Reports the playback position and duration, together with the current playlist index and Audio
 * item.
 */
package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

/**
 * 播放进度变化
 */
public interface ProgressListener {
    void onProgress(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio,
            int currentPosition, int duration);
}
