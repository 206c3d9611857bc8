/*
 * Single callback that passes the CxAudioPlayer once it is released.
 */
package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

public interface ReleaseListener {
    /**
     * 播放器释放时回调。
     */
    void onRelease(@NonNull CxAudioPlayer player);
}
