package model;

/**
 * What the video player screen is asked to do with the current video: nothing (leave it as it
 * is), play it, or pause it.
 */
public enum PlaybackActions {
    NONE,
    PLAY,
    PAUSE
}
