package com.zalveto.rtcengine.constants;

/**
 * The camera a video stream is captured with.
 */
public enum ZalveToRTCEngineCamera {
    FRONT,

    BACK
}
