/*
 * Singleton that runs the live stream of an exam: it checks that no other live or audio recording
 * is active, asks for camera and microphone permission, shows a floating preview and drives an
 * ExamLiveStreamer. Each status the streamer reports is sent on as a JSON message to the listener
 * bound through bindLifecycle; status 12 starts a one-second timer and status 30 cleans up. The
 * timer adds up elapsedTime until maxLiveTime, then stops the live, and that elapsed time can
 * outlast a stop so isTimedLive() and isRunning() report an interrupted session. The manager is
 * also its own LifecycleOwner, CREATED at construction and marked DESTROYED once a stop leaves
 * elapsedTime at zero. LiveState keeps static flags that status handling and outside callers
 * share.
 */
package com.elnoren.mobile.exam.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.bean.LiveControlConfig;
import com.elnoren.mobile.exam.view.ExamLiveFloatView;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.record.manager.AudioRecordManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamLiveManager implements LifecycleOwner {
    /**
     * Set when a remote config turns the live off, so the next status 30 clears elapsedTime even
     * if LiveState would keep it.
     */
    private boolean stopRequested;

    public static final LiveState liveState = new LiveState();

    /**
     * Empty means no session; handleControlConfig ignores any config whose id does not match.
     */
    private String liveId = "";

    private ExamLiveFloatView floatView;
    private ExamLiveStreamer liveController;

    private LiveControlListener liveListener;
    private LiveMessageListener messageListener;
    private LifecycleOwner boundOwner;

    private boolean liveStarted = false;
    private DelayedTaskHolder liveSession;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Milliseconds added by LiveTimer in 1000 ms steps; it can survive a stop and feeds
     * isTimedLive().
     */
    private long elapsedTime = 0;

    private final LiveTimer timerTask = new LiveTimer();
    /**
     * Read from the params at session start and compared directly with elapsedTime.
     */
    private long maxLiveTime;

    private ExamLiveManager() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    public static ExamLiveManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder class: the instance is built on first getInstance() call, and class loading makes
     * that thread-safe.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ExamLiveManager INSTANCE = new ExamLiveManager();
    }

    /**
     * Clears the listener only when the destroyed source is the owner bound now, so an older owner
     * ending does not drop a newer binding.
     */
    private final GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                if (source == boundOwner) {
                    boundOwner = null;
                    messageListener = null;
                }
            }
        }
    };

    public void bindLifecycle(LifecycleOwner owner, LiveMessageListener onExamLiveMessageListener) {
        // Null or destroyed owners are ignored; otherwise the new owner and listener replace the
        // current ones.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        owner.getLifecycle().addObserver(lifecycleObserver);
        boundOwner = owner;
        messageListener = onExamLiveMessageListener;
    }

    public void setLiveListener(LiveControlListener onExamLiveListener) {
        this.liveListener = onExamLiveListener;
    }

    public void handleControlConfig(Activity activity, LiveControlConfig config) {
        if (config == null) {
            return;
        }

        String remoteId = config.getLiveId();

        boolean switchCamera = config.isSwitchCamera();
        int enable = config.getEnable();

        // A config for another or no live only logs a message; no camera switch and no stop
        // happen.
        if (TextUtils.isEmpty(liveId) || !liveId.equals(remoteId)) {
            //   提示不在同一场考试直播中
            if (activity != null) {
                LogFacade.createWriter().write(activity.getResources().getString(R.string.exam_same_live));
            }
            return;
        }

        if (switchCamera) {
            switchCamera();
        }

        // enable 0 is the remote stop command.
        if (enable == 0) {
            stopRequested = true;
            stopLive();
        }
    }

    public void switchCamera() {
        if (hasController()) {
            liveController.switchCamera();
        }
    }

    public void startLive() {
        if (hasController()) {
            liveController.pausePreview();
        }
    }

    public void stopRecording() {
        if (hasController()) {
            liveController.stopStreaming();
        }
    }

    private void stopLive() {
        stopRecording();
        finishLive();
    }

    private boolean hasController() {
        return liveController != null;
    }

    public void finishLive() {
        if (hasController()) {
            liveController.releaseStreamer();
        }
        LiveStatusStore.setStatusValue(false);
    }

    public void pauseLive() {
        if (hasController()) {
            liveController.resumePreview();
        }
    }

    public void beginLive(Activity activity, LiveParams param) {
        checkAndStart(activity, param);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    private void checkAndStart(Activity activity, LiveParams param) {
        // An ongoing live or an audio recording in state 1 blocks the start: a toast, status 21,
        // and liveId stays unchanged.
        if (LiveStatusStore.getStatusValue()) {
            CxToast.makeText(activity, R.string.vl_is_living).show();
            sendControlMessage(param.getLiveId(), 21);
            return;
        } else if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
            CxToast.makeText(activity, R.string.vl_is_recording).show();
            sendControlMessage(param.getLiveId(), 21);
            return;
        }

        // Set before asking for permissions so the denial statuses carry this id.
        liveId = param.getLiveId();
        requestPermissions(activity, param);
    }

    public boolean isTimedLive() {
        // True for a session that stopped with time left, e.g. max 60000, elapsed 15000, not
        // started gives true.
        return !liveStarted && elapsedTime > 0 && elapsedTime < maxLiveTime;
    }

    private void requestPermissions(Activity activity, LiveParams param) {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };

        // requestEach yields one result per permission; the list gathers both before deciding.
        List<PermissionResult> permissionResults = new ArrayList<>(2);

        new PermissionRequester((BaseActivity) activity)
                .requestEach(permissions)
                .subscribe(permissionResult -> onPermissionResult(permissionResults, activity, param, permissionResult));
    }

    private void onPermissionResult(List<PermissionResult> permissionResults, Activity activity, LiveParams param, PermissionResult result) throws Exception {
        permissionResults.add(result);
        // Both granted starts the live; if only one is granted and its name matches, the status is
        // 2201 (camera denied) or 2202 (audio denied); both denied sends 22.
        if (permissionResults.size() == 2) {
            if (permissionResults.get(0).granted && permissionResults.get(1).granted) {
                //启动流程流程
                if (liveListener != null) {
                    liveListener.onLiveStart();
                }
                startLiveSession(activity, param);
            } else {
                int status = 22;
                if (permissionResults.get(0).granted || permissionResults.get(1).granted) {
                    if (!permissionResults.get(0).granted) {
                        if (Manifest.permission.CAMERA.equals(permissionResults.get(0).name)) {
                            status = 2201;
                            CxToast.makeText(activity, R.string.public_permission_camera).show();
                        }
                    } else {
                        if (!permissionResults.get(1).granted) {
                            if (Manifest.permission.RECORD_AUDIO.equals(permissionResults.get(1).name)) {
                                status = 2202;
                                CxToast.makeText(activity, R.string.public_permission_record_audio).show();
                            }
                        }
                    }
                }
                sendControlMessage(liveId, status);
            }
            permissionResults.clear();
        }
    }

    /**
     * The float view is reused if present, but a new streamer is made each time, its status
     * callback going to onLiveStatus.
     */
    private void startLiveSession(Activity activity, LiveParams param) {
        maxLiveTime = param.getLiveMaxTime();
        if (floatView == null) {
            floatView = new ExamLiveFloatView(activity);
        }
        floatView.show();

        liveController = new ExamLiveStreamer();
        liveController.setListener(this::onLiveStatus);
        liveController.initStreamer(activity);
        liveController.setPreviewView(floatView.getPreviewTexture());
        liveController.startLive(param);
        LiveStatusStore.setStatusValue(true);
    }

    private void onLiveStatus(int status) {
        // Every status goes to the message listener before it is acted on.
        sendControlMessage(liveId, status);

        // 12 starts the timer and marks the exam live in LiveState.
        if (status == 12) {
            liveStarted = true;
            liveSession = new DelayedTaskHolder();
            liveSession.setTask(timerTask);
            liveSession.schedule();
            liveState.enterExLive();
        } else if (status == 30) {
            liveId = "";
            liveStarted = false;
            if (liveSession != null) {
                liveSession.cancel();
            }
            liveSession = null;

            // elapsedTime is kept only when LiveState is both exLive and open; a requested stop
            // then clears it anyway.
            if (!liveState.isExLive() || !liveState.isOpen()) {
                elapsedTime = 0;
            }

            if (stopRequested) {
                elapsedTime = 0;
                stopRequested = false;
            }

            if (floatView != null) {
                floatView.hide();
                floatView = null;
            }
            liveController = null;

            // Only a stop that leaves no elapsed time ends this manager's lifecycle.
            if (elapsedTime == 0) {
                lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
            }

            liveState.exitExLive();

            if (liveListener != null) {
                liveListener.onLiveStop();
            }
        } else if (status == 23) {
            stopLive();
        }
    }

    /**
     * Sent as type CLIENT_EXAM_LIVE_CONTROL with a body like {"liveId":"<id>","liveStatus":12};
     * dropped when no listener is bound.
     */
    private void sendControlMessage(String liveId, int status) {
        if (messageListener != null) {
            JSONObject control = new JSONObject();
            try {
                control.put("liveId", liveId);
                control.put("liveStatus", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            messageListener.onMessage("CLIENT_EXAM_LIVE_CONTROL", control.toString());
        }
    }

    public void setFloatVisibility(int visibility) {
        if (floatView != null) {
            floatView.setVisibility(visibility);
        }
    }

    public boolean isRunning() {
        return liveStarted || isTimedLive();
    }

    public interface LiveControlListener {
        void onLiveStart();

        void onLiveStop();
    }

    public interface LiveMessageListener {
        void onMessage(String type, String message);
    }

    /**
     * Runs once per scheduling; with max 3000 it runs at 1000, 2000 and 3000 ms, and the last run
     * calls stopLive() instead of scheduling again.
     */
    private class LiveTimer implements Runnable {
        @Override
        public void run() {
            //每隔一秒记录时常
            elapsedTime += 1000;
            //如果达到最大录制时长
            if (elapsedTime >= maxLiveTime) {
                //停止直播
                stopLive();
            } else {
                //继续延迟
                if (liveSession != null) {
                    liveSession.schedule();
                }
            }
        }
    }

    /**
     * The flags are static AtomicBooleans, so all code sees one shared state; entering and leaving
     * exam live both reset open to false.
     */
    public static final class LiveState {
        private static final AtomicBoolean exLiveFlag = new AtomicBoolean();
        private static final AtomicBoolean openFlag = new AtomicBoolean();

        private LiveState() {
        }

        private void enterExLive() {
            setExLive(true);
            setOpen(false);
        }

        private void exitExLive() {
            setExLive(false);
            setOpen(false);
        }

        private void setExLive(boolean isExLive) {
            exLiveFlag.set(isExLive);
        }

        /**
         * Set from outside; it decides at status 30 whether the elapsed time is kept.
         */
        public void setOpen(boolean isOpen) {
            openFlag.set(isOpen);
        }

        public boolean isExLive() {
            return exLiveFlag.get();
        }

        public boolean isOpen() {
            return openFlag.get();
        }
    }
}
