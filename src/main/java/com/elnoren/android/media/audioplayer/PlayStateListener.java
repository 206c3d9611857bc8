package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

/**
 * 播放态变更监听
 */
public interface PlayStateListener {
    /**
     * 播放器播放状态改变时回调
     * @param player 播放器实例
     */
    void onPlayStateChanged(@NonNull CxAudioPlayer player, boolean playing);
}
