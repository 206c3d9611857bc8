/*
 * Runs a camera liveness capture. Each preview frame refills one shared FrameData and posts a
 * FrameDetectTask to a background HandlerThread. The task downsizes and rotates the NV21 bytes
 * into an ImageHolder, runs voice.detect, then passes the request to handleDetectionResult and
 * resultData. Liveness callbacks from voice set liveState, which decides the action phase. Once
 * actionIndex reaches config.getMode(), the current frame is saved as a JPEG in cacheDir and a
 * renewed FaceLog carrying its path is posted on logData. The volatile flags frameBusy and saving,
 * together with the inherited running flag, gate frame intake across the camera, detect and save
 * threads. onFaceCheck resets a session, and stopDetection tears down the thread and buffers.
 */
package com.elnoren.facedetection.rw.capture.picture;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.facedetection.FaceLog;
import com.elnoren.facedetection.R;
import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.rw.util.CameraYuvUtil;
import com.elnoren.facedetection.rw.util.PictureSaver;
import com.elnoren.facedetection.widget.CameraView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.weltarix.java.FaceInitializer;
import com.weltarix.processor.ImageHolder;

import app.face.FaceDetectionMessages;
import app.facedetect.FaceDetectPresenter;
import app.facedetect.FaceResultChecker;
import app.liveness.DetectionRequest;
import app.liveness.LiveLog;
import app.liveness.LivenessConfig;
import app.liveness.LivenessListener;
import app.util4.CommonUtils2;

import java.io.File;

public class PictureCapture extends FaceDetectPresenter implements LivenessListener {
    /**
     * Only carries the delayed liveState resets; removeCallbacksAndMessages(null) cancels any
     * earlier reset, so the reset fires 1000 ms after the latest liveness callback.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public CameraView.CameraViewListener cameraViewListener = new CameraView.CameraViewListener() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            // While running, the camera starting does not restart the face check.
            if (!running) {
                onFaceCheck(false);
            }
        }

        @Override
        public void onPreviewFrame(CameraView cameraView, final byte[] data) {
            try {
                // Frames are dropped while a detection is running, while running or while saving.
                // frameData is reused for every frame, so this guard keeps detection from reading
                // bytes that are being overwritten.
                if (frameBusy || running || saving) {
                    return;
                }
                // Frames arriving before the camera is ready are dropped silently.
                if (!cameraView.isCameraReady() || cameraView.getCamera() == null) return;
                Camera.Size size = cameraView.getCamera().getParameters().getPreviewSize();
                frameData.setLive(true);
                frameData.setImageData(data);
                frameData.setPreviewWidth(size.width);
                frameData.setPreviewHeight(size.height);
                frameData.setPreviewFormat(cameraView.getCamera().getParameters().getPreviewFormat());
                frameData.setDisplayOrientation(cameraView.getCameraDisplayOrientation());
                // Landscape view example: a 1920x1080 view with a 1280x720 preview gives scale
                // 1280*1080/(720*1920) = 1.0. With getFaceCount() 640 and getMaxWait() 480, the
                // stored scale is min(1920/640, 1080/480) * 1.0 = 2.25.
                if(cameraView.getMeasuredWidth()>cameraView.getMeasuredHeight()){
                    float scale = size.width * cameraView.getMeasuredHeight() * 1.0f / (size.height * cameraView.getMeasuredWidth());
                    frameData.setScale(Math.min(cameraView.getMeasuredWidth() * 1.0f / config.getFaceCount(), cameraView.getMeasuredHeight() * 1.0f / config.getMaxWait()) * scale);
                }else{
                    // Portrait branch example: a 1080x1920 view with a 1280x720 preview gives
                    // 1280*1080/(720*1920) = 1.0. With the same 640 and 480, the result is
                    // min(1920/640, 1080/480) * 1.0 = 2.25.
                    float scale = size.width * cameraView.getMeasuredWidth() *1.0f/ (size.height * cameraView.getMeasuredHeight());
                    frameData.setScale(Math.min(cameraView.getMeasuredHeight() *1.0f/ config.getFaceCount(),cameraView.getMeasuredWidth() *1.0f/config.getMaxWait() ) * scale);
                }
                // Pending tasks are dropped before posting, so at most one detection per latest
                // frame is queued.
                detectHandler.removeCallbacksAndMessages(null);
                detectHandler.post(detectTask);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // The phase is read at shutter time, because liveState may be reset to 0 by the
            // delayed reset before the asynchronous save completes.
            final boolean imageLive = isLivePhase();
            PictureSaver.saveBytesAsync(data, cacheDir.getAbsolutePath(), System.currentTimeMillis() + ".jpg").observeForever(new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    faceLog.setEnd_time(System.currentTimeMillis());
                    // f_extra becomes elapsed milliseconds joined to the states string; for
                    // example, start 1000, end 3500 and states "1_0_1_0" give "2500_1_0_1_0".
                    faceLog.setF_extra(faceLog.getEnd_time() - faceLog.getStart_time() + "_" + faceLog.getStates());
                    FaceLog nf = faceLog.renew();
                    nf.setPath(s);
                    nf.setLive(imageLive);
                    logData.postValue(nf);
                }
            });
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            onDetectionFailed();
        }

    };
    /**
     * frameBusy is true only while FrameDetectTask processes a frame; saving is true from the
     * start of a final capture until onFaceCheck clears it.
     */
    public volatile boolean frameBusy;
    public volatile boolean saving;
    /**
     * One reused instance whose imageData is the array handed to onPreviewFrame; it becomes null
     * after stopDetection.
     */
    public FrameData frameData = new FrameData();
    public ImageHolder imageHolder = new ImageHolder(null, 0, 0, 0);
    /**
     * 0未检测到，1处于动作阶段，16表示静默阶段，17表示活体阶段
     */
    public volatile int liveState = 0;
    public HandlerThread detectThread;
    public Handler detectHandler;
    public FrameDetectTask detectTask;
    public File cacheDir;

    /**
     * The detect thread starts immediately, so detectHandler can take tasks before any frame
     * arrives; the external cache is preferred, with the internal cache as fallback.
     */
    public PictureCapture(Context context, LivenessConfig config) {
        super(context, config);
        detectThread = new HandlerThread("FaceDetectThread");
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
        detectTask = new FrameDetectTask();
        if (this.context.getExternalCacheDir() != null) {
            cacheDir = new File(this.context.getExternalCacheDir(), "face_detect_picture");
        } else
            cacheDir = new File(this.context.getCacheDir(), "face_detect_picture");
        // Registers this object, so liveness outcomes arrive in onResult and onLiveChanged.
        voice.setListener(this);
    }

    @Override
    public void onResult(int score) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(() -> resetActionState(),1000);
        // A score of 1 enters the action phase (liveState 1); any other score clears it. In both
        // cases the log is refreshed through updateLiveStatus.
        if (score == 1) {
            liveState = 1;
        }
        else {
            liveState = 0;
        }
        updateLiveStatus();
    }

    @Override
    public void onLiveChanged(boolean imageLive) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(() -> resetLiveState(),1000);
        // A live image sets liveState 16, which both isLivePhase and isActionPhase accept; a
        // non-live image clears it.
        liveState = imageLive ? 16 : 0;
        updateFaceStatus();
    }

    private void resetActionState() {
        liveState = 0;
    }
    private void resetLiveState() {
        liveState = 0;
    }

    @Override
    public void startDetection() {
        //清理缓存文件夹中的文件
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    @Override
    public void stopDetection() {
        if(voice!=null){
            voice.release();
        }
        if (detectHandler != null) {
            detectHandler.removeCallbacksAndMessages(null);
        }
        if (detectThread != null) {
            detectThread.quit();
        }
        if (imageHolder != null) {
            imageHolder.release();
            imageHolder = null;
        }
        if (frameData != null) {
            frameData.clearImageData();
            frameData = null;
        }
    }

    public void startSavingFrame() {
        // saving is set before the thread starts, so frame callbacks and detect tasks stop
        // touching frameData while it is copied and saved.
        saving = true;
        new Thread(() -> saveFrameAndPost()).start();
    }

    private void saveFrameAndPost() {
        // Marks the log with ret 104 and a snapshot before the final image is written.
        updateTimeoutStatus();
        String imagePath = PictureSaver.saveCaptureSync(frameData.copy(), cacheDir.getAbsolutePath(), System.currentTimeMillis() + ".jpg", true);
        FaceLog faceLog = FaceDetectPresenter.faceLog;
        faceLog.setEnd_time(System.currentTimeMillis());
        faceLog.setF_extra(faceLog.getEnd_time() - faceLog.getStart_time() + "_" + faceLog.getStates());
        FaceLog nf = faceLog.renew();
        nf.setPath(imagePath);
        logData.postValue(nf);
    }

    public final void handleDetectionResult(DetectionRequest detectionRequest) {
        int errorCode = FaceResultChecker.check(detectionRequest, previewRect);
        // Any code other than 1000 posts a hint when one exists and returns before actionIndex can
        // advance, so only passing frames count.
        if (errorCode != 1000) {
            String hint = FaceDetectionMessages.getHintMessage(errorCode);
            if (CommonUtils2.isNotBlank(hint)) {
                messageData.postValue(hint);
            }
            return;
        }else {
            if (detectionRequest.getFrameIndex() > 0 && detectionRequest.getAction() != null) {
                messageData.postValue(context.getString(detectionRequest.getAction().getDesc()));
            } else {
                // Outside the action phase, a frame that passes but is too close gets the distance
                // hint; otherwise it gets the face-the-screen hint.
                if (!isActionPhase() && FaceResultChecker.isTooClose(detectionRequest, previewRect)) {
                    messageData.postValue("请离屏幕远一点");
                } else {
                    messageData.postValue("请保持正对屏幕");
                }
            }
        }
        if (isActionPhase() && !running) {
            // The phase is captured before the index changes, so the saved image reports the phase
            // of the frame that completed the count.
            boolean live = isLivePhase();
            actionIndex.getAndIncrement();
            int newIndex = actionIndex.get();
            actionIndexData.postValue(newIndex);
            // For example, with getMode() 3, the third passing action-phase frame triggers the
            // final save.
            if (newIndex >= config.getMode()) {
                messageData.postValue(context.getString(R.string.face_collecting));
                // Runs synchronously on the detect thread; postFinalResult sets saving, so later
                // tasks exit early.
                postFinalResult(frameData.copy(), live);
            }
        }
    }

    public final boolean isActionPhase() {
        // liveState 1 (an action score) or 16/17 (the live phases) all count as the action phase.
        return isLivePhase() || liveState == 1;
    }

    public final boolean isLivePhase() {
        return liveState == 16 || liveState == 17;
    }

    @Override
    public void attachCamera(CameraView cameraView, RectF previewRect) {
        super.attachCamera(cameraView, previewRect);
        this.cameraView.addCallback(cameraViewListener);
    }

    /**
     * The synchronized update methods serialize their writes to the shared static faceLog across
     * the voice and save threads. Skipping while saving keeps the final log from being
     * overwritten. The states string is "silentLiveState_silentLiveState2_ready_errorCode", where
     * ready is 1 or 0.
     */
    public final synchronized void updateLiveStatus() {
        if (saving) {
            return;
        }
        final LiveLog liveLog = voice.getState();
        Log.d("zzzz::", "liveLog2:" + liveLog);
        FaceLog faceLog = FaceDetectPresenter.faceLog;
        faceLog.setActionStartState(liveLog.actionStartState);
        faceLog.setS_score(liveLog.silentPerson);
        faceLog.setA_score(liveLog.silentPerson2);
        faceLog.setA_eye(liveLog.actionLiveState);

        // Only actionStartState 2 combined with actionLiveState 1 sets ret 103 and clears a_img;
        // other combinations leave both unchanged.
        if (liveLog.actionStartState == 2) {
            if (liveLog.actionLiveState == 1) {
                faceLog.setRet(103);
                faceLog.setA_img("");
            }
        }
        int isReady = FaceInitializer.get().isInitSuccess() ? 1 : 0;
        int errorCode = FaceInitializer.get().getErrorCode();
        faceLog.setStates(liveLog.silentLiveState + "_" + liveLog.silentLiveState2 + "_" + isReady + "_" + errorCode);
    }

    /**
     * Has no saving guard, because it runs inside the save thread itself; a snapshot is taken only
     * when s_img is still empty.
     */
    public final synchronized void updateTimeoutStatus() {
        final LiveLog liveLog = voice.getState();
        FaceLog faceLog = FaceDetectPresenter.faceLog;
        faceLog.setRet(104);
        faceLog.setActionStartState(liveLog.actionStartState);
        faceLog.setS_score(liveLog.silentPerson);
        faceLog.setA_score(liveLog.silentPerson2);
        faceLog.setA_eye(liveLog.actionLiveState);
        if (TextUtils.isEmpty(faceLog.getS_img())) {
            faceLog.setS_img(saveSnapshot());
        }
        int isReady = FaceInitializer.get().isInitSuccess() ? 1 : 0;
        int errorCode = FaceInitializer.get().getErrorCode();
        faceLog.setStates(liveLog.silentLiveState + "_" + liveLog.silentLiveState2 + "_" + isReady + "_" + errorCode);
    }

    public final synchronized void updateFaceStatus() {
        if (saving) {
            return;
        }
        final LiveLog liveLog = voice.getState();
        Log.d("zzzz::", "liveLog2:" + liveLog);
        FaceLog faceLog = FaceDetectPresenter.faceLog;
        faceLog.setActionStartState(liveLog.actionStartState);
        faceLog.setS_score(liveLog.silentPerson);
        faceLog.setA_score(liveLog.silentPerson2);
        faceLog.setA_eye(liveLog.actionLiveState);
        // States 0 and -1 set ret 100 and keep the first snapshot; state 1 sets ret 101 and clears
        // s_img; other values leave ret as it was.
        if (liveLog.silentLiveState == 0 || liveLog.silentLiveState == -1) {
            faceLog.setRet(100);
            if (TextUtils.isEmpty(faceLog.getS_img())) {
                faceLog.setS_img(saveSnapshot());
            }
        }
        if (liveLog.silentLiveState == 1) {
            faceLog.setRet(101);
            faceLog.setS_img("");
        }
        int isReady = FaceInitializer.get().isInitSuccess() ? 1 : 0;
        int errorCode = FaceInitializer.get().getErrorCode();
        faceLog.setStates(liveLog.silentLiveState + "_" + liveLog.silentLiveState2 + "_" + isReady + "_" + errorCode);
    }

    @Override
    public void onFaceCheck(boolean pass) {
        saving = false;
        faceLog.reset();
        faceLog.setStart_time(System.currentTimeMillis());
        if (frameBusy) {
            onDetectionFailed();
        }
        resetActions(pass);
        liveState = 0;
        voice.start();
    }

    public final String saveSnapshot() {
        // Encodes synchronously on the calling thread from a snapshot of the current frame.
        return PictureSaver.saveCaptureSync(frameData.copy(), cacheDir.getAbsolutePath(), System.currentTimeMillis() + ".jpg", true);
    }

    @Override
    public void onDetectionFailed() {
        voice.pause();
        detectHandler.removeCallbacksAndMessages(null);
        frameBusy = false;
        liveState = 0;
    }

    public final void postFinalResult(final FrameData frameData, boolean liveImage) {
        // Setting saving first stops new frames and status updates from altering state while the
        // JPEG is written.
        saving = true;
        String imagePath = PictureSaver.saveCaptureSync(frameData, cacheDir.getAbsolutePath(), System.currentTimeMillis() + ".jpg", true);
        FaceLog faceLog = FaceDetectPresenter.faceLog;
        faceLog.setEnd_time(System.currentTimeMillis());
        faceLog.setF_extra(faceLog.getEnd_time() - faceLog.getStart_time() + "_" + faceLog.getStates());
        FaceLog nf = faceLog.renew();
        nf.setPath(imagePath);
        nf.setLive(liveImage);
        logData.postValue(nf);
    }

    @NBSInstrumented
    public class FrameDetectTask implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // The flags are checked again because they may change between posting and running.
            if (!voice.isSdkReady() || frameBusy || running || saving) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            frameBusy = true;
            try {
                // Converts the display orientation into the rotation applied to the image: 90
                // gives 270, and 0 gives 0 because 360 % 360 is 0.
                int degree = (360 - frameData.getDisplayOrientation()) % 360;

                // NV21 needs width*height*3/2 bytes (a full Y plane plus a half-size VU plane);
                // for example, 640x480 needs 460800. The buffer is reallocated only when that size
                // changes.
                if (imageHolder.getImageData() == null || imageHolder.getImageData().length != config.getFaceCount() * config.getMaxWait() * 3 / 2) {
                    byte[] dst = new byte[config.getFaceCount() * config.getMaxWait() * 3 / 2];
                    imageHolder.setImageData(dst);
                }
                CameraYuvUtil.compressNV21(
                        frameData.getImageData(),
                        frameData.getPreviewWidth(),
                        frameData.getPreviewHeight(),
                        imageHolder.getImageData(),
                        config.getFaceCount(),
                        config.getMaxWait(),
                        degree, true);

                // A 90 or 270 degree rotation swaps the output dimensions, so width and height
                // trade places.
                if (degree == 90 || degree == 270) {
                    imageHolder.setSize(config.getMaxWait(),config.getFaceCount());
                } else {
                    imageHolder.setSize(config.getFaceCount(), config.getMaxWait());
                }
                imageHolder.setRatio(1);
                FaceDetectAction currentAction = currentAction();
                DetectionRequest detectionRequest = new DetectionRequest(currentAction,frameData.getScale());
                voice.detect(imageHolder, detectionRequest);
                // The result is handled on this thread before resultData is posted, so actionIndex
                // is already updated when observers see the request.
                handleDetectionResult(detectionRequest);
                resultData.postValue(detectionRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached after a caught Exception too, so a failed frame does not block later frames.
            frameBusy = false;
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
}
