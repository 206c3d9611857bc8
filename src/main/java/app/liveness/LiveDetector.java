/*
 * Runs a two-stage liveness check over camera frames. process detects faces on the caller's
 * thread, fills the request, and posts a silent check of the first face onto a private
 * HandlerThread. The silent check either reports live, or, after a non-live verdict or too many
 * undecided frames, starts a native action check. Later frames then run the dynamic detector and
 * report its result to the listener. Both threads share volatile flags, and start must run before
 * any frame is accepted.
 */
package app.liveness;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.rw.util.ImageTransformUtil;
import com.weltarix.algorithm.RecoLiveProcessor;
import com.weltarix.facesdk.live.bean.LiveResult;
import com.weltarix.java.CoordnationJniInf;
import com.weltarix.java.FastDetectJniInf;
import com.weltarix.facesdk.model.RecoImage;
import com.weltarix.java.model.RwFaceRect;
import com.weltarix.processor.ImageHolder;

import java.util.List;

public class LiveDetector {
    public static final float THRESHOLD_NORMAL = 0.65F;
    public static final float THRESHOLD_LOW = 0.35F;
    //静默活体状态变量
    public int silentCount = 0;
    //动作活体状态变量
    public volatile int detectStatus = 0;
    /**
     * True only while the worker evaluates a silent check; frames arriving meanwhile post nothing.
     */
    public volatile boolean processing;
    /**
     * Becomes 1 when the silent stage rejects the face or gives up, after which no silent check is
     * posted or run until start resets it to 0.
     */
    public volatile int silentFinished = 0;
    public final LiveLog liveLog;
    public LivenessListener listener;
    public final HandlerThread thread;
    public final Handler handler;
    public boolean running;

    /**
     * The worker thread starts here and is never recreated, so a detector cannot be reused after
     * release quits it.
     */
    public LiveDetector() {
        this.liveLog = new LiveLog();
        this.thread = new HandlerThread("thread_silent");
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Runs on the worker thread and checks the flags again, because stop or an earlier check may
     * have changed them after posting. Exceptions are printed and swallowed, and processing is
     * cleared in every case.
     */
    private void runSilentCheck(ImageHolder imageHolder, RwFaceRect faceRect, FaceDetectAction action) {
        if (!running) return;
        if (processing) {
            return;
        }
        if (silentFinished > 0) {
            return;
        }
        try {
            processing = true;
            if (silentFinished == 0) {
                evaluateSilent(imageHolder, faceRect, action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        processing = false;
    }

    /**
     * Sends the face box as left, top, width, height. For example, the rect (100,80)-(300,330) is
     * sent as 100, 80, 200, 250.
     */
    public final int runDynamicDetect(RecoImage image, RwFaceRect faceRect) {
        int width = faceRect.right - faceRect.left;
        int height = faceRect.bottom - faceRect.top;
        CoordnationJniInf jniInf = CoordnationJniInf.getInstance();
        return jniInf.rwNDynamicLiveDetectorDynamic(image.imagedata, image.width, image.height, image.width,
                faceRect.left, faceRect.top, width, height);
    }

    public final List<RwFaceRect> detectFaces(RecoImage image) {
        FastDetectJniInf jniInf = FastDetectJniInf.getInstance();
        return jniInf.DetectFaceFast(image, 0);
    }

    public void process(ImageHolder imageHolder, DetectionRequest request) {
        if (!running) return;
        RecoImage image = RecoImage.convertToRecoImage(imageHolder);
        List<RwFaceRect> list = detectFaces(image);
        // A null list counts as 0 faces.
        request.setState(list == null ? 0 : list.size());
        request.setRects(ImageTransformUtil.toRectFs(list, request.getThreshold()));
        if (list != null && !list.isEmpty()) {
            //人脸信息
            RwFaceRect faceRect = list.get(0);
            //执行静默活体检测
            postSilentCheck(imageHolder, faceRect, request.getAction());
            request.setFrameIndex(detectStatus);
            //执行动作
            if (detectStatus > 0) {
                // Runs on every face frame once detectStatus is 1 or 2, not only on the first
                // frame after the action starts.
                int result = runDynamicDetect(image, faceRect);
                //通知动作检测完成
                detectStatus = 2;
                request.setFrameIndex(detectStatus);
                // Any result other than 3 restarts the native action with timeout 20 and sets
                // detectStatus back to 1, so the request keeps frameIndex 2 for this frame only.
                if (result != 3) {
                    startAction(request.getAction(), 20);
                }
                Log.d("zzzz::", "眨眼结果:" + result);
                liveLog.actionStartState = 2;
                // Maps the native result 0 to 1, 1 to 0 and anything else to 2; notifyResult
                // reports 1 only for 0.
                liveLog.actionLiveState = result == 0 ? 1 : result == 1 ? 0 : 2;
                notifyResult(result);
            }
        } else {
            // With no face, the tracker is still fed an empty rectangle, using the lower threshold
            // once an action has started.
            float threshold = detectStatus > 0 ? THRESHOLD_LOW : THRESHOLD_NORMAL;
            RecoLiveProcessor.getInstance().predictTrack(imageHolder, new Rect(), threshold);
        }
    }

    /**
     * Applies the same flag checks before posting so frames do not queue checks that would return
     * at once; each post captures this frame's holder and face.
     */
    public void postSilentCheck(ImageHolder holder, RwFaceRect faceRect, FaceDetectAction action) {
        if (!running) return;
        if (processing) return;
        if (silentFinished > 0) return;
        handler.post(() -> runSilentCheck(holder, faceRect, action));
    }

    public final LiveResult predictLive(ImageHolder imageHolder, RwFaceRect faceRect, float threshold) {
        Rect rect = new Rect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
        return RecoLiveProcessor.getInstance().predictTrack(imageHolder, rect, threshold);
    }

    /**
     * Returns a copy, so callers get a snapshot that later frames do not change.
     */
    public LiveLog getLog() {
        return liveLog.copy();
    }

    public final void notifyResult(int result) {
        if (null != listener) {
            listener.onResult(result == 0 ? 1 : 0);
        }
    }

    public final void notifyLive(boolean actionFinished) {
        if (null != listener) {
            listener.onLiveChanged(actionFinished);
        }
    }

    /**
     * Drops pending checks and quits the worker thread.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quit();
        }
    }

    public void setListener(LivenessListener listener) {
        this.listener = listener;
    }

    public final void evaluateSilent(ImageHolder imageHolder, RwFaceRect faceRect, FaceDetectAction action) {
        LiveResult result = predictLive(imageHolder, faceRect, THRESHOLD_NORMAL);
        Log.d("zzzz::", "result:" + result.result + " person " + result.person + " phone " + result.phone + " err " + result.err + " gray " + result.picture_gray);
        int silentLiveState = -1;
        switch (result.result) {
            case -1://检测中
                Log.d("zzzz::", "静默中间状态:" + silentCount);
                // The counter is compared before it is incremented. Counts 0 to 20 pass, so the
                // 22nd consecutive undecided result (21 > 20) ends the silent stage.
                if (silentCount++ > 20) {//中间状态超过20次再启动动作活体
                    silentCount = 0;
                    silentFinished = 1;
                    Log.d("zzzz:", "启动静默活体2");
                }
                break;
            case 1: //活体通过
                Log.d("zzzz::", "静默活体");
                silentCount = 0;
                silentLiveState = 1;
                break;
            default: //非活体
                Log.d("zzzz::", "静默非活体，得分：" + result.person);
                silentCount = 0;
                silentFinished = 1;
                silentLiveState = 0;
                // After a non-live verdict, the tracker is fed five frames with an empty
                // rectangle.
                for (int i = 0; i < 5; i++) {
                    RecoLiveProcessor.getInstance().predictTrack(imageHolder, new Rect(), THRESHOLD_NORMAL);
                }
                break;
        }
        liveLog.silentLiveState = silentLiveState;
        liveLog.silentPerson = result.person;
        // An undecided result that has not reached the limit notifies nothing and starts no
        // action.
        if (silentLiveState == 1) {
            notifyLive(true);
        } else if (silentLiveState == 0 || silentFinished == 1) {
            notifyLive(false);
            // Takes the same lock as startAction and stopAction, and reads running inside it
            // before starting the action from the worker.
            synchronized (this) {
                if (running) {
                    startAction(action, 20);
                }
            }
        }
    }

    /**
     * Clears queued checks and resets the stage flags and the log, so a new session begins with
     * the silent stage.
     */
    public void start() {
        handler.removeCallbacksAndMessages(null);
        this.detectStatus = 0;
        this.silentFinished = 0;
        this.running = true;
        this.processing = false;
        this.liveLog.reset();
    }

    /**
     * Starts the native check with the action's code, then marks stage 1 in both detectStatus and
     * the log. The action must be non-null.
     */
    public final synchronized void startAction(FaceDetectAction action, int timeout) {
        CoordnationJniInf.getInstance().startLiveDetect(action.getAction(), timeout);
        this.detectStatus = 1;
        this.liveLog.actionStartState = 1;
    }

    /**
     * running is cleared before the native action stops, so process and the worker refuse new work
     * first.
     */
    public void stop() {
        this.running = false;
        handler.removeCallbacksAndMessages(null);
        stopAction();
    }

    public final synchronized void stopAction() {
        CoordnationJniInf.getInstance().stopLiveDetect();
        this.detectStatus = 0;
        this.liveLog.actionStartState = 0;
    }
}
