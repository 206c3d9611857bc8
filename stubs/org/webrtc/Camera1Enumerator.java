// Stand-in for WebRTC's Android API (org.webrtc): the cameras as android.hardware.Camera lists them.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {
    private Camera.CameraInfo info(String deviceName) {
        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            if (String.valueOf(i).equals(deviceName)) {
                Camera.CameraInfo ci = new Camera.CameraInfo();
                Camera.getCameraInfo(i, ci);
                return ci;
            }
        }
        return null;
    }

    @Override
    public String[] getDeviceNames() {
        // Names are bare indices ("0", "1"), unlike WebRTC's Camera1Enumerator, whose names also
        // give each camera's facing and orientation.
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo ci = info(deviceName);
        return ci != null && ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo ci = info(deviceName);
        return ci != null && ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturerStandIn(this, deviceName, eventsHandler);
    }
}
