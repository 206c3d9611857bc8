/*
 * Callback the client invokes with the current audio when the player window's title is clicked.
 */
package com.elnoren.android.media.audioplayer.ui;

import com.elnoren.android.media.audioplayer.Audio;

public interface ClientAudioListener {
  void onAudioClicked(AudioPlayerUiClient client, Audio audio);
}
