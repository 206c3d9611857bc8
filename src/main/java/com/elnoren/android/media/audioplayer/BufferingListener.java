/*
 * Callback that reports a player together with its current buffering percentage.
 */
package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

/**
 * 缓冲数据变化监听
 */
public interface BufferingListener {
    void onBuffering(@NonNull CxAudioPlayer player, int percent);
}
