// Stand-in for WebRTC's Android API (org.webrtc): the cameras as android.hardware.camera2 lists them.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class Camera2Enumerator implements CameraEnumerator {
    private final CameraManager manager;

    public Camera2Enumerator(Context context) {
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public static boolean isSupported(Context context) {
        CameraManager m = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // True whenever any camera is listed, unlike WebRTC's Camera2Enumerator, which also
            // refuses devices with a camera at the legacy hardware level.
            return m != null && m.getCameraIdList().length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private Integer facing(String deviceName) {
        try {
            return manager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return manager.getCameraIdList();
        } catch (Exception e) {
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Integer f = facing(deviceName);
        return f != null && f == CameraCharacteristics.LENS_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Integer f = facing(deviceName);
        return f != null && f == CameraCharacteristics.LENS_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturerStandIn(this, deviceName, eventsHandler);
    }
}
