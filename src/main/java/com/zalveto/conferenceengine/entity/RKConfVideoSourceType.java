/*
 * Lists two video source kinds; the constructor discards its int, so only the name and ordinal are
 * kept.
 */
package com.zalveto.conferenceengine.entity;

public enum RKConfVideoSourceType {
    VIDEO_SOURCE_CAMERA(1), VIDEO_SOURCE_SCREEN_SHARE(2);
    RKConfVideoSourceType(int v) {
    }
}
