/*
 * Runs a face liveness collection screen: it reads a CollectConfig from the launching intent,
 * builds a LivenessConfig, and picks a presenter (FaceVideoCapture for collect type 0,
 * PictureCapture otherwise) that drives the CameraView and FaceOverlayView. The presenter's
 * LiveData streams feed the tips text, the step indicator, the overlay results and the captured
 * FaceLog. An overlay timeout either retries a step or ends in a dialog, a saved frame, or a
 * finish. A captured log is either handed to FaceUploadActivity or uploaded here through
 * FaceCollector's Uploader, and the outcome is dispatched to FaceCollector as a CollectResult.
 * Camera and storage permission is checked on every resume, moving through request, rationale
 * dialog and app settings as needed.
 */
package com.elnoren.facedetection.rw.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.FaceLog;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.Uploader;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.rw.R;
import com.elnoren.facedetection.rw.capture.picture.PictureCapture;
import com.elnoren.facedetection.rw.capture.video.FaceVideoCapture;
import com.elnoren.facedetection.rw.util.PermissionUtil;
import com.elnoren.facedetection.rw.view.FaceDetectStepLayout;
import com.elnoren.facedetection.rw.view.FaceOverlayView;
import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.facedetection.widget.Size;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.widget.ActionClickAdapter;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.facedetect.FaceDetectPresenter;
import app.liveness.DetectionRequest;
import app.liveness.LivenessConfig;

@NBSInstrumented
public class FaceDetectorActivity3 extends BaseActivity {

    public static final String TAG = "FaceDetectorActivity3";

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult to tell the
     * permission prompt, the return from app settings and the upload screen apart.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 0xCA01;
    public static final int REQUEST_APP_SETTINGS = 0xCA02;
    public static final int REQUEST_UPLOAD = 0xCA03;

    // 默认重试次数
    public static final int DEFAULT_RETRY_COUNT = 0;

    /**
     * Both entries must be granted; hasPermissions and allGrantedForResults are checked against
     * the whole array, so a missing storage grant blocks the camera just like a missing camera
     * grant.
     */
    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    // 收集业务类型，上传、照片比对
    public static final int COLLECT_TYPE_UPLOAD = 1;
    // 超时响应拍照
    public static final int TIMEOUT_TYPE_PICTURE = 2;

    public NBSTraceUnit traceUnit;

    /**
     * Only holds the deferred restart posted by deferPermissionCheck; checkPermissionAndStart and
     * pauseCapture clear every pending callback on it, so a stale restart cannot run after the
     * camera was stopped or already started.
     */
    public Handler handler = new Handler();

    // 头部
    public CToolbar toolbar;
    public CameraView cameraView;
    // 人脸视图+文本提示+进度
    public FaceOverlayView faceOverlay;
    public AppCompatTextView tipsText;
    public AppCompatTextView actionTipText;
    public FaceDetectStepLayout stepLayout;
    public View loadingView;

    public TextView promptView;

    /**
     * Built in initCollectConfig from collectConfig; its mode is the number of action steps shown
     * by stepLayout and compared in stepObserver.
     */
    public LivenessConfig collectOptions;
    public CollectConfig collectConfig;

    // 是否正在处理上传中
    public boolean uploading;

    // 是否正在请求相机权限
    public boolean permissionRequesting;

    /**
     * Assigned in initCollectConfig before initView and bindListeners use it; the timeout path
     * branches on its concrete type.
     */
    public FaceDetectPresenter collector;
    // 重试计数器
    public int retryCount;

    // 头部监听器
    public CToolbar.OnActionClickListener toolbarListener = new ActionClickAdapter() {
        // Routed through onBackPressed so a back tap on the toolbar is ignored while an upload is
        // in progress.
        @Override
        public void onLeftActionClick(CToolbar topbar, View view) {
            // 点击返回
            onBackPressed();
        }
    };
    // 视图监听器
    public CameraView.CameraViewListener cameraListener = new CameraView.CameraViewListener() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            if (faceOverlay != null) {
                faceOverlay.markTimedOut();
            }
        }

        @Override
        public void onError(Exception e) {
            // A camera failure cannot be dismissed; its only button ends the screen with live
            // detection status -1, the same code used when the permission dialog is skipped.
            CustomDialog dialog = new CustomDialog(FaceDetectorActivity3.this);
            dialog.addMessageById(R.string.face_open_camera_error).setOkButtonById(R.string.face_closed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithResult(-1);
                }
            }).setCancelable(false);
            dialog.show();
        }
    };
    // 文案提示监听器
    public Observer<String> tipsObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String tips) {
            tipsText.setText(tips);
        }
    };
    // 监听步骤
    public Observer<Integer> stepObserver = new Observer<Integer>() {
        // Mode is the step count, so with mode 3, steps 0 to 2 show the current action's
        // description and reset the overlay timer for that step, while step 3 marks the overlay
        // timed out; in video mode the mode is forced to 1, so step 1 already ends the sequence.
        @Override
        public void onChanged(@Nullable Integer step) {
            // 达到最大步骤，直接定时决策
            if (step >= collectOptions.getMode()) {
                faceOverlay.markTimedOut();
            } else {
                FaceDetectAction action = collector.currentAction();
                if (action != null) {
                    actionTipText.setText(action.getDesc());
                }

                // 启动定时器进行下一个步骤
                faceOverlay.reset();
            }
            // 更新当前步骤
            stepLayout.setStep(step);
        }
    };
    // 生成拍照的图片监听器
    public Observer<FaceLog> logObserver = new Observer<FaceLog>() {
        // Fires once the presenter saves a frame; the camera is stopped first so no further frames
        // are produced while the file is handled.
        @Override
        public void onChanged(@Nullable FaceLog log) {
            // 暂停摄像头业务
            pauseCapture();

            String path = log != null ? log.getPath() : "";
            int uType = collectConfig.getCollectType();

            CollectFile file = new CollectFile();
            file.setPath(path);
            int collectState = 0;
            // A log only counts as live (state 1) when the presenter is not running; the timeout
            // handler sets running to true, so a frame saved after a timeout, for example through
            // startSavingFrame, is marked 0.
            if(!collector.isRunning() && log != null && log.isLive()){
                collectState = 1;
            }
            file.setCollectState(collectState);
            Log.d("zzzz::","collectState::"+collectState);
            // 启用了打开上传后才进行上传
            if (uType == COLLECT_TYPE_UPLOAD &&
                    (collectConfig.isSupportOpenUpload() && file.getCollectState() == 1 || collectConfig.isForceOpenUpload())) {
                // The log travels through the static FaceLogHolder rather than the intent;
                // onDestroy clears it again.
                FaceLogHolder.setFaceLog(log);
                Intent intent = new Intent(FaceDetectorActivity3.this, FaceUploadActivity.class);
                intent.putExtra("collect_type", collectConfig.getCollectType());
                intent.putExtra("collect_file", file);
                intent.putExtra("upload_tips", collectConfig.getUploadTips());
                startActivityForResult(intent, REQUEST_UPLOAD);
                return;
            }
            // The loading view stays up until the uploader's observer hides it just before
            // finishing.
            showLoadingView();
            file.setFaceLog(log);
            uploadCollectFile(file);
        }
    };
    // 动作状态监听器
    public Observer<DetectionRequest> stateObserver = new Observer<DetectionRequest>() {
        @Override
        public void onChanged(@Nullable DetectionRequest request) {
            if (request != null) {
                faceOverlay.onFaceResult(request);
            }
        }
    };
    // 定时监听器
    public FaceOverlayView.OnTimingCallback overlayTimingListener = new FaceOverlayView.OnTimingCallback() {
        // For the upload type the first timeout moves retryCount from 0 to 1, restarts the
        // presenter at step 1 and restarts the overlay timer; the second timeout makes it 2 and
        // falls through to the final timeout handling. Video type 0 goes straight to the final
        // handling without showing the prompt.
        @Override
        public void onTimeout() {
            if (collectConfig.getCollectType() > 0) {
                // 重试一次
                retryCount++;
                promptView.setVisibility(View.VISIBLE);
                if (retryCount < 2) {
                    collector.setCurrentStep(retryCount);
                    faceOverlay.reset();
                    return;
                }
            }
            // Marking the presenter running makes any log produced from here on count as not live
            // in logObserver.
            collector.setRunning(true);
            if (collector instanceof FaceVideoCapture) {
                observeCaptureState();
            } else {
                handleCollectTimeout();
            }
        }
    };

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * openSettings is true when the system will no longer show its own prompt, so the button opens
     * the app settings page; otherwise it re-requests directly. Skipping ends the screen with
     * status -1.
     */
    public final void showCameraPermissionDialog(final boolean openSettings) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleById(R.string.face_camera_permission_prompt);
        dialog.addMessageById(R.string.face_camera_permission_content);
        dialog.setOkButtonById(R.string.face_camera_permission_to_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (openSettings) {
                    openAppSettings();
                } else {
                    PermissionUtil.requestPermissions(FaceDetectorActivity3.this, REQUEST_CAMERA_PERMISSION, PERMISSIONS);
                }
            }
        }).setCancelButtonById(R.string.face_camera_permission_jump_over, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(-1);
            }
        }).setCancelable(false);
        dialog.show();
    }


    /**
     * Retry resets the counter and tips, restarts the camera through the permission check, then
     * forces the detector to restart; cancel ends with status 0, the same code as a plain timeout
     * finish.
     */
    public final void showTimeoutDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.addMessageById(R.string.face_collect_timeout).setOkButtonById(R.string.face_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retryCount = DEFAULT_RETRY_COUNT;
                tipsText.setText(R.string.face_no_face_detected);
                checkPermissionAndStart();
                // 强制重启检测器
                collector.onFaceCheck(true);
            }
        }).setCancelButtonById(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(0);
            }
        }).setCancelable(false);
        dialog.show();
    }

    /**
     * Runs on every resume, and after grants or a retry. With permission it hides the retry
     * prompt, resets retries, clears the running flag so new logs can count as live, and starts
     * the camera.
     */
    public final void checkPermissionAndStart() {
        handler.removeCallbacksAndMessages(null);
        if (PermissionUtil.hasPermissions(this, PERMISSIONS)) {
            // 去掉音频的
            collector.stopVoice();
            permissionRequesting = false;
            promptView.setVisibility(View.GONE);
            retryCount = DEFAULT_RETRY_COUNT;
            collector.setRunning(false);
            cameraView.start();
        } else {
            // The flag stops a second request when onResume calls this again while a request or
            // rationale dialog is still pending; it is only cleared once permission is held.
            if (!permissionRequesting) {
                permissionRequesting = true;
                requestCameraPermission();
            }
        }
    }

    /**
     * Called before any path that leaves the camera idle (pause, captured log, timeout) so both
     * the preview and any deferred restart are stopped.
     */
    public final void pauseCapture() {
        handler.removeCallbacksAndMessages(null);
        if (cameraView != null) {
            cameraView.stop();
        }
    }

    /**
     * Sets uploading so back presses are ignored. With an uploader, the result observer always
     * reports result 1, with the live status taken from the file's collect state and success
     * meaning upload status 1, then finishes. Without an uploader it ends with status -2.
     */
    public final void uploadCollectFile(final CollectFile file) {
        uploading = true;

        Uploader uploader = FaceCollector.getInstance().getUploader();
        if (uploader != null) {
            uploader.upload(file).observe(this, new Observer<UploadResult>() {
                @Override
                public void onChanged(@Nullable UploadResult result) {
                    hideLoadingView();
                    boolean success = result != null && result.getStatus() == 1;
                    CollectResult collectResult = new CollectResult();
                    collectResult.setResult(1);
                    collectResult.setCollectType(collectConfig.getCollectType());
                    collectResult.setLiveDetectionStatus(file.getCollectState() == 1 ? 1 : 0);
                    // 添加image路径
                    collectResult.setImagePath(file.getPath());
                    collectResult.setUploadResult(result);
                    collectResult.setFaceLog(file.getFaceLog());
                    FaceCollector.getInstance().dispatchResult(collectResult);
                    // 只有采集类型为 0 时才提示
                    if (collectConfig.getCollectType() == 0) {
                        CxToast.makeText(FaceDetectorActivity3.this, getString(success ? R.string.face_collect_success : R.string.face_collect_fail)).show();
                    }
                    finish();
                }
            });
        } else {
            finishWithResult(-2);
        }
    }

    /* 监听activity事件 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Configures facing 1, a 16:9 ratio and 1280x720 preview and picture sizes. Preview frames are
     * only delivered for picture capture, and the overlay times out after 10 s for picture capture
     * and 20 s for video. attachCamera comes last because it needs the configured camera and the
     * overlay's limit rect.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        promptView = findViewById(R.id.tv_prompt2);
        cameraView = findViewById(R.id.camera_view);
        cameraView.setFacing(1);
        cameraView.setAspectRatio(AspectRatio.of(16, 9));
        cameraView.setPreviewSize(new Size(1280, 720));
        cameraView.setPictureSize(new Size(1280, 720));

        // 视频捕获不需要预览
        cameraView.setEnablePreviewFrame(collectConfig.getCollectType() > 0);

        faceOverlay = findViewById(R.id.face_view);
        faceOverlay.setDebug(collectOptions.isEnabled());
        faceOverlay.setTimeOutTime(collectConfig.getCollectType() > 0 ? 10000 : 20000);
        tipsText = findViewById(R.id.tv_tips);
        actionTipText = findViewById(R.id.tv_action_tip);
        stepLayout = findViewById(R.id.view_step_layout);
        stepLayout.setMaxStep(collectOptions.getMode());
        loadingView = findViewById(R.id.view_loading);

        collector.attachCamera(cameraView, faceOverlay.getLimitRect());
    }

    /**
     * Dispatches only the collect type and a status code (-1 camera or permission failure, 0
     * timeout or cancel, -2 no uploader) before finishing; no image, upload result or log is
     * attached.
     */
    public final void finishWithResult(int result) {
        CollectResult collectResult = new CollectResult();
        collectResult.setCollectType(collectConfig.getCollectType());
        collectResult.setLiveDetectionStatus(result);
        FaceCollector.getInstance().dispatchResult(collectResult);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings still without permission starts the request cycle again,
        // possibly with the rationale dialog.
        if (requestCode == REQUEST_APP_SETTINGS) {
            if (!PermissionUtil.hasPermissions(FaceDetectorActivity3.this, PERMISSIONS)) {
                requestCameraPermission();
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            // An OK upload result finishes without dispatching here; any other result keeps this
            // screen, and onResume restarts the camera.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!uploading) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // 禁用滑动返回
        SwipeBackHelper.get(this).setEnabled(false);
        setContentView(R.layout.face_activity_face_detector3);
        initCollectConfig();
        initView();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        if(collector != null){
            collector.stopDetection();
        }
        FaceLogHolder.setFaceLog(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        pauseCapture();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial, a rationale-eligible state shows the explanation dialog via
        // requestCameraPermission; otherwise the system will not prompt again, so the dialog leads
        // to app settings. On grant, the restart waits for the resumed state.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (!PermissionUtil.allGrantedForResults(PERMISSIONS, permissions, grantResults)) {
                if (PermissionUtil.shouldShowRationale(this, PERMISSIONS)) {
                    requestCameraPermission();
                } else {
                    showCameraPermissionDialog(true);
                }
            } else {
                deferPermissionCheck();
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
        // 监听返回来时重新开始打开摄像头检测
        checkPermissionAndStart();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    // 权限授予后，界面处于前台时重新开始检测
    public final void deferPermissionCheck() {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            checkPermissionAndStart();
        } else if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        checkPermissionAndStart();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    /**
     * Type 1 stops and asks to retry. Type 2 keeps the camera running and asks the picture
     * presenter to save a frame, which then arrives in logObserver as a not-live log. Any other
     * value stops and finishes with status 0. Only picture capture reaches here, so the type check
     * passes.
     */
    public final void handleCollectTimeout() {
        int timeoutType = collectConfig.getCollectTimeoutType();
        if (timeoutType == 1) {
            // 1：弹出超时对话框
            pauseCapture();
            showTimeoutDialog();
        } else if (timeoutType == TIMEOUT_TYPE_PICTURE) {
            // 2：拍照
            if (collector instanceof PictureCapture) {
                ((PictureCapture) collector).startSavingFrame();
            }
        } else {
            // 其他：超时结束
            pauseCapture();
            finishWithResult(0);
        }
    }

    /**
     * Waits for the video presenter's asynchronous stop to report, then stops the camera and
     * offers a retry whatever Boolean value was emitted.
     */
    public final void observeCaptureState() {
        ((FaceVideoCapture) collector).stopAsync().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                pauseCapture();
                showTimeoutDialog();
            }
        });
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A missing extra falls back to a default config, and collect types above 1 are clamped to the
     * upload type. The step count comes from collectStep except for video (type 0), which is
     * forced to a single step and uses FaceVideoCapture.
     */
    public final void initCollectConfig() {
        collectConfig = getIntent().getParcelableExtra("collect_config");
        if (collectConfig == null) {
            collectConfig = new CollectConfig();
        }
        if (collectConfig.getCollectType() > COLLECT_TYPE_UPLOAD) {
            collectConfig.setCollectType(COLLECT_TYPE_UPLOAD);
        }

        collectOptions = new LivenessConfig()
                .setEnabled(false)
                .setMode(collectConfig.getCollectStep())
                .setFaceCount(640)
                .setMaxWait(360)
                .setEyeTimeout(20)
                .setMouthTimeout(20)
                .setNodTimeout(20)
                .setShakeTimeout(20);

        if (collectConfig.getCollectType() == 0) {
            // 视频采集只执行一个步骤
            collectOptions.setMode(1);
            collector = new FaceVideoCapture(this, collectOptions);
        } else {
            collector = new PictureCapture(this, collectOptions);
        }
    }

    /**
     * Observers are bound to this activity's lifecycle, so presenter updates are only delivered
     * while it is at least started and stop after destruction.
     */
    public final void bindListeners() {
        toolbar.setOnActionClickListener(toolbarListener);
        cameraView.addCallback(cameraListener);
        faceOverlay.setOnTimingCallback(overlayTimingListener);
        collector.getMessageData().observe(this, tipsObserver);
        collector.getActionIndexData().observe(this, stepObserver);
        collector.getLogData().observe(this, logObserver);
        collector.getResultData().observe(this, stateObserver);
    }

    /**
     * Opens this app's system details page; the return is handled under REQUEST_APP_SETTINGS,
     * which re-requests if permission is still missing.
     */
    public final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

    // 执行权限请求，按需解释权限
    public final void requestCameraPermission() {
        if (PermissionUtil.shouldShowRationale(this, PERMISSIONS)) {
            showCameraPermissionDialog(false);
        } else {
            PermissionUtil.requestPermissions(this, REQUEST_CAMERA_PERMISSION, PERMISSIONS);
        }
    }
}
