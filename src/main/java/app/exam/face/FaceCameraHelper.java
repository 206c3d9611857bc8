package app.exam.face;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Runs a camera without a visible preview for exam photos: it opens the front (facing = true) or
 * back camera, hands every preview frame to the callback, and can switch between the two.
 */
public class FaceCameraHelper {

    public interface FaceCameraCallback {
        void onCameraStopped();

        void onCameraStarted(boolean facing);

        /** A preview frame (NV21) of the front (facing) or back camera, with its size. */
        void onPreviewFrame(byte[] data, boolean facing, Camera.Size size, int width, int height);

        void onCameraError(boolean facing, String msg);
    }

    public Camera camera;
    public SurfaceTexture texture;
    public FaceCameraCallback callback;
    public Activity activity;
    public int orientation;
    public boolean facing = true;

    public void setCallback(FaceCameraCallback callback) {
        this.callback = callback;
    }

    /** Opens the front camera for this activity, turned to the given screen orientation. */
    public void start(Activity activity, int orientation) {
        this.activity = activity;
        this.orientation = orientation;
        open(true);
    }

    /** 1 opens the front camera, 0 the back one. */
    public void switchCamera(int cameraFacing) {
        open(cameraFacing == 1);
    }

    /** Stops delivering frames; the camera stays open until release. */
    public void pauseDetection() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            if (callback != null) {
                callback.onCameraStopped();
            }
        }
    }

    public void release() {
        close();
        if (texture != null) {
            texture.release();
            texture = null;
        }
        activity = null;
    }

    public final void open(final boolean front) {
        close();
        facing = front;
        int id = findCamera(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (id < 0) {
            if (callback != null) {
                callback.onCameraError(front, "no " + (front ? "front" : "back") + " camera");
            }
            return;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayOrientation(id));
            if (texture == null) {
                texture = new SurfaceTexture(10);
            }
            camera.setPreviewTexture(texture);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (callback != null && cam != null) {
                        Camera.Size size = cam.getParameters().getPreviewSize();
                        callback.onPreviewFrame(data, facing, size, size.width, size.height);
                    }
                }
            });
            camera.startPreview();
            if (callback != null) {
                callback.onCameraStarted(front);
            }
        } catch (Exception e) {
            close();
            if (callback != null) {
                callback.onCameraError(front, String.valueOf(e.getMessage()));
            }
        }
    }

    public final void close() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static int findCamera(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return i;
            }
        }
        return -1;
    }

    /** The turn that makes the camera's picture upright for the screen orientation given at start. */
    public final int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (orientation) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
