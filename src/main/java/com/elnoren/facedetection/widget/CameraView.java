/*
 * Drives the android.hardware.Camera API behind a TextureView. start() marks the camera wanted and
 * opens it; the preview begins at once when the texture already exists, or later in
 * onSurfaceTextureAvailable, so the two can come in either order. Opening picks preview and
 * picture sizes and turns the image to the screen's rotation, which is rechecked on attach and
 * configuration changes. Listeners sit in a copy-on-write list and hear of each open, close,
 * preview start, frame and error.
 */
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A camera preview: a TextureView showing the front (facing 1) or back (facing 0) camera.
 * start() opens the camera and, once the texture is there, starts the preview; stop() releases
 * it. The preview size is the one asked for when the camera supports it, else the largest of the
 * wanted aspect ratio. Listeners hear when the camera opens and closes, when the preview runs,
 * each preview frame (when frames are enabled) and errors opening the camera.
 */
public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private final TextureView textureView;
    /**
     * Copy-on-write so a listener can add or remove listeners while being notified without
     * breaking the loop.
     */
    private final List<CameraViewListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Filled by findCamera; once a camera is found it holds that camera's facing and orientation,
     * which the orientation and rotation math below reads.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private Camera camera;
    private int facing = FACING_BACK;
    private AspectRatio aspectRatio = AspectRatio.of(4, 3);
    private Size previewSize;
    private Size pictureSize;
    private boolean previewing;
    /**
     * started means the caller wants the camera; previewing means the preview runs. The gap
     * between them is the wait for the texture.
     */
    private boolean started;
    private boolean enablePreviewFrame;
    private boolean pictureAutoRotate = true;
    /**
     * -1 matches no rotation, so the first checkDisplayOrientation always applies one.
     */
    private int displayOrientation = -1;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(@NonNull CameraViewListener listener) {
        listeners.add(listener);
    }

    public void removeCallback(@NonNull CameraViewListener listener) {
        listeners.remove(listener);
    }

    /** Opens the camera of the current facing; the preview starts when the texture is ready. */
    public void start() {
        // Set before opening, so a texture that arrives later still starts the preview through
        // onSurfaceTextureAvailable.
        started = true;
        // A failed open leaves camera null and has already told listeners through onError.
        if (camera == null && !openCamera()) {
            return;
        }
        if (textureView.isAvailable()) {
            startPreview();
        }
    }

    /** Stops the preview and releases the camera. */
    public void stop() {
        started = false;
        if (camera == null) {
            return;
        }
        if (previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        camera.release();
        camera = null;
        // onCameraClosed is sent only when a camera was open; the early return skips it.
        for (CameraViewListener listener : listeners) {
            listener.onCameraClosed(this);
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isCameraReady() {
        return camera != null;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Switches between the back (0) and front (1) camera; a running camera is reopened. */
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        // Only an open camera is reopened; otherwise the new facing is used by the next start().
        if (camera != null) {
            stop();
            start();
        }
    }

    public int getFacing() {
        return facing;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        // An open camera gets new sizes at once; otherwise they are chosen when it opens.
        if (camera != null) {
            applyParameters();
        }
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public void setPictureSize(Size pictureSize) {
        this.pictureSize = pictureSize;
    }

    /** Whether listeners get every preview frame (onPreviewFrame). */
    public void setEnablePreviewFrame(boolean enablePreviewFrame) {
        this.enablePreviewFrame = enablePreviewFrame;
        // A running preview switches its frame callback now; otherwise startPreview reads the
        // flag.
        if (previewing) {
            camera.setPreviewCallback(enablePreviewFrame ? this::onFrame : null);
        }
    }

    /** Whether pictures are turned to how the screen shows the preview. */
    public void setPictureAutoRotate(boolean pictureAutoRotate) {
        this.pictureAutoRotate = pictureAutoRotate;
    }

    /**
     * How far the camera's image must be turned clockwise to show upright on the screen as it is
     * turned now (0, 90, 180 or 270); the front camera's image is mirrored, so it turns the other way.
     */
    public int getCameraDisplayOrientation() {
        // Worked: a back camera mounted at 90 with the screen at rotation 0 gives 90, at 90 gives
        // 0. A front camera at 270 with the screen at 0 gives (360 - 270) % 360 = 90, and at 90
        // gives (360 - 0) % 360 = 0.
        int degrees = getDisplayRotation();
        // With no camera open, findCamera fills cameraInfo for the current facing; when there is
        // none, 0 is returned.
        if (camera == null && findCamera() < 0) {
            return 0;
        }
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /** Called when the screen turns; the preview follows it. */
    public void onDisplayOrientationChanged(int displayOrientation) {
        if (camera != null) {
            camera.setDisplayOrientation(getCameraDisplayOrientation());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and configuration changes both recheck the rotation; checkDisplayOrientation acts
        // only when it changed.
        checkDisplayOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkDisplayOrientation();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Starts the preview only if start() was called, the camera opened and the preview is not
        // already running.
        if (started && camera != null && !previewing) {
            startPreview();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // true lets the TextureView release the SurfaceTexture; the camera stays open until
        // stop().
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void checkDisplayOrientation() {
        int rotation = getDisplayRotation();
        if (rotation != displayOrientation) {
            displayOrientation = rotation;
            onDisplayOrientationChanged(rotation);
        }
    }

    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private int findCamera() {
        // Maps this view's 0/1 facing onto the Camera.CameraInfo constants for comparison.
        int wanted = facing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == wanted) {
                return i;
            }
        }
        return -1;
    }

    private boolean openCamera() {
        try {
            int id = findCamera();
            if (id < 0) {
                // Thrown so a missing camera takes the same error path as a failed open.
                throw new IllegalStateException("no camera facing " + facing);
            }
            camera = Camera.open(id);
            applyParameters();
        } catch (RuntimeException e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            for (CameraViewListener listener : listeners) {
                listener.onError(e);
            }
            return false;
        }
        for (CameraViewListener listener : listeners) {
            listener.onCameraOpened(this);
        }
        return true;
    }

    private void applyParameters() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size preview = chooseSize(parameters.getSupportedPreviewSizes(), previewSize);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        Camera.Size picture = chooseSize(parameters.getSupportedPictureSizes(), pictureSize);
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
        }
        int orientation = getCameraDisplayOrientation();
        // For a back camera the picture rotation equals the display orientation; for the front it
        // is turned back: a front camera at 270 with the screen at 0 has orientation 90 and gets
        // rotation (360 - 90) % 360 = 270.
        if (pictureAutoRotate) {
            parameters.setRotation(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - orientation) % 360 : orientation);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(orientation);
    }

    /** The wanted size when it is supported, else the largest size of the aspect ratio, else the largest. */
    private Camera.Size chooseSize(List<Camera.Size> sizes, Size wanted) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            // An exact supported match wins at once, however small.
            if (wanted != null && size.width == wanted.getWidth() && size.height == wanted.getHeight()) {
                return size;
            }
            // Largest by area; on a tie the first size stays.
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            // Example with 1920x1080, 1280x960 and 640x480 and no wanted size: 4:3 picks 1280x960,
            // 16:9 picks 1920x1080, and 1:1, matching none, falls back to the largest, 1920x1080.
            if (aspectRatio.matches(size.width, size.height)
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private void startPreview() {
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
        } catch (IOException e) {
            // Listeners get onError and previewing stays false, so a later
            // onSurfaceTextureAvailable tries again.
            for (CameraViewListener listener : listeners) {
                listener.onError(e);
            }
            return;
        }
        if (enablePreviewFrame) {
            camera.setPreviewCallback(this::onFrame);
        }
        camera.startPreview();
        previewing = true;
        for (CameraViewListener listener : listeners) {
            listener.onPreviewReady(this);
        }
    }

    private void onFrame(byte[] data, Camera camera) {
        for (CameraViewListener listener : listeners) {
            listener.onPreviewFrame(this, data);
        }
    }

    /** What a CameraView tells; each listener overrides what it needs. */
    public abstract static class CameraViewListener {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPreviewReady(CameraView cameraView) {
        }

        public void onPreviewFrame(CameraView cameraView, byte[] data) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        /**
         * Receives both a failed open (a RuntimeException) and a failed setPreviewTexture (an
         * IOException).
         */
        public void onError(Exception e) {
        }
    }
}
