package com.elnoren.mobile.live;

/**
 * The live/replay window's size: the normal inline window or the large (full screen) one.
 */
public enum WindowStyle {
    NORMAL,
    LARGE
}
