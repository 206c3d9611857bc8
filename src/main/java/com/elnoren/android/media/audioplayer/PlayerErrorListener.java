/*
 * Receives the CxAudioPlayer and a message text when playback fails.
 */
package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

public interface PlayerErrorListener {
    /**
     * 错误回调。播放发生错误时回调
     * @param message 错误提示文字
     */
    void onError(@NonNull CxAudioPlayer player, String message);
}
