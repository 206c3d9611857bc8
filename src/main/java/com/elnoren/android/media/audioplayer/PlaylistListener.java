/*
 * Playlist change callbacks; each one passes the player, the index involved and the Audio item
 * that was added, removed, changed or selected.
 */
package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

public interface PlaylistListener {
    void onItemAdded(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio);
    void onItemRemoved(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio);
    void onItemChanged(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio);
    void onItemSelected(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio);
}
