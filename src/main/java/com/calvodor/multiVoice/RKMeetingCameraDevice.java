/*
 * The two cameras a meeting can choose between: front and rear.
 */
package com.calvodor.multiVoice;

public enum RKMeetingCameraDevice {
    CAMERA_FRONT, CAMERA_REAR
}
