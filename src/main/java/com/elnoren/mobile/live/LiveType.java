package com.elnoren.mobile.live;

/**
 * Which page a LiveConfig is for: a live being watched, or the replay of a live.
 */
public enum LiveType {
    PLAY,
    REPLAY
}
