/*
 * Names low and high video streams, which getCode returns as 0 and 1.
 */
package com.zalveto.conferenceengine.entity;

public enum ZalveToConfVideoStreamType {
    VIDEO_STREAM_LOW(0), VIDEO_STREAM_HIGH(1);
    private final int code;

    ZalveToConfVideoStreamType(int value) {
        this.code = value;
    }

    public int getCode() {
        return code;
    }
}
