/*
 * Runs a camera screen that captures photos, videos, OCR shots and gallery picks, and returns them
 * to the caller as an activity result. onCreate may first require real-name verification, then
 * requests camera permission, and only after that does initCamera merge the passed JCameraConfig
 * with defaults and wire the JCameraView listeners. Each capture callback saves its media on a
 * lifecycle-bound background job. It may then pass through the image editor, the cropper, the
 * video composer, the OCR result screen or the preview screen, and most paths end in a send*Result
 * method that stores a JCameraResult under "data" and finishes. onStart and onStop attach and
 * detach a window-layout listener that tells the view whether a folding display lies flat.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.WindowCutoutHelper;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.composer.Composers;
import com.elnoren.android.media.composer.VideoComposer;
import com.elnoren.android.widget.CxToast;
import com.elnoren.camera.JCameraView;
import com.elnoren.camera.activity.MultiImagePreviewActivity;
import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.live.ExamLiveManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.main.branch.ShareSettingsManager;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.mobile.webapp.jsprotocal.course.ActionEventProtocol;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.imageeditor.ImageEditorLauncher;
import app.media.MediaStoreUtils;
import permission.PermissionRequester;
import app.livedata.EventBus2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import config.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

@NBSInstrumented
public class JCameraActivity extends BaseActivity {
    /**
     * Values stored as the optMode of a JCameraResult; in this activity CAPTURE_SINGLE tags photo
     * and picked-image results and CAPTURE_MULTI tags the recorded-video result with its cover
     * image.
     */
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_SINGLE = 1;
    public static final int CAPTURE_MULTI = 2;

    /**
     * Record-type values; the configured record type is forwarded unchanged to
     * JCameraView.setRecordType, and nothing in this activity compares against these constants.
     */
    public static final int RECORD_PHOTO = 1;
    public static final int RECORD_VIDEO = 2;
    public static final int RECORD_BOTH = 3;

    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    /**
     * Fallbacks applied by initConfig: the max image count when the config gives exactly 0, and
     * the recording duration (30 * 1000 = 30000) when the config gives zero or a negative value.
     */
    public static final int DEFAULT_MAX_IMAGE = 9;
    public static final int DEFAULT_DURATION = 30 * 1000;

    /**
     * Request codes used to tell results apart in onActivityResult; the cropper's result is
     * matched there by the literal 203 instead, and RESULT_BACK_PRESSED is a result code handed
     * back to the caller, not a request code.
     */
    public static final int REQUEST_EDIT_IMAGE = 0xff00;
    public static final int REQUEST_APP_SETTINGS = 0xff02;
    public static final int REQUEST_OCR_RESULT = 0xff03;
    public static final int REQUEST_PREVIEW = 0xff04;
    public static final int REQUEST_GALLERY = 0xf322;
    public static final int RESULT_BACK_PRESSED = 0xf555;
    /**
     * Resolved show mode, an ordinal of JCameraView.CameraSupportType, set once in initCameraView
     * and later read to route gallery limits, history pages, OCR results and multi-image results.
     */
    private int showMode;

    private JCameraView cameraView;
    private View loadingView;
    /**
     * Paths of the temporary copies written by editImage before the editor opens; onActivityResult
     * decodes the first one to restore the preview after an unedited return, and clearCachedImages
     * deletes them.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * One permit, so only one editImage save-and-launch runs at a time; a second tap while the
     * permit is held is dropped, and the permit is released on the main thread right after the
     * editor is started.
     */
    private Semaphore editLock = new Semaphore(1);

    /**
     * Assigned by initConfig from the launching intent or from defaults; it is null until
     * initCamera runs, and every listener that reads it is only registered after that point.
     */
    private JCameraConfig config;

    /**
     * Lets processVideo's progress listener pause the preview and show the loading view on the
     * first progress report only, rather than on every report.
     */
    private boolean reportingProgress = true;

    /**
     * Created in onCreate only on API 24 and above; onStart and onStop guard their use with the
     * same version check, so both fields stay null on older devices without being touched.
     */
    private WindowInfoTrackerCallbackAdapter windowInfoAdapter;
    private LayoutStateChangeCallback layoutCallback ;

    public NBSTraceUnit traceUnit;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives window layout updates and tells the camera view false for a screen with no display
     * features, or true for each folding feature that lies flat; half-opened postures in either
     * orientation match their own branch and make no call.
     */
    private class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo newLayoutInfo) {
            List<DisplayFeature> displayFeatures = newLayoutInfo.getDisplayFeatures();
            if(displayFeatures.size()==0){//非折叠屏幕
                if(cameraView!=null){
                    cameraView.onPhoneStateChange(false);
                }
            }else{//折叠屏
                // With several display features, each flat FoldingFeature calls
                // onPhoneStateChange(true) again; features that are not FoldingFeature instances
                // are ignored.
                for(DisplayFeature feature:displayFeatures){
                    if(feature instanceof FoldingFeature){
                        if(isHalfOpenedHorizontal((FoldingFeature)feature)||isHalfOpenedVertical((FoldingFeature)feature)){//半显
                        }else if(isFlat((FoldingFeature)feature)){//完全展开状态
                            //获取折叠的位置
                            if(cameraView!=null){
                                cameraView.onPhoneStateChange(true);
                            }
                            FoldingFeature.Orientation orientation = ((FoldingFeature) feature).getOrientation();
                            if(orientation== FoldingFeature.Orientation.HORIZONTAL){
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null-safe posture checks for the layout callback; each returns true only when every listed
     * condition holds, so a null feature or any other state yields false.
     */
    private boolean isHalfOpenedVertical(FoldingFeature feature) {
        if (feature != null
                && feature.getState() == FoldingFeature.State.HALF_OPENED
                && feature.getOrientation() == FoldingFeature.Orientation.VERTICAL)
            return true;
        return false;
    }
    private boolean isFlat(FoldingFeature feature) {
        if (feature != null
                && feature.getState() == FoldingFeature.State.FLAT)
            return true;
        return false;
    }

    private boolean isHalfOpenedHorizontal(FoldingFeature feature) {
        if (feature != null
                && feature.getState() == FoldingFeature.State.HALF_OPENED
                && feature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL)
            return true;
        return false;
    }

    // 尝试打开相机，判断相机是否可用
    public static boolean isCameraAvailable() {
        // Opening the default camera fails or throws when it cannot be opened, for example while
        // another client holds it, and any exception is counted as unavailable.
        Camera camera = null;
        boolean available;
        try {
            camera = Camera.open();
            available = camera != null;
        } catch (Exception e) {
            available = false;
        }
        // The probe releases the camera at once so it does not keep the device away from
        // JCameraView.
        if (camera != null) {
            camera.release();
        }
        return available;
    }

    /**
     * A null activity silently does nothing. When an exam live session is active it is marked open
     * before launch, and the config travels under the "JCameraConfig" key that initConfig reads
     * back.
     */
    public static void startFromActivity(Activity activity, JCameraConfig config, int requestCode) {
        if (activity == null) {
            return;
        }

        if (ExamLiveManager.liveState.isExLive()) {
            ExamLiveManager.liveState.setOpen(true);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", config);
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startFromActivity, but the launch goes through the fragment, so the result is
     * delivered to that fragment's onActivityResult with the given request code.
     */
    public static void startFromFragment(Fragment fragment, JCameraConfig config, int requestCode) {
        if (fragment == null) {
            return;
        }
        if (ExamLiveManager.liveState.isExLive()) {
            ExamLiveManager.liveState.setOpen(true);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", config);
        Intent intent = new Intent(fragment.getContext(), JCameraActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before the permission flow, because initCamera and hideLoading
        // look up views by id as soon as permission is granted.
        setContentView(R.layout.activity_jcamera);
        // Window layout tracking is only prepared on API 24 and above; the listener itself is
        // registered in onStart.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            layoutCallback = new LayoutStateChangeCallback();
            windowInfoAdapter = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(JCameraActivity.this));
        }
        // When real-name verification is required, the camera flow starts only after it succeeds;
        // cancelling finishes the activity with no explicit result, so the caller sees
        // RESULT_CANCELED. setSystemUI runs in every path after this flow has been started.
        if (AppConfig.requireRealNameAuth) {
            RealNameHelper.checkLiveCertify(this, "当前账号暂未实名认证，根据法律法规规定，使用上传图片/视频到云盘功能时，需要您上传身份信息完成实名认证。", new RealNameHelper.RealNameCallback() {
                @Override
                public void onSuccess() {
                    requestCameraThenStart();
                }
            }, new RealNameHelper.CancelCallback() {
                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            requestCameraThenStart();
        }
        setSystemUI();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reads the config from the intent extras, or builds a new one with a max preview width of
     * 1200, and then replaces each unset field with a default. For example, an empty image home
     * becomes <external cache dir>/camera/images/, ending with a separator so that generated names
     * such as a timestamp plus ".jpg" can be appended directly.
     */
    private void initConfig() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                config = bundle.getParcelable("JCameraConfig");
            }
        }
        if (config == null) {
            config = new JCameraConfig();
            config.setMaxPreviewWith(1200);
        }
        if (StringUtils3.isEmpty(config.getImageHome())) {
            config.setImageHome(getExternalCacheDir().getAbsolutePath() + File.separator + "camera" + File.separator + "images" + File.separator);
        }
        if (StringUtils3.isEmpty(config.getVideoHome())) {
            config.setVideoHome(getExternalCacheDir().getAbsolutePath() + File.separator + "camera" + File.separator + "video_cache" + File.separator);
        }
        File imageDir = new File(config.getImageHome());
        File videoDir = new File(config.getVideoHome());
        // Both directories must exist before any save, because every capture path writes its files
        // straight into them.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        // Only exactly 0 counts as an unset max image count, whereas any duration of zero or less
        // is replaced.
        if (config.getMaxImage() == 0) {
            config.setMaxImage(DEFAULT_MAX_IMAGE);
        }
        if (config.getDuration() <= 0) {
            config.setDuration(DEFAULT_DURATION);
        }
        // A zero status becomes 260, which initCameraView passes to setFeatures unless
        // click-record mode overrides it.
        if (config.getStatus() == 0) {
            config.setStatus(260);
        }
        //剪切图片配置
        if (config.getCutImageConfig() == null) {
            // A default CutImageConfig lets onQuickCapture read its aspect, size and fit-screen
            // fields without null checks.
            config.setCutImageConfig(new JCameraConfig.CutImageConfig());
        }
    }

    /**
     * Runs once permission is granted on API 23 and above (or straight away on older devices), and
     * again after returning from app settings. initConfig must come first because initCameraView
     * reads config; hideLoading also caches the loading view that processVideo uses later. Finally
     * "100" is posted on the shared action event key; back presses and permission denial post
     * "102" on the same key.
     */
    private void initCamera() {
        initConfig();
        initCameraView();
        hideLoading();
        EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("100");
    }

    /**
     * Passes each touch to the gesture tracing hook before normal dispatch, and returns the
     * superclass result unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pushes config values into JCameraView and registers its error and capture listeners.
     * doInitView runs before any of the setters.
     */
    private void initCameraView() {
        cameraView = findViewById(R.id.jcameraview);
        cameraView.doInitView();
        //设置视频保存路径
        cameraView.setSaveVideoPath(config.getVideoHome());
        cameraView.setCaptureType(config.getCaptureType());
        cameraView.setRecordType(config.getRecordType());
        cameraView.setCameraId(config.getCameraId());
        cameraView.setShowEditButton(config.isShowEditButton());
        cameraView.setMaxPreviewWith(config.getMaxPreviewWith());
        cameraView.setMediaQuality(1600000);
        // A non-positive width from the config is replaced by 1200 and applied again, so the view
        // ends up with a positive width even though the earlier call may have passed 0.
        if (config.getMaxPreviewWith() <= 0) {
            config.setMaxPreviewWith(1200);
        }
        cameraView.setMaxPreviewWith(config.getMaxPreviewWith());
        // A show mode of zero or less selects the ordinal of SHOW_MODE_DEFAULT; any positive
        // config value is used as given.
        showMode = (config == null || config.getShowMode() <= 0)
                ? JCameraView.CameraSupportType.SHOW_MODE_DEFAULT.ordinal()
                : config.getShowMode();
        cameraView.setShowMode(showMode, config.getMaxImage());
        // Click-record mode (getClickRecord() == 1) replaces the configured feature set with 257;
        // any other value uses the status field, which is 260 when the config left it at 0.
        if (config.getClickRecord() == 1) {
            cameraView.setFeatures(257);
        } else {
            cameraView.setFeatures(config.getStatus());
        }
        cameraView.setDuration(config.getDuration());
        // The view is asked to stop video by itself only when no compression is needed; with
        // compression on, processVideo calls stopVideo before composing.
        cameraView.setShouldStopVideo(!config.isVideoNeedCompress());
        //JCameraView监听
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void AudioPermissionError(String errorMsg) {
                LogFacade.createWriter().i("CJT", "AudioPermissionError");
                //录音权限有问题的时候回调
                if (isFinishing()) {
                    return;
                }
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "AudioPermissionError";
                }
                CxToast.makeText(JCameraActivity.this, errorMsg)
                        .setGravity(Gravity.CENTER, 0, 0)
                        .show();
            }

            @Override
            public void onError() {
                //启动相机预览界面错误的时候回调
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!isCameraAvailable()) {
                            String messages = getResources().getString(R.string.camera_occupied);
                            CxToast.makeText(JCameraActivity.this, messages).show();
                            finish();
                        } else {
                            showPermissionDialog(JCameraActivity.this,
                                    getResources().getString(R.string.camera_no_pression_title),
                                    getResources().getString(R.string.public_permission_camera));
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            @Override
            public void singerOptartionToast() {
                if (!StringUtils3.isEmpty(config.getSingleOptMessage())) {
                    CxToast.makeText(JCameraActivity.this, config.getSingleOptMessage())
                            .setGravity(Gravity.CENTER, 0, 0)
                            .show();
                }
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {

            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取到bitmap时间返回
                if (bitmap == null) {
                    finish();
                    finishWithCancel();
                    return;
                }
                String path = config.getImageHome() + generateJpgName();
                Uri fileUri = Uri.fromFile(new File(path));
                JobFactory.createRetryJob()
                        .submit(new BackgroundWork<Uri>() {
                            @Override
                            public Uri doInBackground() {
                                ImageLoader2.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, config.getCaptureQuality());
                                //存图库的情况下，最终返回的文件的uri为从media库中返回的uri
                                if (shouldSaveToGallery()) {
                                    return MediaStoreUtils.saveBitmap(JCameraActivity.this, bitmap);
                                } else {
                                    return fileUri;
                                }
                            }
                        })
                        .enqueueWithLifecycle(JCameraActivity.this, new TaskCallback<Uri>() {
                            @Override
                            public void onComplete(Uri uri) {
                                // A null URI from the job, like a job error, ends the screen as
                                // cancelled.
                                if (uri != null) {
                                    List<Uri> media = new ArrayList<>();
                                    media.add(fileUri);
                                    List<Uri> mediaUris = new ArrayList<>();
                                    mediaUris.add(uri);
                                    sendMixedResult(CAPTURE_SINGLE, media, mediaUris, null, "");
                                } else {
                                    finishWithCancel();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                finishWithCancel();
                            }
                        });
            }

            @Override
            public void recordSuccess(final String url, Bitmap firstFrame) {
                String path = config.getImageHome() + generateJpgName();
                Uri uri = Uri.fromFile(new File(path));
                JobFactory.createRetryJob()
                        .submit(new BackgroundWork<Boolean>() {
                            @Override
                            public Boolean doInBackground() {
                                return ImageLoader2.saveBitmap(firstFrame, path, Bitmap.CompressFormat.JPEG, 80);
                            }
                        })
                        .enqueueWithLifecycle(JCameraActivity.this, new TaskCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                if (config.isVideoNeedCompress()) {
                                    processVideo(CAPTURE_MULTI, uri, url);
                                } else {
                                    Uri videoUri = Uri.fromFile(new File(url));
                                    sendCaptureResult(CAPTURE_MULTI, uri, videoUri);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                // A failed cover save still continues with the video by reusing
                                // the success path with false; onComplete never reads its flag.
                                onComplete(false);
                            }
                        });
            }

            @Override
            public void editImage(Bitmap bitmap) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (bitmap != null) {
                    // tryAcquire does not block, so a tap that arrives while a previous copy is
                    // still being written is dropped instead of queued.
                    if (!editLock.tryAcquire()) {
                        return;
                    }
                    File imageDir = new File(config.getImageHome() + "edit");
                    if (!imageDir.exists()) {
                        imageDir.mkdirs();
                    }
                    String filePath;
                    filePath = config.getImageHome() + "edit" +
                            File.separator + generateImageName();
                    new Thread(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            ImageLoader2.saveBitmap(bitmap, filePath);
                            getWeakHandler().post(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    String imagePath = config.getImageHome() + generateJpgName();
                                    EditorParams params = new EditorParams();
                                    params.setImageUri(Uri.fromFile(new File(filePath)));
                                    params.setOutputPath(imagePath);
                                    params.setShowMenu(0);
                                    // The editor inserts its output into the gallery under the
                                    // same rule that the direct photo capture uses.
                                    params.setInsertGallery(shouldSaveToGallery());
                                    Intent intent = ImageEditorLauncher.createIntent(JCameraActivity.this, params);
                                    startActivityForResult(intent, REQUEST_EDIT_IMAGE);
                                    imagePaths.add(filePath);
                                    editLock.release();
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            });
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }).start();
                }
            }

            @Override
            public void quit() {
                onBackPressed();
            }

            @Override
            public void openGallery() {
                AlbumSelector.Builder builder = AlbumSelector.newBuilder();
                builder.selectMode(0);
                builder.supportChooseOriginal(true);
                builder.selectedList(new ArrayList<Uri>());
                builder.uriMode(AlbumSelector.UriMode.MEDIA);
                if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ONLY.ordinal()) {
                    builder.selectedMaxCount(1);
                    builder.selectedImageMaxCount(1);
                } else {
                    builder.selectedMaxCount(20);
                    builder.selectedImageMaxCount(20);
                }
                builder.startWithActivity(JCameraActivity.this, REQUEST_GALLERY);
            }

            @Override
            public void openHistoryView() {
                openHistory();
            }

            @Override
            public void openPreviewActivity(ArrayList<Uri> allImage) {
                Intent intent = new Intent(JCameraActivity.this, MultiImagePreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("images", allImage);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }

            @Override
            public void onCaptureOcr(Bitmap bitmap, boolean isVertical, int orientation) {
                handleCaptureOcr(bitmap, isVertical, orientation);
            }

            @Override
            public void onCaptureMultipleImages(List<Uri> urls) {
                if (urls != null && !urls.isEmpty()) {
                    if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_SCAN.ordinal()
                            || showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ERASE.ordinal()) {
                        sendImagesResult(urls);
                    } else {
                        sendResult(CAPTURE_SINGLE, urls, null);
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onQuickCapture(Bitmap bitmap) {
                String path = config.getImageHome() + generateJpgName();
                Uri uri = Uri.fromFile(new File(path));
                JobFactory.createRetryJob()
                        .submit(new BackgroundWork<Boolean>() {
                            @Override
                            public Boolean doInBackground() {
                                return ImageLoader2.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, config.getCaptureQuality());
                            }
                        })
                        .enqueueWithLifecycle(JCameraActivity.this, new TaskCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean pair) {
                                if (pair) {
                                    if (config.getCutImageConfig().aspectY == config.getCutImageConfig().aspectX) {
                                        ImageCropHelper.startCropWithOutputWidth(
                                                JCameraActivity.this,
                                                uri.toString(),
                                                config.getCutImageConfig().aspectX,
                                                config.getCutImageConfig().aspectY,
                                                config.getCutImageConfig().maxPx,
                                                config.getCutImageConfig().maxPx,
                                                config.getCutImageConfig().fitScreenWidth,
                                                203);
                                    } else {
                                        ImageCropHelper.startCropWithWidth(JCameraActivity.this,
                                                uri.toString(),
                                                config.getCutImageConfig().aspectX,
                                                config.getCutImageConfig().aspectY,
                                                config.getCutImageConfig().fitScreenWidth,
                                                203);
                                    }

                                }
                            }

                            @Override
                            public void onError(Throwable t) {

                            }
                        });
            }

            @Override
            public boolean hasAudioPermission() {
                if (ContextCompat.checkSelfPermission(JCameraActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    new PermissionRequester(JCameraActivity.this)
                            .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                            .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (!aBoolean) {
                                        showPermissionDialog(JCameraActivity.this,
                                                getResources().getString(R.string.camera_no_pression_title),
                                                getResources().getString(R.string.public_permission_record_audio));
                                    }
                                }
                            });
                    return false;
                }
                return true;
            }

            @Override
            public void captureSuccess(ArrayList<Uri> list) {
                if (list != null && !list.isEmpty()) {
                    sendResult(CAPTURE_SINGLE, list, null);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Shows the rotated still over the preview right away so the screen does not jump back to live
     * video, then saves the unrotated bitmap as a JPEG. Only after a successful save does it open
     * the OCR result screen, passing isVertical and the angle along with the file; a failed or
     * thrown save leaves the still shown and opens nothing.
     */
    private void handleCaptureOcr(Bitmap bitmap, boolean isVertical, int orientation) {
        String path = config.getImageHome() + generateJpgName();
        Uri uri = Uri.fromFile(new File(path));
        if (cameraView != null) {
            cameraView.setBitmap(rotateBitmap(bitmap, isVertical, orientation), ImageView.ScaleType.FIT_XY);
            cameraView.setIvHolderVisible(View.VISIBLE);
        }
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        return ImageLoader2.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, config.getCaptureQuality());
                    }
                })
                .enqueueWithLifecycle(JCameraActivity.this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean pair) {
                        if (pair) {
                            openOcrResult(uri, isVertical, orientation);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    /**
     * Vertical shots are returned as the same bitmap object. Other shots are copied into a new
     * filtered bitmap rotated by 360 - orientation degrees about the centre; for example,
     * orientation 90 gives a 270-degree turn, which swaps the width and height of the result.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, boolean isVertical, int orientation) {
        Bitmap rotated = bitmap;
        if (!isVertical) {
            Matrix matrix = new Matrix();
            matrix.postScale(rotated.getHeight(), rotated.getWidth());
            matrix.setRotate(360 - orientation, rotated.getWidth() / 2, rotated.getHeight() / 2);
            rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
                    rotated.getHeight(), matrix, true);
        }
        return rotated;
    }

    /**
     * Decodes the whole file in RGB_565, two bytes per pixel instead of four for ARGB_8888, which
     * keeps preview bitmaps small; callers check for a null result before using it.
     */
    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
    }

    /**
     * Copies the path list so the worker thread never iterates imagePaths, which is only changed
     * on the main thread. Each entry is removed from the copy whether or not its delete succeeded,
     * so the main-thread step always leaves imagePaths empty.
     */
    private void clearCachedImages() {
        final List<String> imageFile = new ArrayList<>();
        imageFile.addAll(imagePaths);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                Iterator<String> it = imageFile.iterator();
                while (it.hasNext()) {
                    String path = it.next();
                    ImageLoader2.deleteFile(path);
                    it.remove();
                }
                getWeakHandler().post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        imagePaths.clear();
                        imagePaths.addAll(imageFile);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Builds the yyyyMMddHHmmssSSS timestamp, 17 digits down to the millisecond, followed by
     * ".jpg"; the other two name helpers use the same pattern.
     */
    private String generateJpgName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = timeStampFormat.format(new Date());
        return timestamp + ".jpg";
    }

    private String generateMp4Name() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = timeStampFormat.format(new Date());
        return timestamp + ".mp4";
    }

    /**
     * This name has no extension; the editor receives the file by URI, not by name.
     */
    private String generateImageName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = timeStampFormat.format(new Date());
        return "img_" + timestamp;
    }

    /**
     * Stops recording in the view, then composes the recording with accept size 540. On completion
     * it returns the composed file if it exists, otherwise the original recording; on error it
     * also returns the original recording. On cancel no result is sent and the activity stays
     * open.
     */
    private void processVideo(final int optCaptureMode, final Uri imageUri, final String originUrl) {
        if (cameraView != null) {
            cameraView.stopVideo();
        }
        Uri videoUri = Uri.fromFile(new File(originUrl));
        File composedFile = new File(config.getVideoHome() + generateMp4Name());
        Composers.forActivity(this)
                .newBuilder(videoUri)
                .setAcceptSize(540)
                .setListener(new VideoComposer.ComposeListener() {
                    @Override
                    public void onProgress(double progress) {
                        // The first progress report pauses the preview and shows the loading view;
                        // later reports skip this block until the flag is set again at the end of
                        // processVideo.
                        if (reportingProgress) {
                            cameraView.onPause();
                            loadingView.setVisibility(View.VISIBLE);
                            reportingProgress = false;
                        }
                    }

                    @Override
                    public void onTimestamp(long timestamp) {//microseconds

                    }

                    @Override
                    public void onCompleted(@NonNull File file) {
                        loadingView.setVisibility(View.GONE);
                        if (file.exists()) {
                            Uri destUri = Uri.fromFile(file);
                            sendCaptureResult(optCaptureMode, imageUri, destUri);
                        } else {
                            sendCaptureResult(optCaptureMode, imageUri, videoUri);
                        }
                    }

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onError(@Nullable Exception e) {
                        loadingView.setVisibility(View.GONE);
                        sendCaptureResult(optCaptureMode, imageUri, videoUri);
                    }
                })
                .start();
        // Reset after start() has been called, so the next compose shows the loading view again on
        // its first progress report.
        reportingProgress = true;

    }

    /**
     * Also stores the loading view in loadingView; processVideo's listener uses that field, so
     * this must run before any compose starts.
     */
    private void hideLoading() {
        loadingView = findViewById(R.id.rl_loading);
        loadingView.setVisibility(View.GONE);
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Used for video results. It queues the gallery copy of the video, then builds the result at
     * once without waiting for that copy: a one-item image list holding the cover, plus the video
     * URI.
     */
    private void sendCaptureResult(int optMode, Uri imageUri, Uri videoUri) {
        saveToGalleryIfEnabled(videoUri);
        JCameraResult result = new JCameraResult();
        List<Uri> uris = new ArrayList<>();
        uris.add(imageUri);
        result.setImageUris(uris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shorthand for sendResultWithOcr with an empty OCR string.
     */
    private void sendResult(int optMode, List<Uri> imageUris, Uri videoUri) {
        sendResultWithOcr(optMode, imageUris, videoUri, "");
    }

    private void sendResultWithOcr(int optMode, List<Uri> imageUris, Uri videoUri, String ocr) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(imageUris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);
        result.setOcrResult(ocr);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The list passed as mediaUris is stored with setImageUris, and the list passed as imageUris
     * is stored with setMediaUris. captureSuccess relies on this order: it puts the file URI in
     * the first list and the gallery or file URI in the second.
     */
    private void sendMixedResult(int optMode, List<Uri> mediaUris, List<Uri> imageUris, Uri videoUri, String ocr) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(mediaUris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);
        result.setOcrResult(ocr);
        result.setMediaUris(imageUris);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Same as sendImagesResult but adds an int "type" extra next to "data"; gallery picks outside
     * OCR-only mode send type 1.
     */
    private void sendImagesResultWithType(List<Uri> images, int type) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(images);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns only image URIs, with no opt mode, video or OCR text set; used for the multi-image
     * scan and erase OCR modes.
     */
    private void sendImagesResult(List<Uri> images) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(images);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Picks a history page by show mode, one for scan and one for erase; every other mode leaves
     * the URL empty and still calls the web viewer with it.
     */
    private void openHistory() {
        String url = "";
        if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_SCAN.ordinal()) {
            url = "https://service.example/pdf-convert/history?appId=app_scan";
        } else if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ERASE.ordinal()) {
            url = "https://service.example/pdf-convert/history?appId=app_sjcc";
        }
        WebViewerLauncher.openUrl(getApplicationContext(), url);
    }

    /**
     * overridePendingTransition(0, 0) removes the switch animation into the OCR screen. Its OK
     * result is forwarded to this activity's caller in onActivityResult.
     */
    private void openOcrResult(Uri uri, boolean isVertical, int orientation) {
        Intent intent = new Intent(JCameraActivity.this, OcrResultActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("isVertical", isVertical);
        intent.putExtra("angle", orientation);
        intent.putExtra("showMode", showMode);
        startActivityForResult(intent, REQUEST_OCR_RESULT);
        overridePendingTransition(0, 0);
    }

    /**
     * Both conditions must hold: the user-hint flag in the share settings and saveToGallery == 1
     * in the config.
     */
    private boolean shouldSaveToGallery() {
        if (ShareSettingsManager.getInstance().isUserHintShown(JCameraActivity.this)
                && config.getSaveToGallery() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Unlike shouldSaveToGallery, the copy is decided only by the isUserTipDismissed flag; the
     * config's saveToGallery value is not consulted. The job returns its input URI, and both
     * callbacks do nothing.
     */
    private void saveToGalleryIfEnabled(Uri uri) {
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Uri>() {
                    @Override
                    public Uri doInBackground() {
                        if (ShareSettingsManager.getInstance().isUserTipDismissed(JCameraActivity.this)) {
                            MediaStoreUtils.copyVideoUri(JCameraActivity.this, uri);
                        }
                        return uri;
                    }
                })
                .enqueueWithLifecycle(JCameraActivity.this, new TaskCallback<Uri>() {
                    @Override
                    public void onComplete(Uri result) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    /**
     * Opens this app's details page in system settings using the package name from ContextHelper's
     * context. Returning from it reruns initCamera through REQUEST_APP_SETTINGS, whatever the user
     * changed there.
     */
    private void openAppSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", ContextHelper.getContext().getPackageName(), null);
        localIntent.setData(uri);
        startActivityForResult(localIntent, REQUEST_APP_SETTINGS);
    }

    // 没有权限弹窗
    private void showPermissionDialog(final Activity activity, final String title, String msg) {
        // The positive button opens app settings. The negative button behaves like back, so the
        // caller receives RESULT_BACK_PRESSED.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitleText(title);
        dialog.addMessage(msg);
        dialog.setPositiveButton(R.string.camera_no_pression_open_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 打开app设置界面
                openAppSettings(activity);
            }
        }).setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_IMAGE) {
            //编辑后的图片需要刷新相机预览图片
            if (resultCode == RESULT_OK && data != null) {
                String savePath = data.getStringExtra("save_file_path");
                boolean isEdit = data.getBooleanExtra("image_is_edit", false);
                // An edited image is read from "save_file_path" and shown as the still over the
                // preview. An unedited return instead decodes the first cached copy, so the still
                // shows the image as it was before editing.
                if (isEdit) {
                    if (StringUtils3.isBlank(savePath) || !new File(savePath).exists()) {
                        return;
                    }
                    Bitmap bitmap = decodeBitmap(savePath);
                    if (bitmap != null && cameraView != null) {
                        cameraView.setBitmap(bitmap);
                        cameraView.setIvHolderVisible(View.VISIBLE);
                    }
                } else {
                    if (imagePaths != null && !imagePaths.isEmpty()) {
                        Bitmap bitmap = decodeBitmap(imagePaths.get(0));
                        if (bitmap != null && cameraView != null) {
                            cameraView.setBitmap(bitmap);
                        }
                    }
                }
            }
            // Runs after every editor return, OK or not, so the temporary copies are deleted after
            // each edit.
            clearCachedImages();
        } else if (requestCode == REQUEST_APP_SETTINGS) {
            // initCamera runs again whatever the user changed in settings, which rebuilds the
            // config and the view listeners.
            initCamera();
        } else if (requestCode == 203) {
            // The crop result is read before resultCode is checked. On OK, the cropped URI is
            // copied to the gallery when allowed and returned as CAPTURE_SINGLE; any other result
            // keeps the camera open.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                List<Uri> uris = new ArrayList<>();
                uris.add(result.getUri());
                if (shouldSaveToGallery()) {
                    MediaStoreUtils.copyImageUri(this, result.getUri());
                }
                sendResult(CAPTURE_SINGLE, uris, null);
            }
        } else if (requestCode == REQUEST_OCR_RESULT) {
            // An OK result from the OCR screen is passed unchanged to this activity's caller and
            // the screen finishes; any other result returns to the camera.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            // A non-empty list with OK updates the view and is returned at once as CAPTURE_SINGLE.
            // Any other case only updates the view with what came back, and the camera stays open.
            if (data != null) {
                List<Uri> list = data.getParcelableArrayListExtra("images");
                if (list != null && !list.isEmpty() && resultCode == RESULT_OK) {
                    cameraView.updateImageList(list);
                    if (list.isEmpty()) {
                        finish();
                    } else {
                        sendResult(CAPTURE_SINGLE, list, null);
                    }
                } else {
                    cameraView.updateImageList(list);
                }
            }
        } else if (requestCode == REQUEST_GALLERY) {
            if (data != null && resultCode == RESULT_OK) {
                // OCR-only mode limits the picker to one image, so the first pick opens the OCR
                // screen as vertical with angle 0; other modes return every pick with type 1.
                if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ONLY.ordinal()) {
                    AlbumResult ret = AlbumSelector.getResult(data);
                    openOcrResult(ret.getSelectedList().get(0), true, 0);
                } else {
                    AlbumResult ret = AlbumSelector.getResult(data);
                    sendImagesResultWithType(ret.getSelectedList(), 1);
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.onPause();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), which normally starts finishing, so
        // finish sends this result to the caller.
        setResult(RESULT_BACK_PRESSED);
        super.onBackPressed();
        // Posted after the back handling; it is the same value sent when camera permission is
        // denied.
        EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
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
        if (cameraView != null) {
            if (cameraView.isEditing()) {
                cameraView.setIvHolderVisible(View.VISIBLE);
            } else {
                cameraView.onResume();
                cameraView.setIvHolderVisible(View.GONE);
                cameraView.showSwitchButton();
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            windowInfoAdapter.addWindowLayoutInfoListener(this, Runnable::run, layoutCallback);
        }
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            windowInfoAdapter.removeWindowLayoutInfoListener(layoutCallback);
        }
    }

    /**
     * Lays the window out edge to edge behind transparent status and navigation bars and hides the
     * status bar with sticky immersive behaviour. On API 28 and above it also extends into
     * short-edge display cutouts. On API 26 and above, both bars are set to a non-light
     * appearance.
     */
    private void setSystemUI() {
        Window window = getWindow();
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The cutout mode is written into a copy of the params, which then must be applied
            // with setAttributes to take effect.
            WindowCutoutHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            window.setAttributes(lp);
        }
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.statusBars());
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            controller.setAppearanceLightStatusBars(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置状态栏亮色模式
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            controller.setAppearanceLightNavigationBars(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置导航栏亮色模式
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Runtime permission exists only from API 23, so older devices go straight to initCamera.
     */
    private void requestCameraThenStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission();
        } else {
            initCamera();
        }
    }

    /**
     * A grant starts the camera. A denial posts "102" and shows the settings dialog; the activity
     * stays open until the user picks settings or cancel.
     */
    private void requestCameraPermission() {
        new PermissionRequester(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {//申请拍摄权限允许
                            initCamera();
                        } else {
                            EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");

                            showPermissionDialog(JCameraActivity.this,
                                    getResources().getString(R.string.camera_no_pression_title),
                                    getResources().getString(R.string.public_permission_camera));
                        }
                    }
                });
    }
}
