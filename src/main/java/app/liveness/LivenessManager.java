/*
 * Wraps one LiveDetector bound to the application context. init4 initialises the face SDK, start,
 * pause and release map to the detector's start, stop and release, and detect forwards each frame.
 */
package app.liveness;

import android.content.Context;

import com.weltarix.java.FaceInitializer;
import com.weltarix.processor.ImageHolder;

public class LivenessManager {
    public final LiveDetector detector;
    public final Context context;

    public LivenessManager(Context context) {
        // Keeps only the application context, so an Activity passed in is not held.
        this.context = context.getApplicationContext();
        this.detector = new LiveDetector();
    }

    public void init4() {
        FaceInitializer.get().init(context);
    }

    /**
     * 检测活体
     */
    public synchronized void detect(ImageHolder imageHolder, DetectionRequest request) {
        // The manager's lock makes frames from several threads run through process one at a time.
        detector.process(imageHolder, request);
    }

    public LiveLog getState() {
        return detector.getLog();
    }

    public boolean isSdkReady() {
        return FaceInitializer.get().isInitSuccess();
    }

    public void release() {
        detector.release();
    }

    public void setListener(LivenessListener listener) {
        detector.setListener(listener);
    }

    public void start() {
        detector.start();
    }

    public void pause() {
        detector.stop();
    }
}
