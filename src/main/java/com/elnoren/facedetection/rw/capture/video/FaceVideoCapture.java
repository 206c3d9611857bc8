/*
 * Records a camera video while a background loop grabs preview frames, runs liveness detection on
 * each one and turns the results into hint messages and an action count. Capture is started on a
 * new thread from camera callbacks or onFaceCheck. doStartCapture starts the recorder, hands the
 * frame loop to the executor and starts the liveness manager, all under the object lock it shares
 * with onDetectionFailed, which undoes those steps. LivenessListener callbacks set actionState,
 * which handleDetectResult reads to decide whether an action was completed. Once the count reaches
 * config.getMode(), it stops recording, trims the video to its last three seconds and posts a log
 * with the path and the live flag.
 */
package com.elnoren.facedetection.rw.capture.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.facedetection.FaceLog;
import com.elnoren.facedetection.R;
import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.rw.util.CameraYuvUtil;
import com.elnoren.facedetection.rw.util.ImageTransformUtil;
import com.elnoren.facedetection.widget.CameraView;
import com.weltarix.processor.ImageHolder;

import java.io.File;
import java.nio.ByteBuffer;

import app.face.FaceDetectionMessages;
import app.face2.VideoFileUtil;
import app.facedetect.FaceDetectPresenter;
import app.facedetect.FaceResultChecker;
import app.liveness.DetectionRequest;
import app.liveness.LivenessConfig;
import app.liveness.LivenessListener;
import app.liveness.LivenessManager;
import app.util4.CommonUtils2;

public class FaceVideoCapture extends FaceDetectPresenter implements LivenessListener {

    public static final String TAG = "d";

    /**
     * Runs the one-second actionState resets. onResult and onLiveChanged clear everything queued
     * on this handler before scheduling, so only the latest reset is ever pending.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());


    public VideoRecorder recorder;
    /**
     * Volatile because onFaceCheck reads it without the lock on the caller's thread;
     * doStartCapture checks it again inside the lock.
     */
    public volatile boolean recording;
    /**
     * Set when the required action count is reached so the frame loop exits after the current
     * frame; doStartCapture clears it for the next capture.
     */
    public volatile boolean finished;
    /**
     * 0 means idle, 1 is set by onResult(1) and 0x10 by onLiveChanged(true); isLiveState also
     * accepts 0x11, and isCollecting accepts all three.
     */
    public volatile int actionState;

    /**
     * doStartCapture replaces this when it is shut down, because a shut-down ExecutorService
     * rejects new tasks.
     */
    public TaskExecutor executor = new TaskExecutor();


    /**
     * A closed camera stops the capture; an opened camera or a ready preview starts it, but only
     * while running is false and the view is previewing, always passing false for lightTooDark.
     */
    public CameraView.CameraViewListener cameraListener = new CameraView.CameraViewListener() {
        @Override
        public void onCameraClosed(CameraView cameraView) {
            onDetectionFailed();
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            if (!isClosedForView(FaceVideoCapture.this)) {
                if (cameraView.isPreviewing()) {
                    onFaceCheck(false);
                }
            }
        }


        @Override
        public void onPreviewReady(CameraView cameraView) {
            if (!isClosed(FaceVideoCapture.this)) {
                if (cameraView.isPreviewing()) {
                    onFaceCheck(false);
                }
            }
        }
    };

    public FaceVideoCapture(Context context, LivenessConfig config) {
        super(context, config);
        // Registers this object with the liveness manager so that onResult and onLiveChanged
        // receive its callbacks.
        voice.setListener(this);
    }


    @Override
    public void startDetection() {

    }

    /**
     * Releases the liveness manager and shuts down the executor, which interrupts the frame loop;
     * the recorder is stopped only through onDetectionFailed.
     */
    @Override
    public void stopDetection() {
        if (voice != null) {
            voice.release();
        }
        if (executor != null) {
            executor.release();
        }
    }


    @Override
    public void attachCamera(CameraView cameraView, RectF rect) {
        // Must run before onFaceCheck, because doStartCapture calls recorder.startRecording and
        // the recorder is only created here.
        super.attachCamera(cameraView, rect);

        this.cameraView.addCallback(cameraListener);
        recorder = new VideoRecorder(this.cameraView);
    }

    /**
     * Static accessors used from the anonymous Runnable and listener; isClosed, isClosedForView
     * and isClosedForDetect all return running, and both config getters return the same config.
     */
    private static LivenessManager getDetector(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.voice;
    }

    private static CameraView getCameraView(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.cameraView;
    }

    private static LivenessConfig getConfig(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.config;
    }

    private static LivenessConfig getConfigForHeight(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.config;
    }

    private static LivenessManager getDetectorForResult(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.voice;
    }

    private static MutableLiveData getResultLiveData(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.resultData;
    }

    private static boolean isClosedForDetect(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.running;
    }

    private static boolean isFinished(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.finished;
    }

    private static void dispatchResult(FaceVideoCapture faceVideoCapture, DetectionRequest detectionRequest) {
        faceVideoCapture.handleDetectResult(detectionRequest);
    }

    private static boolean isClosed(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.running;
    }

    private static boolean isClosedForView(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.running;
    }

    private static CameraView getCameraViewForTexture(FaceVideoCapture faceVideoCapture) {
        return faceVideoCapture.cameraView;
    }

    @Override
    public void onFaceCheck(boolean lightTooDark) {
        // This unlocked check only avoids starting needless threads; the check that decides is the
        // one inside doStartCapture's synchronized block.
        if (!recording) {
            new Thread(() -> doStartCapture(lightTooDark)).start();
        }
    }


    /**
     * Loops until running becomes true, finished is set or the thread is interrupted. Each frame is
     * scaled, converted to NV21, detected, checked and posted. The bitmaps are recycled as soon as
     * they are used, and again in finally if an exception skipped that.
     */
    public Runnable detectRunnable = new Runnable() {

        @Override
        public void run() {
            Bitmap bitmap = null;
            Bitmap reduceBitmap = null;
            while (!isClosedForDetect(FaceVideoCapture.this) && !isFinished(FaceVideoCapture.this)
                    && !Thread.currentThread().isInterrupted()) {
                if (getDetector(FaceVideoCapture.this).isSdkReady()) {
                    if (getCameraView(FaceVideoCapture.this) != null) {
                        try {
                            bitmap = getCameraViewForTexture(FaceVideoCapture.this).getTextureView().getBitmap();
                            if (bitmap != null) {
                                // A frame wider than tall uses config.getFaceCount() / width,
                                // otherwise config.getMaxWait() / width; with width 1280 and a
                                // value of 320, rate is 0.25, the frame shrinks to 320 wide and
                                // the request receives 1 / rate = 4.
                                float rate;
                                if (bitmap.getWidth() > bitmap.getHeight()) {
                                    rate = 1.0f * getConfig(FaceVideoCapture.this).getFaceCount() / bitmap.getWidth();
                                } else {
                                    rate = 1.0f * getConfigForHeight(FaceVideoCapture.this).getMaxWait() / bitmap.getWidth();
                                }
                                reduceBitmap = ImageTransformUtil.scaleBitmap(bitmap, rate);
                                // The full frame is recycled right after scaling and set to null,
                                // so the finally block knows nothing is left to free.
                                bitmap.recycle();
                                bitmap = null;
                                ImageHolder imageHolder = toImageHolder(reduceBitmap);
                                reduceBitmap.recycle();
                                reduceBitmap = null;
                                FaceDetectAction action = currentAction();
                                DetectionRequest detectionRequest = new DetectionRequest(action, 1 / rate);
                                // The same request object goes to detect, then to
                                // handleDetectResult, then to resultData; postValue is used
                                // because this runs on the executor thread, not the main thread.
                                getDetectorForResult(FaceVideoCapture.this).detect(imageHolder, detectionRequest);
                                dispatchResult(FaceVideoCapture.this, detectionRequest);
                                getResultLiveData(FaceVideoCapture.this).postValue(detectionRequest);
                            }
                        } catch (Exception e) {
                            // A failure on one frame is printed and the loop goes on to the next
                            // frame.
                            e.printStackTrace();
                        } finally {
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                            if (reduceBitmap != null) {
                                reduceBitmap.recycle();
                                reduceBitmap = null;
                            }
                        }
                    }
                }
            }

            if (bitmap != null) {
                bitmap.recycle();
            }

            if (reduceBitmap != null) {
                reduceBitmap.recycle();
            }
        }
    };


    /**
     * Copies the pixels assuming 4 bytes per pixel, then converts them to NV21, which is
     * width*height luma bytes plus half that again for chroma; for 320x240 that is 307200 bytes in
     * and 115200 out.
     */
    public static ImageHolder toImageHolder(Bitmap bitmap1) {
        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();
        byte[] argb = new byte[width * height * 4];
        ByteBuffer buffer = ByteBuffer.wrap(argb);
        bitmap1.copyPixelsToBuffer(buffer);
        byte[] outputYuv = new byte[width * height * 3 / 2];
        CameraYuvUtil.argbToNV21(argb, width, height, outputYuv);
        return new ImageHolder(outputYuv, width, height, 0);
    }


    private void resetStateAfterCapture() {
        actionState = 0;
    }


    private void resetStateAfterDelay() {
        actionState = 0;
    }

    /**
     * Called on the frame loop thread once per frame after detection, so its LiveData updates use
     * postValue.
     */
    public final void handleDetectResult(DetectionRequest request) {
        int check = FaceResultChecker.check(request, previewRect);
        //1000 表示检测通过
        if (check != 1000) {
            String error = FaceDetectionMessages.getHintMessage(check);
            if (CommonUtils2.isNotBlank(error)) {
                messageData.postValue(error);
            }
            return;
        }

        // A positive frame index with an action posts that action's description string. Otherwise
        // it posts a too-close hint, only when not collecting, or a face-the-screen hint.
        if (request.getFrameIndex() > 0 && request.getAction() != null) {
            messageData.postValue(context.getString(request.getAction().getDesc()));
        } else {
            if (!isCollecting() && FaceResultChecker.isTooClose(request, previewRect)) {
                messageData.postValue("请离屏幕远一点");
            } else {
                messageData.postValue("请保持正对屏幕");
            }
        }

        //检测一个完整的动作结束
        if (isCollecting() && !running) {
            boolean isLive = isLiveState();
            actionIndex.getAndIncrement();
            int count = actionIndex.get();
            actionIndexData.postValue(count);

            // For example, with mode 3 the third counted frame finishes. finished is set first so
            // the loop stops after this frame, and onDetectionFailed stops the recorder so the
            // file is complete before trimming reads it.
            if (count >= config.getMode()) {
                messageData.postValue(context.getString(R.string.face_collecting));
                finished = true;
                this.onDetectionFailed();
                String videoPath = getTrimmedVideoPath();
                FaceLog faceLog = this.faceLog.renew();
                faceLog.setPath(videoPath);
                faceLog.setLive(isLive);
                logData.postValue(faceLog);
            }
        }
    }


    /**
     * 视频剪切
     *
     * @return 剪切之后的视频路径，未剪切时为原视频路径
     */
    public final String getTrimmedVideoPath() {
        // With a duration of 8000 ms, the span from 5000 to 8000 is cut into a new timestamp-named
        // mp4 in the same folder. At 3000 ms or less, or if cutting throws, the original path is
        // returned.
        File originVideo = new File(recorder.getOutputPath());
        File cutVideo = new File(originVideo.getParentFile(), System.currentTimeMillis() + ".mp4");
        //只保留最后3秒钟
        int trimTime = 3 * 1000;
        //这是源视频的时长
        long totalDuration = VideoFileUtil.getDuration(originVideo.getAbsolutePath());
        if (totalDuration > trimTime) {
            try {
                VideoFileUtil.cutVideo(originVideo.getAbsolutePath(), cutVideo.getAbsolutePath(), totalDuration - trimTime, totalDuration);
                return cutVideo.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originVideo.getAbsolutePath();
    }


    public final boolean isCollecting() {
        return isLiveState() || actionState == 1;
    }

    public final boolean isLiveState() {
        return actionState == 0X10 || actionState == 0X11;
    }

    public LiveData<Boolean> stopAsync() {
        // Runs onDetectionFailed on a new thread and posts true once it returns; because that
        // method is synchronized, it first waits for any doStartCapture in progress.
        MutableLiveData liveData = new MutableLiveData();
        new Thread(new Runnable() {
            @Override
            public void run() {

                FaceVideoCapture.this.onDetectionFailed();
                liveData.postValue(true);
            }
        }).start();
        return liveData;
    }


    @Override
    public void onResult(int i) {
        // Any pending reset is removed and a new one is scheduled, so state 1 lasts one second
        // after the latest callback; any other value resets to 0 at once.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(this::resetStateAfterDelay, 1000);
        if (i == 1) {
            actionState = 1;
        } else {
            actionState = 0;
        }
    }

    @Override
    public void onLiveChanged(boolean b) {
        // Same timing as onResult: 0x10 holds for one second after the latest true callback, and
        // false clears it immediately.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(this::resetStateAfterCapture, 1000);
        if (b) {
            actionState = 0X10;
        } else {
            actionState = 0;
        }
    }

    private void doStartCapture(boolean lightIsDark) {
        // Shares the monitor with the synchronized onDetectionFailed, so a start and a stop never
        // interleave; recording is checked again here because several threads may have passed the
        // check in onFaceCheck.
        synchronized (this) {
            if (!recording) {
                resetActions(lightIsDark);
                // The recorder is started before the frame loop and the liveness manager;
                // startRecording catches its own exceptions, so the steps after it run either way.
                recorder.startRecording();
                if (!executor.isExecutorRunning()) {
                    executor = new TaskExecutor();
                }
                executor.execute(detectRunnable);
                recording = true;
                finished = false;
                actionState = 0;
                voice.start();
            }
        }
    }

    /**
     * Safe to call repeatedly; it does nothing unless recording. shutdownNow interrupts the loop
     * thread, and the loop exits on that interrupt as well as on running or finished.
     */
    @Override
    public synchronized void onDetectionFailed() {
        if (recording) {
            voice.pause();
            // Interruption is only checked at the top of the loop, so a frame already being
            // processed can still finish after this returns.
            executor.shutdownExecutor();
            recorder.stopRecording();
            recording = false;
            actionState = 0;
        }
    }
}
