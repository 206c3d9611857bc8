// Stand-in for WebRTC's Android API (org.webrtc): a camera capturer that opens no camera: it reports starting and stopping and
// switches between the enumerator's cameras, but delivers no frames.
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

final class CameraCapturerStandIn implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler events;
    private String deviceName;
    private CapturerObserver observer;
    private boolean capturing;

    CameraCapturerStandIn(CameraEnumerator enumerator, String deviceName, CameraEventsHandler events) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
        this.events = events;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (events != null) {
            events.onCameraOpening(deviceName);
        }
        boolean ok = Arrays.asList(enumerator.getDeviceNames()).contains(deviceName);
        capturing = ok;
        if (!ok && events != null) {
            events.onCameraError("no camera " + deviceName);
        }
        if (observer != null) {
            observer.onCapturerStarted(ok);
        }
    }

    @Override
    public void stopCapture() {
        if (capturing) {
            capturing = false;
            if (observer != null) {
                observer.onCapturerStopped();
            }
            if (events != null) {
                events.onCameraClosed();
            }
        }
    }

    /**
     * Does nothing, unlike WebRTC's camera capturers, which stop and restart capture in the new
     * format.
     */
    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        int i = Arrays.asList(names).indexOf(deviceName);
        if (names.length < 2) {
            if (handler != null) {
                handler.onCameraSwitchError("no other camera");
            }
            return;
        }
        switchCamera(handler, names[(i + 1) % names.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler, String cameraName) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
            if (handler != null) {
                handler.onCameraSwitchError("no camera " + cameraName);
            }
            return;
        }
        deviceName = cameraName;
        if (handler != null) {
            handler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }
}
