package com.elnoren.video.player;

public interface FocusListener {
    // Called when audio focus is gained
    void onAudioFocusGained();
    // Called when audio focus is lost
    void onAudioFocusLost();
}
