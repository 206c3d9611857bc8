/*
 * Runs face captures as a single app-wide instance that sits over a camera helper and a static
 * two-slot task queue. Callers start the camera, then call startCapture once per capture. Frames
 * reach the current task only from 500 ms after the camera starts; the task saves one face frame
 * and then one back frame. Task results come back through onTaskResult, which switches the camera
 * and passes finished results to the CaptureCallback. A camera error force-completes queued tasks,
 * and release tears everything down so the next getInstance builds a fresh instance.
 */
package com.elnoren.mobile.exam.face;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import app.exam.face.FaceCameraHelper;
import app.util4.CommonUtils2;
import camera.frame.CameraPreviewFrame;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.exam.face.task.ExamFaceCaptureTask;

import java.io.File;
import java.util.UUID;

public class ExamFaceImageCapture implements ExamFaceCaptureTask.LifecycleCaptureHandler {
    public static final String TEMP_DIR_NAME = "face_detect_temp";

    public static final String FILE_NAME_PREFIX = "face_exam_";

    /**
     * Double-checked locking in getInstance relies on this field being volatile; release sets it
     * back to null.
     */
    public static volatile ExamFaceImageCapture instance;

    public CaptureCallback callback;
    public FaceCameraHelper camera;

    /**
     * Tasks use this instance as the lifecycle owner when they observe their image saves; it is
     * RESUMED on construction and DESTROYED on release.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public Handler handler;

    /**
     * Gates preview frames: captureRunnable sets it true 500 ms after the camera starts, and it is
     * cleared when the camera stops or fails.
     */
    public boolean captureRunning;
    /**
     * An error reported with the ready flag sets this, and a ready start clears it. While it is
     * set and no task is queued, startCapture answers at once with a placeholder.
     */
    public boolean cameraFailed;
    public final Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            captureRunning = true;
        }
    };

    private ExamFaceImageCapture() {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        // The handler uses the main looper, so captureRunnable and its removal both run on the
        // main thread.
        handler = new Handler(Looper.getMainLooper());
        camera = new FaceCameraHelper();
    }

    public static ExamFaceImageCapture getInstance() {
        if (instance == null) {
            synchronized (ExamFaceImageCapture.class) {
                if (instance == null) {
                    instance = new ExamFaceImageCapture();
                }
            }
        }
        return instance;
    }

    public static String getTempDir() {
        return AppLifecycleManager.getInstance().getApplication().getExternalCacheDir().getAbsolutePath() + File.separator + TEMP_DIR_NAME;
    }

    public static String newFileName() {
        // The name is built from the millisecond clock, e.g. face_exam_12345.jpg.
        return FILE_NAME_PREFIX + System.currentTimeMillis() + ".jpg";
    }

    public void startCamera(Activity activity, int orientation) {
        // camera is null after release, so this call and the other camera calls then do nothing.
        if (camera != null) {
            camera.setCallback(cameraCallback);
            camera.start(activity, orientation);
        }
    }

    public void pauseCamera() {
        if (camera != null) {
            camera.pauseDetection();
        }
    }

    public void startCapture(String uuid) {
        if (CommonUtils2.isBlank(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        ExamFaceLog.log("image capture start:" + uuid);
        // With no queued task and a failed camera no frames will come, so a result with both
        // states at 2 is delivered at once instead of enqueueing a task.
        if (!ExamFaceCaptureTask.hasTasks() && cameraFailed) {
            notifyCaptureComplete(ExamFaceCaptureTask.createPlaceholderResult(uuid));
            return;
        }
        ExamFaceCaptureTask.enqueue(uuid, this);
    }

    public void stopTasks() {
        ExamFaceCaptureTask.cancelPendingTasks();
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    public FaceCameraHelper.FaceCameraCallback cameraCallback = new FaceCameraHelper.FaceCameraCallback() {
        @Override
        public void onCameraStopped() {
            handler.removeCallbacks(captureRunnable);
            captureRunning = false;
        }

        @Override
        public void onCameraStarted(boolean ready) {
            if (ready) {
                cameraFailed = false;
            }
            // This is posted even when the start is not ready, so frames flow 500 ms after any
            // start.
            handler.postDelayed(captureRunnable, 500);
        }

        @Override
        public void onPreviewFrame(byte[] data, boolean ready, Camera.Size size, int imageFormat, int isEnable) {
            if (!captureRunning || !ExamFaceCaptureTask.hasTasks()) {
                return;
            }
            ExamFaceCaptureTask task = ExamFaceCaptureTask.getCurrentTask();
            if (task == null) {
                return;
            }
            // Frames with ready true are used only while the task waits for its face image, and
            // frames with ready false only while it waits for its back image.
            if (task.isReadyFor(ready)) {
                CameraPreviewFrame param = new CameraPreviewFrame();
                param.ready = ready;
                param.data = data;
                param.size = size;
                param.previewWidth = imageFormat;
                param.previewHeight = isEnable;
                // A file name is made on every call, but the task only saves on one call in
                // sixteen.
                task.submitFrame(param, getTempDir(), newFileName());
            }
        }

        @Override
        public void onCameraError(boolean ready, String msg) {
            ExamFaceLog.log("image capture error: isFacing:" + ready);
            if (ready) {
                cameraFailed = true;
            }
            handler.removeCallbacks(captureRunnable);
            captureRunning = false;
            // Forcing completion delivers each queued result through onTaskResult; with nothing
            // queued, the callback is told that capture stopped.
            if (ExamFaceCaptureTask.hasTasks()) {
                ExamFaceCaptureTask.forceCompleteAll();
            } else {
                notifyCaptureStopped();
            }
        }
    };

    @Override
    public void onTaskResult(ExamFaceResult result, boolean complete) {
        // A complete result switches the camera with 1 and is passed on. A partial result, which
        // follows the face save, switches with 0 and is not passed on.
        if (complete) {
            if (camera != null) {
                camera.switchCamera(1);
            }
            notifyCaptureComplete(result);
        } else {
            if (camera != null) {
                camera.switchCamera(0);
            }
        }
    }

    public final void notifyCaptureComplete(ExamFaceResult result) {
        ExamFaceLog.log("image capture complete:" + result.getUuid());
        if (callback != null) {
            callback.onCaptureComplete(result);
        }
    }

    public final void notifyCaptureStopped() {
        if (callback != null) {
            callback.onCaptureStopped();
        }
    }

    public void release() {
        // Order: mark DESTROYED, detach and drop all tasks, release the camera, then drop the
        // callback and the instance.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        ExamFaceCaptureTask.clearAll();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        callback = null;
        instance = null;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public interface CaptureCallback {

        void onCaptureComplete(ExamFaceResult result);

        void onCaptureStopped();
    }
}
