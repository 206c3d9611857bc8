/*
 * Base for face-liveness presenters: holds the configuration, camera view and preview area, and
 * exposes message, action index, log and result streams to the UI as read-only LiveData.
 * resetActions picks a random sequence of actions from the configuration, and currentAction walks
 * through it using the atomic actionIndex. running and currentStep are volatile so detection
 * threads and the UI see each other's writes, and subclasses implement the start, face check, stop
 * and failure steps.
 */
package app.facedetect;

import android.content.Context;
import android.graphics.RectF;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.liveness.DetectionRequest;
import app.liveness.LivenessChecker;
import app.liveness.LivenessConfig;
import app.liveness.LivenessManager;

import com.elnoren.facedetection.FaceLog;
import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.widget.CameraView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FaceDetectPresenter {

    public static final FaceLog faceLog = new FaceLog();
    public Context context;
    public LivenessConfig config;
    public LivenessChecker state;
    public LivenessManager voice;
    public volatile int currentStep;
    public volatile boolean running;
    public CameraView cameraView;
    public RectF previewRect;
    public MutableLiveData<String> messageData = new MutableLiveData<>();
    public MutableLiveData<Integer> actionIndexData = new MutableLiveData<>();
    public MutableLiveData<FaceLog> logData = new MutableLiveData<>();
    public MutableLiveData<DetectionRequest> resultData = new MutableLiveData<>();
    public List<FaceDetectAction> actions = new ArrayList<>();
    public AtomicInteger actionIndex = new AtomicInteger(0);

    public FaceDetectPresenter(Context context, LivenessConfig config) {
        this.context = context;
        this.config = config;
        state = new LivenessChecker();
        voice = new LivenessManager(this.context);
    }

    /**
     * Returns null once the index reaches the list size, for example at index 2 with two chosen
     * actions, or when no actions have been chosen.
     */
    public FaceDetectAction currentAction() {
        int index = actionIndex.get();
        if (index < actions.size()) {
            return actions.get(index);
        }
        return null;
    }

    public LiveData<FaceLog> getLogData() {
        return logData;
    }

    public LiveData<DetectionRequest> getResultData() {
        return resultData;
    }

    public LiveData<Integer> getActionIndexData() {
        return actionIndexData;
    }

    public LiveData<String> getMessageData() {
        return messageData;
    }

    public void setCurrentStep(int step) {
        this.currentStep = step;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * With noAction false, shuffles the configured actions, keeps the first getMode() of them and
     * restarts at index 0; for example, four actions with mode 2 give two random ones. getMode()
     * must not exceed the action count, or subList throws. With noAction true, the chosen list and
     * the index stay as they are. Either way the step resets to 0 and the index is posted with
     * postValue, so this can be called off the main thread.
     */
    public void resetActions(boolean noAction) {
        if (!noAction) {
            FaceDetectAction[] actionArray = config.getActions();
            List<FaceDetectAction> actionList = Arrays.asList(actionArray);
            Collections.shuffle(actionList);
            actions = actionList.subList(0, config.getMode());
            actionIndex.set(0);
        }
        currentStep = 0;
        int index = actionIndex.get();
        actionIndexData.postValue(index);
    }

    public void attachCamera(CameraView cameraView, RectF previewRect) {
        this.cameraView = cameraView;
        this.previewRect = previewRect;
    }

    public void stopVoice() {
        voice.init4();
    }

    public abstract void startDetection();

    public abstract void onFaceCheck(boolean hasFace);

    public abstract void stopDetection();

    public abstract void onDetectionFailed();
}
