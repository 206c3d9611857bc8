/*
 * Runs a back-camera barcode scanner inside a fragment: once camera permission is granted it
 * builds a preview surface, opens and configures the camera, and feeds every preview frame to a
 * worker thread that decodes codes from it. Only one frame is analysed at a time, gated by
 * `analyzing`, and results, zoom hints and retries come back to the main thread through `handler`.
 * A result needs three stable frames with a non-empty value and a location not confined to the
 * right or bottom edge band. Then the preview is frozen on its last frame and `resultListeners`
 * receive it, until `resumeScanning` is called. Camera start and stop events go to
 * `cameraListeners`; denied permission or a camera that cannot open reports cancellation.
 */
package com.elnoren.android.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import com.elnoren.android.log.LogFacade;
import permission.PermissionRequester;
import permission.PermissionResult;

/**
 * 扫一扫扫码类, 扫描的结果使用{@link #addResultListener(ScanResultListener)}监听结果
 */
@NBSInstrumented
public class ScannerFragment extends Fragment {
    /**
     * Created by `createPreviewSurface` and placed in `previewContainer`; `openCamera` returns at
     * once while this is still null.
     */
    public AutoFitSurfaceView previewSurface;
    public FrameLayout previewContainer;
    /**
     * Set by `openCamera` and set back to null by `releaseCamera`; the zoom, torch and preview
     * methods all do nothing while it is null.
     */
    public Camera camera;
    public ImageView lastFrameView;

    /**
     * Receive `onStart` and `onStop` whenever the preview starts, is frozen or the camera is
     * released; `addCameraListener` keeps out entries already present by `equals`.
     */
    public final List<ScanCallback2> cameraListeners = new ArrayList<>();
    /**
     * Receive scan start, success and cancel events, always on the thread that runs `handler` or
     * UI callbacks, never on the decode worker.
     */
    public final List<ScanResultListener> resultListeners = new ArrayList<>();

    /**
     * Degrees that `openCamera` passed to `setDisplayOrientation`; `buildScanResult` rotates
     * corner points only when this is exactly 90.
     */
    public int displayOrientation;
    /**
     * Set only by `setZoom` once a manual zoom actually changes the level; while true, the worker
     * skips the second bitmap decode and `onZoomUpdate` ignores suggested zooms.
     */
    public boolean zoomChanged;

    /**
     * Built lazily by the first analysed frame and then reused for every later frame and for the
     * fallback decode.
     */
    public HmsScanAnalyzerOptions scanOptions;
    public HmsScanAnalyzer scanAnalyzer;
    /**
     * Running count of frames with a readable value, held between 0 and 3; the worker needs it to
     * reach 3 before a result is accepted.
     */
    public int stableFrameCount;
    public NBSTraceUnit traceUnit;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * worker results posted here run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Set once the first `startPreview` failure triggers a release and reopen; after that, a
     * further failure reports the camera as failed.
     */
    public final AtomicBoolean openRetried = new AtomicBoolean(false);
    /**
     * True from the moment a frame is handed to the worker until a posted callback clears it, so
     * frames arriving meanwhile are dropped instead of queued.
     */
    public final AtomicBoolean analyzing = new AtomicBoolean(false);
    /**
     * Set by `pausePreview` after a successful scan and cleared by `resumeScanning`; while set,
     * frames are ignored and `resumePreview` will not restart the camera.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);


    /**
     * Registered in `onCreate` because activity-result launchers must be registered before the
     * fragment starts; it reopens the permission flow when the app settings screen returns.
     */
    public ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Receives preview frames on the camera callback thread and hands at most one at a time to a
     * new worker thread. Every worker path ends with exactly one posted callback: result, zoom or
     * a retry after 200 ms. Each of these clears `analyzing`, so the next frame can be taken.
     */
    public final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera1) {
            // A paused scanner has already delivered its result; frames that still arrive before
            // `stopPreview` takes effect are discarded.
            if (paused.get()) {
                return;
            }
            // Atomic test-and-set, so two frames can never both start a worker; the losing frame
            // is simply dropped.
            if (!analyzing.compareAndSet(false, true)) {
                return;
            }
            // `setHmsScanTypes(0)` is passed as given; the options and analyser are created on the
            // callback thread before any worker uses them.
            if (scanOptions == null) {
                scanOptions = new HmsScanAnalyzerOptions.Creator()
                        // 设置条码格式
                        .setHmsScanTypes(0)
                        // 不使用拍照模式
                        .setPhotoMode(false).create();
            }
            if (scanAnalyzer == null) {
                scanAnalyzer = new HmsScanAnalyzer(scanOptions);
            }
            // Context, camera parameters and view sizes are read here, before the worker starts,
            // so the worker touches neither the views nor the camera object.
            Context context = requireContext().getApplicationContext();
            Camera.Parameters parameters = camera1.getParameters();
            int format = parameters.getPreviewFormat();
            Camera.Size size = parameters.getPreviewSize();
            Size containerSize = new Size(
                    previewSurface.getWidth(),
                    previewSurface.getHeight()
            );
            Size containerParentSize = new Size(
                    ((ViewGroup) previewSurface.getParent()).getWidth(),
                    ((ViewGroup) previewSurface.getParent()).getHeight()
            );
            // Pipeline: raw preview bytes become a YuvImage, which is compressed to a quality-100
            // JPEG and decoded to a Bitmap. The bitmap is analysed as an MLFrame, with a second
            // decode through ScanUtil when the first finds nothing. `analysisFail` stays true
            // unless a result or zoom callback is posted, in which case the finally block
            // schedules the retry instead.
            new Thread(() -> {
                // 进行扫描结果解析，未交给主线程处理结果时稍后重试
                boolean analysisFail = true;
                try {
                    YuvImage image = new YuvImage(
                            data,
                            format,
                            size.width,
                            size.height,
                            null
                    );
                    ByteArrayOutputStream jpgOut = new ByteArrayOutputStream();
                    Rect rect = new Rect(0, 0, size.width, size.height);
                    // The rectangle covers the whole preview frame, so the decoder sees the full
                    // image rather than a crop.
                    image.compressToJpeg(rect, 100, jpgOut);
                    byte[] bytes = jpgOut.toByteArray();
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
                    // 使用识别模式
                    MLFrame frame = MLFrame.fromBitmap(bitmap);
                    // The SparseArray is copied into a plain array in index order, so `results[0]`
                    // is the first detected code; an empty array stays null so the fallback decode
                    // can run.
                    SparseArray<HmsScan> result = scanAnalyzer.analyseFrame(frame);
                    HmsScan[] results = null;
                    // 识别结果数组可能存在多个
                    if (result != null && result.size() > 0) {
                        results = new HmsScan[result.size()];
                        for (int index = 0; index < result.size(); index++) {
                            results[index] = result.valueAt(index);
                        }
                    }
                    // 如果这一帧的扫码结果为空，且手机屏幕内没有缩放，则对这一帧进行二次识别
                    if (results == null && !zoomChanged) {
                        // The fallback runs only when the first pass found nothing and the user
                        // has not zoomed manually.
                        results = ScanUtil.decodeWithBitmap(context, bitmap, scanOptions);
                    }
                    // 判断二维码的结果是否为空，需要判断 getOriginalValue() 方法的返回值是否为空
                    if (results != null && results.length > 0 && !TextUtils.isEmpty(results[0].getOriginalValue())) {
                        // 扫码稳定帧计数达到3时，才认为扫码结果正确，解析结果
                        if (++stableFrameCount >= 3) {
                            // Example: readable frames in a row give counts 1, 2, 3, and the third
                            // is evaluated. A miss between them, as in hit, miss, hit, gives 1, 0,
                            // 1. Clamping at 3 means every later readable frame is evaluated at
                            // once.
                            stableFrameCount = 3;
                            // The preview size is passed for both size arguments; corner points
                            // come back in result coordinates, which are then compared with the
                            // parent container.
                            ScanResult scanResult = buildScanResult(size, containerSize, size, results);
                            // 扫码结果全部落在父容器右侧或底部的边缘区域时忽略这一帧
                            boolean offCenter = isScanOffCenter(scanResult, containerParentSize);
                            // An edge-only result leaves `analysisFail` true, so the frame is
                            // dropped and the retry path clears `analyzing` after 200 ms; the
                            // stable count stays at 3.
                            if (!offCenter) {
                                analysisFail = false;
                                handler.post(() -> onScanResult(scanResult));
                            }
                        }
                        // 识别到码但内容为空，且建议的缩放系数不是1时，重置稳定帧计数并按建议缩放
                    } else if (results != null && results.length > 0 && TextUtils.isEmpty(results[0].getOriginalValue()) && results[0].getZoomValue() != 1) {
                        // A code was located but not read, so stability restarts from zero and the
                        // suggested zoom is applied on the main thread.
                        stableFrameCount = 0;
                        double zoom = results[0].getZoomValue();
                        analysisFail = false;
                        handler.post(() -> {
                            onZoomUpdate(zoom);
                        });
                    } else {
                        // Any other frame, including one with a value below the stable count,
                        // lowers the count by one instead of zeroing it, so a single bad frame
                        // does not discard the progress.
                        stableFrameCount--;
                        if (stableFrameCount < 0) stableFrameCount = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFacade.createWriter().e("CX-SCAN", "扫一扫识别异常", e);
                } finally {
                    // Set on every path that posted nothing, including exceptions; without this
                    // retry `analyzing` would stay true and no further frame would be analysed.
                    if (analysisFail) {
                        handler.postDelayed(this::onRetryPreview, 200);
                    }
                }
            }).start();
        }

        // Runs on the handler thread. `isAdded` guards against delivering to a detached fragment;
        // in that case `analyzing` stays true, which keeps any later frames out.
        private void onScanResult(ScanResult scanResult) {
            if (isAdded()) {
                analyzing.set(false);
                pausePreview();
                dispatchScanResult(scanResult);
            }
        }

        // Clears `analyzing` only when the fragment is still added, so a detached fragment
        // analyses no more frames.
        private void onZoomUpdate(double zoom) {
            if (!isAdded()) {
                return;
            }
            // 已经手动缩放过时不再自动缩放，保持画面稳定
            if (!zoomChanged) {
                applyZoom(zoom);
            }
            analyzing.set(false);
        }

        // Tells result listeners scanning is (re)starting on each failed or dropped frame, then
        // releases the gate for the next frame.
        private void onRetryPreview() {
            if (isAdded()) {
                dispatchScanStarted();
                analyzing.set(false);
            }
        }
    };

    /**
     * Hides the frozen-frame image; `resumePreview` posts it one second after restarting the
     * preview, and `freezePreviewAndStop` cancels it before showing a new frozen frame.
     */
    public final Runnable hideLastFrameTask = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            lastFrameView.setVisibility(View.GONE);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * Duplicates by `equals` are ignored, so a listener is notified at most once per event.
     */
    public void addCameraListener(@NonNull ScanCallback2 listener) {
        if (!cameraListeners.contains(listener)) {
            cameraListeners.add(listener);
        }
    }

    public void addResultListener(@NonNull ScanResultListener listener) {
        if (!resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    /**
     * Rotation for captured pictures, in degrees. Example for the back camera with sensor
     * orientation 90: display 0 gives 90, while display 90 gives 90 + 90 + 180 = 360, which is 0.
     * Front camera 270 at display 90 gives 0.
     */
    public final int calculatePreviewRotation(Camera.CameraInfo info, int displayRotation) {
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return (info.orientation + displayRotation) % 360;

        //noinspection SuspiciousNameCombination
        final boolean flip = isSidewaysRotation(displayRotation);
        return (info.orientation + displayRotation + (flip ? 180 : 0)) % 360;
    }

    /**
     * Example for the back camera with sensor 90: display 0 gives 90 and display 90 gives 0. Front
     * camera with sensor 270 at display 0 gives (360 − 270) % 360 = 90; the mirrored preview turns
     * the other way.
     */
    public final int calculateDisplayOrientation(Camera.CameraInfo info, int displayRotation) {
        //前置摄像头为镜像图片显示，则需要将相机显示旋转量往逆方向旋转
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - ((info.orientation + displayRotation) % 360)) % 360;
        } else {
            return (info.orientation - displayRotation + 360) % 360;
        }
    }

    /**
     * Called when permission is refused in a dialog or the camera cannot open.
     */
    public final void notifyScanCanceled() {
        for (ScanResultListener listener : resultListeners) {
            listener.onCanceled();
        }
    }

    public static ScannerFragment newInstance() {
        return new ScannerFragment();
    }

    /**
     * Checked against the fragment's context, so it needs the fragment attached; `requireContext`
     * throws otherwise.
     */
    public final boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 当前是否开启闪光灯
     *
     * @return 是否开启闪光灯
     */
    public boolean isFlashOn() {
        // `Objects.equals` keeps this false when the camera reports no flash mode at all.
        return camera != null && Objects.equals(camera.getParameters().getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * 当前相机缩放系数
     *
     * @return 返回0.0到1.0的缩放系数
     */
    public float getZoomLevel() {
        // Example: zoom index 15 with a maximum of 30 gives 0.5; without a camera the result is 0.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return (float) parameters.getZoom() / parameters.getMaxZoom();
        }
        return 0;
    }

    /**
     * 缩放相机到指定系数
     *
     * @param zoomLevel 0.0到1.0的缩放系数
     */
    public void setZoom(float zoomLevel) {
        // Example: maximum 30 and level 0.5 give index 15, clamped to 0..30. Only a real change
        // writes the parameters and marks `zoomChanged`, which turns off automatic zoom from later
        // frames.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int oldZoom = parameters.getZoom();
                int maxZoom = parameters.getMaxZoom();
                // The cast truncates toward zero, so 0.99 × 30 = 29.7 becomes 29.
                int newZoom = (int) (maxZoom * zoomLevel);
                if (newZoom < 0) newZoom = 0;
                else if (newZoom > maxZoom) newZoom = maxZoom;
                // 当与旧值不同的时候才修改，避免频繁设置
                if (newZoom != oldZoom) {
                    parameters.setZoom(newZoom);
                    camera.setParameters(parameters);
                    // 标记已设置缩放
                    zoomChanged = true;
                }
            }
        }
    }

    /**
     * 根据扫描结果给出的缩放系数，把相机调整到对应的缩放等级
     *
     * @param zoom 缩放系数
     */
    public final void applyZoom(double zoom) {
        // Unlike `setZoom`, this does not set `zoomChanged`, so automatic zoom may be applied
        // again on later frames.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                // A negative index means no matching level was found, and the camera is left
                // unchanged.
                int newZoom = findZoomIndex(zoom);
                if (newZoom >= 0) {
                    // 调整Camera相机到对应的放大等级
                    parameters.setZoom(newZoom);
                    camera.setParameters(parameters);
                }
            }
        }
    }

    /**
     * Zoom ratios are hundredths, so 2.5 is compared as 250. With ratios 100, 150, 200, 300 the
     * first neighbour pair around 250 is 200 and 300, giving index 3. A value of 300 or more
     * returns the last index. 0.5 (50) matches no pair and gives −1.
     */
    public int findZoomIndex(double zoom) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Integer> zoomRatios = parameters.getZoomRatios();
            // 如果缩放系数不小于最大等级则直接使用最大缩放
            if (zoom * 100 >= zoomRatios.get(zoomRatios.size() - 1)) {
                // Reached for any factor at or above the largest ratio, so oversized suggestions
                // zoom to the maximum instead of failing.
                return zoomRatios.size() - 1;
            }
            // Starts at 1 so each level is compared with its predecessor; the higher of the two
            // bracketing levels is returned.
            for (int index = 1; index < zoomRatios.size(); index++) {
                // 查询到相邻的两个等级在缩放过程中包含传递的缩放系数
                if (zoomRatios.get(index) >= zoom * 100 && zoomRatios.get(index - 1) <= zoom * 100) {
                    return index;
                }
            }
        }
        // Returned when no camera is open or no pair brackets the factor.
        return -1;
    }

    /**
     * 获取后相机的列表索引
     *
     * @return 后相机编号
     */
    public final int findBackCameraId() {
        // Returns the first back-facing camera index, or −1 when there is none, including when the
        // device reports zero cameras.
        int num = Camera.getNumberOfCameras();
        int backCameraId = -1;
        for (int i = 0; i < num; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
                break;
            }
        }
        return backCameraId;
    }

    /**
     * 判断扫码结果是否全部落在父容器右侧或底部200像素的边缘区域内
     *
     * @param scanResult  扫码结果
     * @param parentSize  父容器尺寸
     * @return 是否全部落在边缘区域内
     */
    public final boolean isScanOffCenter(ScanResult scanResult, Size parentSize) {
        // Starts true, so an empty scan list also counts as off-center; a single scan inside the
        // central area is enough to make it false.
        boolean offCenter = true;
        for (ScanResult.Scan scan : scanResult.scans) {
            Point[] points = scan.cornerPoints;
            int left, right, top, bottom;
            // The inner box of the quadrilateral: the larger of the two left x values, the smaller
            // of the two right x values, and likewise for top and bottom. It is then normalised
            // with min and max so a rotated ordering still gives a valid rectangle.
            left = Math.max(points[0].x, points[3].x);
            top = Math.max(points[0].y, points[1].y);
            right = Math.min(points[1].x, points[2].x);
            bottom = Math.min(points[2].y, points[3].y);
            RectF rect = new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
            // Example: parent 1080×2340 gives limits 880 and 2140. A code whose left edge is at
            // 900, or whose bottom is at 2200, lies in the edge band and does not count.
            if (rect.left < parentSize.getWidth() - 200 && rect.bottom < parentSize.getHeight() - 200) {
                offCenter = false;
            }
        }
        return offCenter;
    }

    /**
     * 获取显示旋转的方向（以度为单位）
     *
     * @return 角度
     */
    public final int getDisplayRotation() {
        // Unknown rotation constants fall through and leave 0.
        int rotation = 0;
        switch (((WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }
        return rotation;
    }

    /**
     * Used by `calculatePreviewRotation` to add 180 degrees in landscape display rotations.
     */
    public final boolean isSidewaysRotation(int displayRotation) {
        switch (displayRotation) {
            case 90:
            case 270:
                return true;
            default:
                return false;
        }
    }

    /**
     * 开启扫码功能
     */
    public final void startScanning() {
        // Either path ends in `createPreviewSurface`, which needs `previewContainer` bound first.
        if (hasCameraPermission()) {
            // 已有相机权限
            createPreviewSurface();
        } else {
            // 请求相机权限
            requestCameraPermission();
        }
    }

    public final void dispatchScanStarted() {
        for (ScanResultListener listener : resultListeners) {
            listener.onScanStart();
        }
    }

    /**
     * Cancels result listeners before showing the toast, so callers learn of the failure even if
     * the toast is not seen.
     */
    public final void onOpenCameraFailed() {
        notifyScanCanceled();
        Toast.makeText(requireContext(), R.string.cx_scan_toast_scan_open_camera_failed, Toast.LENGTH_SHORT).show();
    }

    public final void notifyCameraStarted() {
        for (ScanCallback2 listener : cameraListeners) {
            listener.onStart();
        }
    }

    public final void notifyCameraStopped() {
        for (ScanCallback2 listener : cameraListeners) {
            listener.onStop();
        }
    }

    /**
     * Called only from `onScanResult` after the preview is paused, so listeners see a frozen frame
     * and no further frames are analysed.
     */
    public final void dispatchScanResult(ScanResult scanResult) {
        for (ScanResultListener listener : resultListeners) {
            listener.onScanSuccess(scanResult);
        }
    }

    /**
     * Setting `paused` first makes frames still in flight return early and keeps `onResume` from
     * restarting the preview.
     */
    public void pausePreview() {
        paused.set(true);
        freezePreviewAndStop();
    }
    /**
     * Clears `paused` before resuming, because `resumePreview` does nothing while the flag is set.
     */
    public void resumeScanning() {
        paused.set(false);
        resumePreview();
    }

    /**
     * Maps corner points from camera pixels to the coordinates of a scaled preview and returns
     * that preview's width and height with the scaled scans. Points are rotated into display
     * orientation first, then every coordinate is multiplied by one factor chosen from the
     * container and frame sizes.
     */
    public final ScanResult buildScanResult(Camera.Size padding, Size containerSize, Camera.Size size, HmsScan[] scans) {
        // Only exactly 90 degrees triggers the swap; any other orientation keeps camera width and
        // height as they are.
        boolean swapSize = displayOrientation == 90;
        int originWidth = swapSize ? size.height : size.width;
        int originHeight = swapSize ? size.width : size.height;
        int paddingWidth = swapSize ? padding.width : padding.height;
        int paddingHeight = swapSize ? padding.height : padding.width;
        int containerWidth = containerSize.getWidth(), containerHeight = containerSize.getHeight();
        int width, height;
        // 定义缩放系数
        float factor;
        // One output scan per decoded code, in the same order as the decoder's array.
        ScanResult.Scan[] resultScans = new ScanResult.Scan[scans.length];
        for (int i = 0; i < scans.length; i++) {
            HmsScanBase scan = scans[i];
            Point[] points = new Point[4];
            if (swapSize) {
                // 画面旋转了90度：相机的宽高与预览层的宽高互换，四个角点从 (x, y) 变换到 (size.height - y, x)
                points[0] = new Point(size.height - scan.cornerPoints[3].y, scan.cornerPoints[3].x);
                // Each corner (x, y) becomes (size.height − y, x), a 90-degree clockwise turn of
                // the camera frame.
                points[1] = new Point(size.height - scan.cornerPoints[0].y, scan.cornerPoints[0].x);
                points[2] = new Point(size.height - scan.cornerPoints[1].y, scan.cornerPoints[1].x);
                points[3] = new Point(size.height - scan.cornerPoints[2].y, scan.cornerPoints[2].x);
                // 调整角点顺序：先交换0/1和2/3，再交换0/3和1/2
                Point point = new Point(points[0].x, points[0].y);
                // After these four swaps the net order is: output 0 holds transformed corner 1,
                // output 1 holds corner 2, output 2 holds corner 3, and output 3 holds corner 0.
                points[0] = new Point(points[1].x, points[1].y);
                points[1] = new Point(point.x, point.y);
                point = new Point(points[3].x, points[3].y);
                points[3] = new Point(points[2].x, points[2].y);
                points[2] = new Point(point.x, point.y);
                point = new Point(points[0].x, points[0].y);
                points[0] = new Point(points[3].x, points[3].y);
                points[3] = new Point(point.x, point.y);
                point = new Point(points[1].x, points[1].y);
                points[1] = new Point(points[2].x, points[2].y);
                points[2] = new Point(point.x, point.y);
            } else {
                points[0] = new Point(scan.cornerPoints[0].x, scan.cornerPoints[0].y);
                points[1] = new Point(scan.cornerPoints[1].x, scan.cornerPoints[1].y);
                points[2] = new Point(scan.cornerPoints[2].x, scan.cornerPoints[2].y);
                points[3] = new Point(scan.cornerPoints[3].x, scan.cornerPoints[3].y);
            }
            // Copies are made, so scaling below changes only these points, never the decoder's own
            // corner points.
            resultScans[i] = new ScanResult.Scan(scan.getOriginalValue(), points);
        }
        // 比较下预览层定宽还是定长的缩放系数比较合适，即比较当前预览层的宽度能使相机预览层图片高度缩放到多少
        int testWidth = Math.max(containerHeight, paddingWidth);
        // Example: orientation 90, preview 1920×1080, container 1080×2200. testWidth = max(2200,
        // 1920) = 2200 and testHeight = 2200 × 1080 / 1920 = 1237. 1237 is not below 1080, so
        // height = max(1920, 2200) = 2200, width = 1080 × 2200 / 1920 = 1237, and factor = 2200 /
        // 1920 ≈ 1.146.
        int testHeight = testWidth * paddingHeight / paddingWidth;
        // 如果定宽的缩放没办法覆盖当前预览层的范围，改为另一种方式
        if (testHeight < containerWidth) {
            // Fallback when the first fit is narrower than the container: fit the other dimension
            // and scale by width instead of height.
            testHeight = Math.max(containerWidth, paddingHeight);
            testWidth = paddingWidth * testHeight / paddingHeight;
            width = Math.max(originWidth, testHeight);
            height = originHeight * width / originWidth;
            factor = (float) width / originWidth;
        } else {
            height = Math.max(originHeight, testWidth);
            width = originWidth * height / originHeight;
            factor = (float) height / originHeight;
        }
        for (ScanResult.Scan resultScan : resultScans) {
            // Compound assignment narrows back to int, so each scaled coordinate is truncated
            // toward zero.
            resultScan.cornerPoints[0].x *= factor;
            resultScan.cornerPoints[0].y *= factor;
            resultScan.cornerPoints[1].x *= factor;
            resultScan.cornerPoints[1].y *= factor;
            resultScan.cornerPoints[2].x *= factor;
            resultScan.cornerPoints[2].y *= factor;
            resultScan.cornerPoints[3].x *= factor;
            resultScan.cornerPoints[3].y *= factor;
        }
        // Width and height are those of the scaled preview, which can be larger than the
        // container.
        return new ScanResult(width, height, resultScans);
    }

    /**
     * 打开相机
     */
    public final void openCamera() {
        // Needs the surface for sizing and display, so calls made before `createPreviewSurface`
        // are ignored.
        if (previewSurface == null) {
            return;
        }
        // With no back camera the failure is reported to listeners right away and nothing is
        // opened.
        int cameraId = findBackCameraId();
        if (cameraId == -1) {
            onOpenCameraFailed();
            LogFacade.createWriter().w("CX-SCAN", "打开相机失败 cameraId=" + cameraId);
            return;
        }
        // Releasing first means reopening never holds two camera handles; listeners get `onStop`
        // for the old one.
        if (camera != null) {
            releaseCamera();
        }
        try {
            int displayRotation = getDisplayRotation();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            // The picture size is chosen against the surface's current size, then the preview size
            // against that picture size, so preview and capture share a similar shape.
            Camera.Size optimalPictureSize = CameraSizeUtils.chooseOptimalPictureSize(parameters.getSupportedPictureSizes(), new Size(previewSurface.getWidth(), previewSurface.getHeight()));
            Camera.Size optimalPreviewSize = CameraSizeUtils.chooseOptimalPreviewSize(parameters.getSupportedPreviewSizes(), new Size(optimalPictureSize.width, optimalPictureSize.height));
            parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);

            // Picture rotation and display orientation are separate: the first tags captured
            // images, the second turns the on-screen preview.
            int previewRotation = calculatePreviewRotation(info, displayRotation);
            parameters.setRotation(previewRotation);

            // Each optional setting is applied only when the camera lists it as supported;
            // otherwise the camera default stays in effect.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (parameters.getSupportedPreviewFormats().contains(ImageFormat.NV21)) {
                parameters.setPreviewFormat(ImageFormat.NV21);
            }
            if (parameters.getSupportedPictureFormats().contains(ImageFormat.JPEG)) {
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setJpegQuality(100);
            }
            // Parameters are committed before `setAspectRatio`, so the surface is resized to the
            // preview size actually in use.
            camera.setParameters(parameters);
            previewSurface.setAspectRatio(
                    optimalPreviewSize.width,
                    optimalPreviewSize.height
            );

            // Stored for `buildScanResult`, which must rotate corner points the same way the
            // preview is turned.
            displayOrientation = calculateDisplayOrientation(info, displayRotation);
            camera.setDisplayOrientation(displayOrientation);
            // The frame callback is installed before the preview starts, so the first frame
            // already goes to the analyser.
            camera.setPreviewCallback(previewCallback);
            camera.setPreviewDisplay(previewSurface.getHolder());
            // Only `startPreview` failures get one retry; failures in the configuration above go
            // straight to the outer catch.
            try {
                camera.startPreview();
                notifyCameraStarted();
            } catch (Exception e) {
                e.printStackTrace();
                // 预览失败时只重试一次：释放相机后重新打开
                if (openRetried.compareAndSet(false, true) && camera != null) {
                    // The camera is released directly here, without `releaseCamera`, so no
                    // `onStop` is sent for a preview that never started.
                    try {
                        camera.release();
                        camera = null;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Posting defers the reopen until this call has returned. `isAdded` skips it
                    // if the fragment left in the meantime.
                    new Handler().post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (isAdded()) {
                                openCamera();
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } else {
                    // Reached on a second preview failure or when the camera was already null.
                    onOpenCameraFailed();
                    LogFacade.createWriter().e("CX-SCAN", "打开相机失败", e);
                }
            }
        } catch (Exception e) {
            // Covers open and configuration errors, for example the camera being in use, and
            // reports them like a missing camera.
            e.printStackTrace();
            onOpenCameraFailed();
            LogFacade.createWriter().e("CX-SCAN", "打开相机失败", e);
        }
    }

    /**
     * 创建预览层
     */
    public final void createPreviewSurface() {
        // A fresh surface replaces any earlier one; the camera is opened from `surfaceChanged`,
        // once the surface has a size.
        previewSurface = new AutoFitSurfaceView(requireContext());
        SurfaceHolder holder = previewSurface.getHolder();
        //noinspection deprecation
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Only `surfaceChanged` acts. The camera is not released when the surface is destroyed;
        // that happens in `onDestroyView`.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                // Sizes the view to the reported surface size before comparing it with the
                // camera's preview size.
                previewSurface.setAspectRatio(width, height);
                Camera.Size size;
                if (camera != null) {
                    size = camera.getParameters().getPreviewSize();
                } else {
                    size = null;
                }
                // When the surface already matches the preview size, the open camera is kept and
                // only rebound to the holder. Any other size reopens and reconfigures the camera.
                if (size != null && size.width == width && size.height == height) {
                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogFacade.createWriter().e("CX-SCAN", "预览失败", e);
                    }
                } else {
                    openCamera();
                }
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            }
        });
        // Precondition: `bindViews` has set `previewContainer`; any earlier preview view is
        // removed so only one surface is shown.
        previewContainer.removeAllViews();
        previewContainer.addView(previewSurface);
    }

    public final void bindViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        // Returns without binding when the fragment has no view yet, which leaves these fields
        // null.
        previewContainer = view.findViewById(R.id.previewLayout);
        lastFrameView = view.findViewById(R.id.ivLastFrame);
        lastFrameView.setVisibility(View.GONE);
    }

    /**
     * `onStop` is sent only when a camera was actually open; the reference is cleared even if
     * release throws.
     */
    public final void releaseCamera() {
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
            notifyCameraStopped();
        }
    }

    /**
     * 冻结最后一帧的画面，并停掉相机预览
     */
    public final void freezePreviewAndStop() {
        // On Android N and later, the current surface pixels are copied into `lastFrameView`, so
        // the screen keeps showing a still frame after the preview stops. Older versions just
        // stop.
        if (camera != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        final Bitmap frame = Bitmap.createBitmap(
                                previewSurface.getWidth(),
                                previewSurface.getHeight(),
                                Bitmap.Config.ARGB_8888
                        );
                        // Clears the previous image and cancels a pending hide, so an old frame is
                        // never shown and the view is not hidden while the new copy is in
                        // progress.
                        lastFrameView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                        handler.removeCallbacks(hideLastFrameTask);
                        lastFrameView.setVisibility(View.VISIBLE);
                        // The copy runs asynchronously and calls back on the surface's handler.
                        // The bitmap is only shown if the copy succeeded and the view is still
                        // visible, meaning no hide has run since.
                        PixelCopy.request(
                                previewSurface,
                                frame,
                                new PixelCopy.OnPixelCopyFinishedListener() {
                                    @Override
                                    public void onPixelCopyFinished(int copyResult) {
                                        if (copyResult == PixelCopy.SUCCESS && lastFrameView.getVisibility() == View.VISIBLE) {
                                            lastFrameView.setImageBitmap(frame);
                                        }
                                    }
                                },
                                previewSurface.getHandler()
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Listeners are told the camera stopped before `stopPreview` is called, even if
                // the pixel copy was skipped or failed.
                notifyCameraStopped();
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开预览
     */
    public final void resumePreview() {
        // Does nothing after a successful scan until `resumeScanning` clears `paused`, which is
        // why `onResume` alone does not restart a finished scan.
        if (camera != null && !paused.get()) {
            try {
                // The frozen frame stays over the live preview for one second after restart and is
                // then hidden; an earlier pending hide is removed so only one is scheduled.
                handler.removeCallbacks(hideLastFrameTask);
                handler.postDelayed(hideLastFrameTask, 1000);
                camera.startPreview();
                notifyCameraStarted();
            } catch (Exception e) {
                // A failed restart falls back to a full reopen, which includes the one-time retry
                // logic in `openCamera`.
                e.printStackTrace();
                LogFacade.createWriter().e("CX-SCAN", "打开相机失败", e);
                // 预览失败时重新打开相机
                openCamera();
            }
        }
    }

    /**
     * 请求相机的权限
     */
    public final void requestCameraPermission() {
        // Each result of the request goes to `onPermissionResult`, which may start the request
        // again from its dialogs.
        new PermissionRequester(this)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(this::onPermissionResult);
    }

    private void onPermissionResult(PermissionResult permission) throws Exception {
        // Granted leads straight to the preview surface. Denied shows a rationale dialog when the
        // system allows asking again; otherwise it offers the app settings screen. Cancel in
        // either dialog reports cancellation.
        if (permission.granted) {
            createPreviewSurface();
        } else {
            // The dialogs are not cancelable, so the user must choose, and every choice leads to a
            // retry or a cancel event.
            if (permission.shouldShowRationale) {
                new MaterialAlertDialogBuilder(requireContext())
                        .setMessage(R.string.cx_scan_request_permission_rationale_camera)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestCameraPermission())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> notifyScanCanceled())
                        .show();
            } else {
                new MaterialAlertDialogBuilder(requireContext())
                        .setMessage(R.string.cx_scan_request_permission_settings_camera)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Opens this app's own details page in system settings;
                            // `onSettingsResult` asks again on return whatever the user did there.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                            intent.setData(uri);
                            settingsLauncher.launch(intent);
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> notifyScanCanceled())
                        .show();
            }
        }
    }

    /**
     * The activity result itself is ignored; checking the permission again decides what happens
     * next.
     */
    private void onSettingsResult(ActivityResult result) {
        requestCameraPermission();
    }

    /**
     * Torch is set only when the camera lists it; without flash support the list may be null and
     * nothing changes. Errors are swallowed.
     */
    public void turnOnTorch() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same checks as `turnOnTorch`, but switching the flash off.
     */
    public void turnOffFlash() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Must be registered here, before the fragment starts, or launching it later fails.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.android.scan.ScannerFragment", container);

        View rootView = inflater.inflate(R.layout.cx_scan_fragment_scanner, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.android.scan.ScannerFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `bindViews` must run before `startScanning`, which may build the preview surface into
        // `previewContainer` at once.
        bindViews();
        startScanning();
    }

    @Override
    public void onDestroyView() {
        // Released before the view is torn down, so the camera never outlives the surface it was
        // drawing to.
        releaseCamera();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // Freezes and stops without setting `paused`, so `onResume` can restart the preview.
        freezePreviewAndStop();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.android.scan.ScannerFragment");
        super.onResume();
        // Restarts only an open camera that is not paused after a result; on first start the
        // camera opens later from `surfaceChanged`.
        resumePreview();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.android.scan.ScannerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.android.scan.ScannerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.android.scan.ScannerFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
