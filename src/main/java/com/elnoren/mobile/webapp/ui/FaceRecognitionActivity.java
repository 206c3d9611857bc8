/*
 * Runs a front-camera face capture screen: it shows the camera preview, waits for the camera's
 * face detection to place a face in a central screen region, takes one JPEG and posts it as base64
 * to the URL passed in the launching intent. onStart opens the camera, and the surface callback
 * sets sizes, focus and orientation before starting preview. The face callback leads to
 * takePicture, whose JPEG callback saves the image to imagePath and starts RecognizeTask. The task
 * reports through handleRecognizeResult, which moves the shared state field between uploading,
 * retry and success on the UI thread. A delayed handler task shows a retry dialog if no picture is
 * taken within ten seconds, and on success the URL and object id are returned to the caller and
 * also passed to FaceUploadManager.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.camera.util.CameraParamUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.FaceUploadManager;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import app.file.AppDirectories;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class FaceRecognitionActivity extends BaseActivity {
    // 当前识别的状态
    public static final int STATE_IDLE = 0; // 未识别
    public static final int STATE_UPLOADING = 1; // 识别中
    public static final int STATE_RETRY = 2; // 识别失败，出现重试
    public static final int STATE_SUCCESS = 3; // 成功
    public static final int FACE_BOX_COLOR = 0x0000FF00;

    public TextView statusView; // 检测状态文本显示
    public Button actionButton;
    public View backView; // 返回按钮
    public SurfaceView surfaceView; // 预览控件
    public Camera camera; // camera对象
    public SurfaceHolder surfaceHolder;
    public int displayOrientation = 90; // 展示角度
    public String sourceUrl; // 人脸处理接口链接
    public String resultUrl; // 识别返回的链接
    public String objectId; // 识别返回的ID
    public String imagePath; // 获取到的图片缓存路径
    public RecognizeTask recognizeTask; // 识别任务
    public int screenWidth; // 屏幕宽度
    public int screenHeight;// 屏幕高度
    public NBSTraceUnit traceUnit;

    public int detectionTicks = 0; // 检测计数，开始或取消检测时清零
    /**
     * Read by detectionTimeoutTask, which shows the dialog only while this is true, so
     * cancelDetectionTimeout and showTimeoutDialog clear it to keep a pending timeout from opening
     * the dialog.
     */
    public boolean detecting = true; // 是否开启人脸识别
    /**
     * Starts as uploading, so onStart shows the cancel button and the uploading text before any
     * capture; startPreview sets the same value again for each new attempt.
     */
    public int state = STATE_UPLOADING;

    /**
     * Height divided by width, e.g. 1920/1080 ≈ 1.78; stays 0 if the width reads as 0, and is
     * passed to CameraParamUtil when sizes are picked.
     */
    public float screenAspectRatio = 0;// 屏幕高宽比
    /**
     * Width over height of the chosen preview size, e.g. 1280x720 gives 1.78; 0 means no size has
     * been chosen yet, which makes updateSurfaceAspect do nothing.
     */
    public float previewAspectRatio = 0;//相机预览大小宽高比

    /**
     * Created while the activity is built on the UI thread, so the timeout task also runs there
     * and can stop preview and show a dialog.
     */
    public Handler handler = new Handler();
    /**
     * Posted with a 10000 ms delay by startDetectionTimeout and removed by cancelDetectionTimeout
     * when a picture is taken; the detecting check also stops the dialog if the flag was cleared
     * but the task still runs.
     */
    public Runnable detectionTimeoutTask = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (!detecting) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            showTimeoutDialog();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * Launches the screen for a result; the URL goes in the "url" extra that hasSourceUrl
     * requires, and without it the activity closes at once.
     */
    public static void startFromActivity(Activity context, String url, int requestCode) {
        Intent intent = new Intent(context, FaceRecognitionActivity.class);
        intent.putExtra("url", url);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same launch as startFromActivity, but because the fragment starts the activity, the result
     * comes back to the fragment's onActivityResult.
     */
    public static void startFromFragment(Fragment context, String url, int requestCode) {
        Intent intent = new Intent(context.getContext(), FaceRecognitionActivity.class);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facerecognition);
        // Swipe-back is turned off here, so leaving goes through the back key or the on-screen
        // buttons, and both of those set a result only in the success state.
        SwipeBackHelper.from(this).setEnabled(false);
        // Without a URL there is nothing to upload to, so the activity finishes before views are
        // bound; hasSourceUrl also stores the URL in sourceUrl, which RecognizeTask later posts
        // to.
        if (!hasSourceUrl()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Order matters: initData reads surfaceView set by bindViews, and bindListeners needs the
        // surfaceHolder set by initData.
        bindViews();
        initData();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        // 根据当前状态显示状态文本
        updateStatusViews(state);
        // The camera is opened on every start because surfaceDestroyed releases it and clears the
        // field; the surface callback then sets it up once the surface exists, and does nothing if
        // opening failed.
        openCamera();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void openCamera() {
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            camera.setFaceDetectionListener(new FaceDetectionCallback());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            CxToast.makeText(this, "相机打开失败，请到权限管理里检查是否开启了拍照,存储权限").show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The result extras are set only after a successful recognition; any other state finishes
     * without setResult, so the caller gets RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (state == STATE_SUCCESS) {
            Intent intent = new Intent();
            intent.putExtra("url", resultUrl);
            intent.putExtra("id", objectId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    public final boolean hasSourceUrl() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        sourceUrl = intent.getStringExtra("url");
        return !StringUtils3.isEmpty(sourceUrl);
    }

    public final void bindViews() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        actionButton = (Button) findViewById(R.id.btnCollection);
        backView = findViewById(R.id.rlBack);
        statusView = (TextView) findViewById(R.id.tvStatus);
    }

    public final void initData() {
        surfaceHolder = surfaceView.getHolder();
        readScreenSize();
    }

    public final void bindListeners() {
        actionButton.setOnClickListener(new ClickHandler());
        backView.setOnClickListener(new ClickHandler());
        surfaceHolder.addCallback(new SurfaceCallback());
    }

    /**
     * Stores the pixel size used by the face-region check and the face matrix; the guard leaves
     * screenAspectRatio at 0 rather than dividing by a zero width.
     */
    public final void readScreenSize() {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (screenWidth != 0) {
            screenAspectRatio = (float) screenHeight / screenWidth;
        }
    }

    /**
     * Gives each state its button label and status text, which must match what ClickHandler does
     * in that state, e.g. in uploading the button reads as cancel and leaves the screen; any other
     * value leaves the views as they are.
     */
    public final void updateStatusViews(int state) {
        switch (state) {
            case STATE_IDLE:
                actionButton.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                break;
            case STATE_UPLOADING:
                actionButton.setText(getString(R.string.comment_cancle));
                statusView.setText(getString(R.string.face_result_uploading));
                actionButton.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
            case STATE_RETRY:
                actionButton.setText(getString(R.string.retry));
                statusView.setText(getString(R.string.face_result_error));
                actionButton.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
            case STATE_SUCCESS:
                actionButton.setText(getString(R.string.comment_finish));
                statusView.setText(getString(R.string.face_result_success));
                actionButton.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 处理图像识别返回的结果
    public final void handleRecognizeResult(final int result, final String msg) {
        // Called from RecognizeTask's background thread, so the state change and view updates are
        // posted to the UI thread; the isFinishing check skips them if the user has already left.
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (isFinishing()) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                // Only a result of exactly 1 counts as success; optInt gives 0 for a missing or
                // unparsable field, so such replies go to retry.
                if (result == 1) {
                    state = STATE_SUCCESS;
                    updateStatusViews(state);
                    // resultUrl was written on the background thread before this runnable was
                    // posted, so it holds the server's URL here; the manager receives it with
                    // result code 2.
                    notifyWebResult(resultUrl, 2);
                } else {
                    state = STATE_RETRY;
                    updateStatusViews(state);
                    if (!StringUtils3.isEmpty(msg)) {
                        CxToast.makeText(FaceRecognitionActivity.this, msg).show();
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Serves both the action button and the back view; what the button does depends on the state
     * at click time.
     */
    @NBSInstrumented
    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnCollection) {
                // While uploading, the button acts as cancel and leaves without a result.
                if (state == STATE_UPLOADING) {
                    onBackPressed();
                } else if (state == STATE_RETRY) {
                    state = STATE_UPLOADING;
                    updateStatusViews(state);
                    startPreview();
                } else if (state == STATE_SUCCESS) {
                    Intent intent = new Intent();
                    intent.putExtra("url", resultUrl);
                    intent.putExtra("id", objectId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (id == R.id.rlBack) {//返回
                onBackPressed();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public class SurfaceCallback implements SurfaceHolder.Callback {
        /**
         * Runs when the preview surface is ready; camera is still null if openCamera failed, and
         * the activity is then already finishing.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (camera == null) {
                return;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

                // Both the preview size and the picture size are picked by CameraParamUtil from
                // the camera's supported lists, given the same 1200 value and the screen ratio.
                Camera.Size bestPreviewSize = CameraParamUtil.getInstance().getPreviewSize(sizes, 1200, screenAspectRatio);
                parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

                List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

                Camera.Size bestPictureSized = CameraParamUtil.getInstance().getPictureSize(pictureSizes, 1200, screenAspectRatio);
                parameters.setPictureSize(bestPictureSized.width, bestPictureSized.height);
                // The guard avoids dividing by zero; updateSurfaceAspect later divides the view
                // height by this ratio to get the width the view needs.
                if (bestPreviewSize.height != 0) {
                    previewAspectRatio = (float) bestPreviewSize.width / (float) bestPreviewSize.height;
                }
                updateSurfaceAspect();
                List<String> currentFocusModes = parameters.getSupportedFocusModes();
                // Continuous video focus is set only when the camera lists it, since setParameters
                // rejects values it does not support.
                if (currentFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                camera.setParameters(parameters);
                camera.setPreviewDisplay(holder);
                // A fixed 90 degree rotation is used for the preview, the same 90 that
                // checkFaceInCenter uses when mapping face rectangles.
                camera.setDisplayOrientation(displayOrientation);
                // After a success only the plain preview restarts, so coming back to the screen
                // neither arms the timeout nor starts face detection, and the result already
                // received stays in place.
                if (state == STATE_SUCCESS) {
                    camera.startPreview();
                } else {
                    startPreview();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Preview is stopped and the camera released whenever the surface goes away; clearing
            // the field lets onStart open a new instance and makes the null checks elsewhere skip
            // the old one.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

    }

    /**
     * Face callbacks only arrive after startFaceDetection has been called in startPreview.
     */
    public class FaceDetectionCallback implements Camera.FaceDetectionListener {
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            checkFaceInCenter(faces);
        }
    }

    // 人脸位于屏幕中央区域时拍照
    public final void checkFaceInCenter(Camera.Face[] faces) {
        RectF rectF = new RectF();
        Matrix matrix = new Matrix();
        // Face rectangles come in a -1000..1000 space; the matrix turns them into screen pixels
        // for a mirrored front camera turned 90 degrees.
        configureFaceMatrix(matrix, true, 90, screenWidth, screenHeight);
        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            rectF.set(faces[faceIndex].rect);
            matrix.mapRect(rectF);
            // With integer division, a 1080x1920 screen needs left > 216 and right < 864, then top
            // > 480 and bottom < 1152, so the face must sit in the middle three fifths across and
            // between a quarter and 60% down.
            if (rectF.left > screenWidth / 5 && rectF.right < screenWidth / 5 * 4) {
                if (rectF.top > screenHeight / 4 && rectF.bottom < screenHeight * 0.6) {
                    // Each face in the array that passes both tests calls takePicture, which
                    // cancels the timeout first.
                    takePicture();
                }
            }
        }
    }

    public final void takePicture() {
        try {
            // The timeout is cancelled before capture so it cannot fire during the upload and stop
            // the preview under a retry dialog.
            cancelDetectionTimeout();
            // takePicture ends the camera preview, which is why both retry paths go back through
            // startPreview; the JPEG callback runs on the thread that opened the camera, here the
            // UI thread.
            camera.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The save must finish before the task starts, because the task reads
                    // imagePath and checks that the file exists.
                    saveCapturedPicture(data);
                    startRecognizeTask();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void startPreview() {
        // Each attempt first arms the ten second timeout and shows the uploading state, even if
        // camera is null and no preview runs.
        startDetectionTimeout();
        state = STATE_UPLOADING;
        updateStatusViews(state);
        try {
            if (camera != null) {
                camera.startPreview();
                // Face detection is started only when the camera reports at least one detectable
                // face. Otherwise the preview runs without detection callbacks, and only the
                // timeout can end the wait.
                if (camera.getParameters().getMaxNumDetectedFaces() <= 0) {
                    return;
                } else {
                    camera.startFaceDetection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(FaceRecognitionActivity.this, "打开相机异常").show();
        }
    }

    public final void startRecognizeTask() {
        recognizeTask = new RecognizeTask();
        // THREAD_POOL_EXECUTOR runs the upload alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        recognizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 将拍得的照片旋转-90度后保存为JPEG
    public void saveCapturedPicture(byte[] data) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, options);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(-90, bitmapHeight / 2, bitmapWidth / 2);
        // createBitmap with a rotation matrix works out new bounds, so a 1600x1200 decode comes
        // out 1200x1600; the filter flag smooths the resampling.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // A new path is made for each capture and kept in imagePath for RecognizeTask; the JPEG is
        // written at quality 80.
        imagePath = createImageFile();
        ImageLoader2.saveBitmap(bitmap, imagePath, Bitmap.CompressFormat.JPEG, 80);
    }

    public final String createImageFile() {
        // The name is the current time in milliseconds, so each capture gets its own file in the
        // "image" cache subdirectory; only the path is built here, and saveCapturedPicture writes
        // the file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File imageFile = new File(AppDirectories.getExternalCacheSubDirectory(FaceRecognitionActivity.this, "image").getDirectory(), fileName);
        return imageFile.getAbsolutePath();
    }

    /**
     * Sets detecting to true so that the task, run on the handler 10000 ms later, will show the
     * dialog unless cancelDetectionTimeout runs first.
     */
    public final void startDetectionTimeout() {
        detectionTicks = 0;
        detecting = true;
        handler.postDelayed(detectionTimeoutTask, 10000L);
    }
    /**
     * Drops a timeout that is still queued, and the cleared flag also keeps the dialog away if the
     * task still runs.
     */
    public final void cancelDetectionTimeout() {
        detectionTicks = 0;
        detecting = false;
        handler.removeCallbacks(detectionTimeoutTask);
    }

    public final void stopPreview() {
        // Null check because surfaceDestroyed releases the camera and clears the field.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public final void showTimeoutDialog() {
        // No dialog is shown once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }
        // Preview is stopped so no face callbacks arrive while the dialog is open; its retry
        // button restarts preview and sets a new timeout through startPreview.
        detecting = false;
        stopPreview();
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(getString(R.string.face_long_time_title));
        dialog.addMessage(getString(R.string.face_long_time_message));
        // Touching outside does not close it; the positive button closes it and calls
        // startPreview.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPreview();
            }
        });
        dialog.show();
    }

    /**
     * Uploads the saved photo and reads the reply; each outcome it checks (no file, empty reply,
     * parsed reply, caught exception) reports through handleRecognizeResult.
     */
    @NBSInstrumented
    public class RecognizeTask extends AsyncTask<Void, Void, Void> {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public Void doInBackground(Void... params) {
            NBSRunnableInstrumentation.preRunMethod(this);
            // A missing path or file means the capture or the save failed; code 0 moves the UI to
            // retry and shows the local error text.
            if (StringUtils3.isEmpty(imagePath) || !new File(imagePath).exists()) {
                // 照片获取失败的错误提示
                handleRecognizeResult(0, getString(R.string.face_result_error_message_local));
                NBSRunnableInstrumentation.sufRunMethod(this);
                return null;
            }

            Map<String, String> mapFile = new HashMap<String, String>();
            try {
                // The whole JPEG is sent as a base64 string in the "imageData" form field to the
                // URL from the launching intent.
                mapFile.put("imageData", VideoUploadHelper.encodeFileToBase64(imagePath));
                String webResult = HttpUtil2.post(sourceUrl, mapFile);
                if (StringUtils3.isEmpty(webResult)) {
                    // 服务器没有返回内容
                    handleRecognizeResult(0, getString(R.string.face_result_error_message_web));
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return null;
                } else {
                    // 返回正确
                    JSONObject objData = new JSONObject(webResult);
                    // The opt getters return 0 or an empty string for missing keys instead of
                    // throwing; a reply that is not a JSON object throws and goes to the
                    // unknown-error path.
                    int result = objData.optInt("result");
                    // These fields are written here on the background thread before
                    // handleRecognizeResult posts to the UI thread, which later reads them for the
                    // result intent and notifyWebResult.
                    resultUrl = objData.optString("url");
                    objectId = objData.optString("objectId");

                    String msg = objData.optString("msg");
                    handleRecognizeResult(result, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 不可预知的错误
                handleRecognizeResult(0, getString(R.string.face_result_error_message_unknowable));
            }

            NBSRunnableInstrumentation.sufRunMethod(this);
            return null;
        }
    }

    // 选择宽度与 屏幕宽度*base 相差最小的尺寸
    public final Camera.Size chooseClosestPreviewSize(List<Camera.Size> sizes, int base) {
        // Returns null for a null or empty list.
        if (sizes == null || sizes.size() <= 0) {
            return null;
        }
        int smallestGap = 0;
        Camera.Size bestSize = null;
        int[] widthGaps = new int[sizes.size()];
        int index = 0;
        for (Camera.Size size : sizes) {

            // Each gap is the absolute difference from screenWidth times base; e.g. with a 1080
            // wide screen and base 1, widths 1280 and 960 give gaps 200 and 120, so 960 wins.
            widthGaps[index] = Math.abs(size.width - screenWidth * base);
            index++;
        }
        for (int i = 0; i < widthGaps.length; i++) {
            if (i == 0) {
                smallestGap = widthGaps[i];
                bestSize = sizes.get(i);
            } else {
                // Strict less-than keeps the earliest size when two gaps are equal.
                if (widthGaps[i] < smallestGap) {
                    smallestGap = widthGaps[i];
                    bestSize = sizes.get(i);
                }
            }
        }

        return bestSize;
    }

    /**
     * 计算SurfaceView的宽高比，保持相机的宽高比，防止预览变形
     */
    public final void updateSurfaceAspect() {
        try {
            // Until a preview size has been chosen the ratio is 0, and nothing is resized.
            if (previewAspectRatio == 0 || surfaceView == null) {
                return;
            }
            int surfaceH = surfaceView.getMeasuredHeight();
            int surfaceW = surfaceView.getMeasuredWidth();

            // Width the view needs at its current height to keep the camera shape: a 640x480
            // preview (ratio 1.33) in a 1920 tall view needs 1440.
            float previewW = surfaceH / previewAspectRatio;
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams((int) previewW, surfaceH);
            }
            // The width changes only when that target is above 800 and differs from the measured
            // width by more than 10%; 1440 against 1080 differs by 360, more than the 144 limit. A
            // view not yet measured reports height 0, giving a target of 0, so it is left alone.
            if ((previewW > 800) && Math.abs(previewW - surfaceW) > previewW * 0.1f) {
                layoutParams.width = (int) previewW;
                final ViewGroup.LayoutParams finalLayoutParams = layoutParams;
                // The new params are applied in a posted runnable, so the layout change runs on
                // the view's thread after the current callback returns.
                surfaceView.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (surfaceView != null && finalLayoutParams != null) {
                            surfaceView.setLayoutParams(finalLayoutParams);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the mapping from camera face coordinates to view pixels in this order: mirror,
     * rotate, scale 2000 units to the view size, then move the origin to the view centre.
     */
    public static void configureFaceMatrix(Matrix matrix, boolean front, int displayOrientation,
            int viewWidth, int viewHeight) {
        // 这里Face的坐标系的原点在中心点，区域（-1000，-1000，-1000，-1000-->1000，1000，1000，1000）
        boolean mirror = front;
        // Front camera images are mirrored, so x is flipped first; without it faces would map to
        // the opposite side.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        // For a 1080x1920 view, front camera, 90 degrees: point (1000, 0) mirrors to (-1000, 0),
        // rotates to (0, -1000), scales to (0, -960) and moves to (540, 0), the top centre.
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    /**
     * Wraps url and result as a JSON string in a ResponseResult and hands it to FaceUploadManager
     * on the UI thread; handleRecognizeResult calls this with result 2 after a success.
     */
    public final void notifyWebResult(String url, int result) {
        ResponseResult<String> result2 = new ResponseResult<String>();
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("url", url);
            jsObj.put("result", result);
            result2.setRawData(jsObj.toString());
            runOnUiThread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    FaceUploadManager.getInstance().notifyResult(result2);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
