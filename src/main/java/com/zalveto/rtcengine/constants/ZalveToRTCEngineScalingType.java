/*
 * Names three aspect-ratio scaling modes as plain constants that carry no data.
 */
package com.zalveto.rtcengine.constants;

/**
 * VideoView拉伸类型
 */
public enum ZalveToRTCEngineScalingType {
    SCALE_ASPECT_FIT,

    SCALE_ASPECT_FILL,

    SCALE_ASPECT_BALANCED
}
