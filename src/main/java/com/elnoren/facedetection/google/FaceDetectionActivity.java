/*
 * Runs the camera screen that finds a face and saves it as a picture. onResume checks the camera
 * permission and starts CameraView. Each preview frame passes a 200 ms throttle and a busy check,
 * is described in the shared PreviewConfig2, and is sent to FaceDetectWorker. Faces come back
 * through faceListener, are mapped to rectangles and passed to OverlayView, which reports capture,
 * tip and timeout events through collectListener. A capture stops the camera, writes the bitmap as
 * JPEG on a background thread and ends the screen. The toolbar, back, cancel and capture exits
 * each report a CollectResult to FaceCollector before finish.
 */
package com.elnoren.facedetection.google;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.R;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.facedetection.widget.OverlayView;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.widget.ActionClickAdapter;
import com.elnoren.library.widget.CToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.face2.FaceRectMapper;
import app.file.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class FaceDetectionActivity extends BaseActivity {

    public static final String TAG = "FaceDetect";
    /**
     * Request code checked in onRequestPermissionsResult to pick out the camera request.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 0xca01;
    /**
     * Request code for the app-settings screen; onActivityResult asks for the camera permission
     * again when it comes back.
     */
    public static final int REQUEST_SETTINGS = 0xca02;
    public CToolbar toolbar;
    /**
     * The toolbar's left action leaves the screen with an empty result, as the back key does.
     */
    public CToolbar.OnActionClickListener toolbarListener = new ActionClickAdapter() {
        @Override
        public void onLeftActionClick(CToolbar toolbar, View view) {
            finishWithEmptyResult();
        }
    };
    public View contentView;
    public CameraView cameraView;
    public OverlayView faceOverlay;
    /**
     * Set when checkCameraPermission makes a request, so that the onResume that follows the
     * permission dialog doesn't ask again in a loop; cleared once the permission is granted.
     */
    public boolean permissionRequested;
    public TextView tipsView;
    /**
     * Created in onCreate on the main thread and shared with FaceDetectWorker.
     */
    public Handler handler;
    public FaceDetectWorker faceProcessor;
    /**
     * One config instance is reused for every frame; its fields are overwritten before each detect
     * call.
     */
    public PreviewConfig2 previewConfig;
    public Camera.Parameters cameraParameters;
    /**
     * Preview-size and view-size rectangles, reused between frames and dropped in onPause.
     */
    public Rect previewRect;
    public Rect viewRect;
    public NBSTraceUnit traceUnit;

    public CameraView.CameraViewListener cameraListener = new CameraView.CameraViewListener() {

        // elapsedRealtime of the last frame sent on to detection; 0 means none yet.
        public long lastFrameTime;

        @Override
        public void onCameraClosed(CameraView view) {
            super.onCameraClosed(view);
            Log.d(TAG, "onCameraClosed");
            if (faceOverlay != null) {
                faceOverlay.markCaptured();
            }
        }

        @Override
        public void onCameraOpened(CameraView view) {
            super.onCameraOpened(view);
            Log.d(TAG, "onCameraOpened");
            // The overlay's timeout is started from the open callback rather than from start(), so
            // it only runs once the camera reports that it is open.
            if (faceOverlay != null) {
                faceOverlay.startTimeout();
            }
        }

        @Override
        public void onPictureTaken(CameraView view, byte[] data) {
            super.onPictureTaken(view, data);
        }

        @Override
        public void onPreviewFrame(CameraView view, byte[] data) {
            // Throttle detection to one frame every 200 ms
            if ((lastFrameTime != 0 && SystemClock.elapsedRealtime() - lastFrameTime < 200)
                    || faceProcessor.isBusy()) {
                return;
            }
            // Example: a frame passes at 1000 ms, one at 1150 ms is dropped (150 < 200), and one
            // at 1210 ms passes and becomes the new reference. Frames dropped for a busy worker
            // don't move the reference either.
            lastFrameTime = SystemClock.elapsedRealtime();

            // getCamera() can yield null, and then the frame is dropped; lastFrameTime is already
            // updated, so the next attempt waits another 200 ms.
            Camera camera = cameraView.getCamera();
            if (camera == null) {
                return;
            }
            // Parameters are read again on every accepted frame, so the format and size follow any
            // change the camera applied.
            cameraParameters = camera.getParameters();
            previewConfig.setPreviewFormat(cameraParameters.getPreviewFormat());

            Camera.Size previewSize = cameraParameters.getPreviewSize();
            // Allocated on the first frame after creation or onPause and changed in place
            // afterwards; previewConfig gets the same instance each time.
            if (previewRect == null) {
                previewRect = new Rect(0, 0, previewSize.width, previewSize.height);
            } else {
                previewRect.set(0, 0, previewSize.width, previewSize.height);
            }
            previewConfig.setPreviewRect(previewRect);

            // Holds CameraView's current width and height, refreshed each frame so layout changes
            // are picked up.
            if (viewRect == null) {
                viewRect = new Rect(0, 0, cameraView.getWidth(), cameraView.getHeight());
            } else {
                viewRect.set(0, 0, cameraView.getWidth(), cameraView.getHeight());
            }
            previewConfig.setViewRect(viewRect);

            // Mirror horizontally for the front camera, then rotate to display orientation
            Matrix matrix = new Matrix();
            // postScale then postRotate applies the mirror first and the rotation second; swapping
            // them would flip along the other axis for 90 or 270 degree orientations.
            matrix.postScale(-1f, 1f);
            matrix.postRotate(view.getCameraDisplayOrientation());
            previewConfig.setTransform(matrix);

            faceProcessor.detect(data, previewConfig);
        }
    };
    public FaceDetectListener faceListener = new FaceDetectListener() {

        // A reused list, cleared on each callback, so OverlayView receives the same list instance
        // every time.
        public List<FaceResult> faceResults = new ArrayList<>();

        @Override
        public void onFacesDetected(Bitmap bitmap, Rect bitmapRect,
                                    int faceCount, FaceDetector.Face[] faces) {
            Log.d(TAG, "face count : " + faceCount);
            faceResults.clear();
            // With faceCount 0 the loop is skipped, and the cleared list still goes to the overlay
            // together with a count of 0.
            if (faceCount > 0) {
                for (FaceDetector.Face face : faces) {
                    // Null slots in the array are skipped, so the list can be shorter than the
                    // array.
                    if (face != null) {
                        FaceResult result = new FaceResult();
                        // Each face is mapped from the bitmap's width and height to bitmapRect's
                        // width and height by FaceRectMapper.
                        RectF rectF = FaceRectMapper.toRectF(face,
                                bitmap.getWidth(), bitmap.getHeight(),
                                bitmapRect.width(), bitmapRect.height());
                        result.setRect(rectF);
                        result.setSelected(true);
                        faceResults.add(result);
                    }
                }
            }
            // Wraps only the bitmap; data, format, size and rotation stay at their defaults.
            CameraFrame cameraFrame = new CameraFrame();
            cameraFrame.setBitmap(bitmap);
            faceOverlay.onFacesDetected(faceCount, faceResults, cameraFrame);
        }
    };
    public FaceCollectListener collectListener = new FaceCollectListener() {
        @Override
        public void onFaceCaptured(CameraFrame frame, RectF faceRect) {
            cameraView.stop();
            final File dstDir = new File(getExternalCacheDir(), "face_detect");
            // The file name is the current time in milliseconds plus .jpg, inside face_detect in
            // the app's external cache directory.
            final File dstFile = new File(dstDir, System.currentTimeMillis() + ".jpg");
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // Stays false if anything in the save throws, which sends the screen down the
                    // empty-result path.
                    boolean result = false;
                    try {
                        try {
                            if (!dstDir.exists()) {
                                dstDir.mkdirs();
                            }
                            // JPEG at quality 80; result takes the success flag returned by the
                            // save.
                            result = FileUtils2.saveBitmap(frame.getBitmap(), dstFile,
                                    Bitmap.CompressFormat.JPEG, 80);
                            // The bitmap is recycled once written, so the frame's bitmap is
                            // unusable afterwards; if saveBitmap throws, this line is skipped.
                            frame.getBitmap().recycle();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        final boolean finalResult = result;
                        // The outcome is posted through getWeakHandler(), so the finish calls run
                        // from that handler instead of from this worker thread.
                        getWeakHandler().post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                if (finalResult) {
                                    finishWithResult(dstFile.getAbsolutePath(), faceRect);
                                } else {
                                    finishWithEmptyResult();
                                }
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        }

        @Override
        public void onTipChanged(String tip) {
            tipsView.setText(tip);
        }

        @Override
        public void onTimeout() {
            // The camera stays stopped while the dialog is open; only the retry button starts it
            // again.
            cameraView.stop();
            CustomDialog dialog = new CustomDialog(FaceDetectionActivity.this);
            dialog.addMessageById(R.string.face_collect_timeout)
                    .setOkButtonById(R.string.face_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tipsView.setText(R.string.face_no_face_detected);
                            // Retry restores the no-face tip and resets the overlay before
                            // restarting the camera, so the new attempt starts from a clean state.
                            faceOverlay.reset();
                            cameraView.start();
                        }
                    })
                    .setCancelButtonById(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithEmptyResult();
                        }
                    })
                    .setCancelable(false);
            // The dialog is not cancelable, so back or an outside touch can't dismiss it; the user
            // must pick retry or cancel.
            dialog.show();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are reported to gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A CollectResult whose result is left unset is the no-picture outcome; it goes to the
     * FaceCollector singleton, not through setResult.
     */
    public final void finishWithEmptyResult() {
        CollectResult result = new CollectResult();
        FaceCollector.getInstance().dispatchResult(result);
        finish();
    }

    public final void finishWithResult(String path, RectF rect) {
        CollectResult result = new CollectResult();
        // The value 1 sets this outcome apart from the empty result, which leaves the field unset.
        result.setResult(1);
        result.setImagePath(path);
        result.setRect(rect);
        FaceCollector.getInstance().dispatchResult(result);
        finish();
    }

    public final void startSettingsForResult(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    public final void checkCameraPermission() {
        // Granted: reset the flag and start the camera. Not granted and not yet asked: ask once.
        // Not granted and already asked: do nothing, which keeps onResume from requesting again
        // after a denial.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            permissionRequested = false;
            cameraView.start();
        } else if (!permissionRequested) {
            permissionRequested = true;
            requestCameraPermission();
        }
    }

    public final void requestCameraPermission() {
        // When the system wants a rationale, the request waits behind an indefinite Snackbar whose
        // OK button makes it; otherwise the request goes out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Snackbar.make(contentView, R.string.face_request_permission_rationale_camera,
                    Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ActivityCompat.requestPermissions(FaceDetectionActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_PERMISSION);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings runs the request path again whatever resultCode says; onResume
        // then also checks the permission.
        if (requestCode == REQUEST_SETTINGS) {
            requestCameraPermission();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, an empty result is still dispatched so FaceCollector
        // hears about the exit.
        super.onBackPressed();
        finishWithEmptyResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is covered;
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        setContentView(R.layout.face_activity_face_detector);

        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);

        contentView = findViewById(R.id.content_view);

        cameraView = (CameraView) findViewById(R.id.camera_view);
        cameraView.setFacing(1);
        cameraView.addCallback(cameraListener);

        faceOverlay = (OverlayView) findViewById(R.id.face_view);
        faceOverlay.setFaceCollectorCallback(collectListener);

        tipsView = (TextView) findViewById(R.id.tv_tips);

        // new Handler() binds to the looper of the calling thread, here the main thread that runs
        // onCreate.
        handler = new Handler();
        faceProcessor = new FaceDetectWorker(faceListener, handler);
        previewConfig = new PreviewConfig2();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Cached camera state is dropped and the camera stopped before super.onPause; the
        // rectangles are rebuilt on the next accepted frame.
        cameraParameters = null;
        previewRect = null;
        viewRect = null;
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only a result with exactly one entry, for CAMERA, is handled; an empty result, as
            // from a cancelled request, is ignored.
            if (grantResults.length == 1 &&
                    Objects.equals(permissions[0], Manifest.permission.CAMERA)) {
                // A grant goes back through checkCameraPermission, which resets the flag and
                // starts the camera.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkCameraPermission();
                } else {
                    // After a denial, true means the system will still show the dialog, so ask
                    // again with the rationale Snackbar. False typically means the user chose not
                    // to be asked, so the Snackbar points to the settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        requestCameraPermission();
                    } else {
                        Snackbar.make(contentView, R.string.face_request_permission_setting_camera,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.face_settings,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v);
                                        startSettingsForResult(REQUEST_SETTINGS);
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                }).show();
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Each resume checks the permission again, which is also what starts the camera after
        // onPause stopped it.
        checkCameraPermission();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
