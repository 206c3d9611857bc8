/*
 * Names three playback stages: start, playing and stop.
 */
package com.elnoren.mobile.player.dot;

public enum SubjectDotType {
    TYPE_START,
    TYPE_PLAYING,
    TYPE_STOP
}
