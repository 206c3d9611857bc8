/*
 * Single callback that receives the CxAudioPlayer when onStart is invoked.
 */
package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

public interface StartListener {
    void onStart(@NonNull CxAudioPlayer player);
}
