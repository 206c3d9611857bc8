/*
 * Receives each playback state the client reports: stopped, playing or paused.
 */
package com.elnoren.android.media.audioplayer.ui;

import androidx.annotation.NonNull;

public interface ClientStateListener {
  void onStateChanged(@NonNull AudioPlayerUiClient client, @AudioPlayerUiClient.PlaybackStateDef int playbackState);
}
