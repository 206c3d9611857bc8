package com.elnoren.mobile.exam.collect;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.exam.face.ExamFaceImageCapture;
import com.elnoren.mobile.exam.face.ExamFaceResult;
import com.elnoren.mobile.exam.face.window.ExamFaceWindow;
import com.elnoren.mobile.exam.upload.ExamUploadManager;
import com.elnoren.mobile.webapp.WebPageStack;
import com.elnoren.mobile.webapp.bean.CollectData;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.loader.Result;

import app.util4.CommonUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Runs the face collection of an exam page (source 1, the web page's CLIENT_FACE_COLLECTION command) or of a course
 * video (source 2, the video's capture config): the floating camera window, the timed face and back shots of
 * ExamFaceImageCapture, their upload through ExamUploadManager and the report to the web page that asked for it.
 * It also keeps the state of the course player's timed face page (Face Web).
 */
public class FaceCollectManager implements ExamFaceImageCapture.CaptureCallback, DefaultLifecycleObserver {
    public static final String EVENT_NAME = "CLIENT_FACE_COLLECTION";
    /** Request code of the course player's face page; its result re-enables the timed face page. */
    public static final int REQUEST_FACE_COLLECT = 35191;
    /** A pause or a finished face page within this time holds the next timed face page back. */
    public static final long FACE_WEB_MIN_GAP = 60 * 1000;
    public static final int CAPTURE_TYPE_FACE = 1;
    public static final int CAPTURE_TYPE_BACK = 2;

    private static FaceCollectManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<AppCompatActivity> activityRef;
    private ExamFaceWindow faceWindow;
    private int source;
    private String webPageId;
    private String uniqueId;
    private String uploadConfig;
    private String uploadParams;
    private String funconfig;
    private boolean playAgainCapture;
    private boolean endCapture;
    private boolean collecting;
    private boolean windowHeld;
    private boolean faceWebEnabled = true;
    private long lastCheckTime;

    public static FaceCollectManager getInstance() {
        if (instance == null) {
            instance = new FaceCollectManager();
        }
        return instance;
    }

    /**
     * @param source     1 the web page's command, 2 a course video's capture config
     * @param webPageId  page that gets the results
     * @param showWindow 1 shows the floating camera window, 0 adds it hidden
     * @param message    json: action (start/stop/capture), uniqueId, uploadConfig, uploadParams, funconfig,
     *                   internalTime (ms, the period key and unit of the same video's faceRecConfig that the
     *                   course player hands to CollectTimer) or randomMin/randomMax (minutes) with delay (ms), playAgainCapture,
     *                   endCapture
     */
    public void handleCollectCommand(int source, String webPageId, int showWindow, AppCompatActivity activity, String message) {
        if (activity == null || activity.isFinishing() || CommonUtils2.isBlank(message)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            String action = json.optString("action", "start");
            if ("stop".equals(action)) {
                stopCollect();
                return;
            }
            this.source = source;
            this.webPageId = webPageId;
            attach(activity, showWindow == 1);
            if ("capture".equals(action)) {
                startCollect();
                return;
            }
            stopCollect();
            uniqueId = json.optString("uniqueId");
            if (CommonUtils2.isBlank(uniqueId)) {
                uniqueId = UUID.randomUUID().toString();
            }
            uploadConfig = json.optString("uploadConfig");
            uploadParams = json.optString("uploadParams");
            funconfig = json.optString("funconfig");
            playAgainCapture = json.optInt("playAgainCapture", 0) == 1;
            endCapture = json.optInt("endCapture", 0) == 1;
            ExamUploadManager.getInstance().addData(uniqueId, null);
            ExamUploadManager.getInstance().setResultCallback(this::onUploadResult);
            collecting = true;
            FaceCollectSession.getInstance().logEvent(webPageId, "face_collect_start_" + source);
            long interval = json.optLong("internalTime", 0);
            int randomMin = json.optInt("randomMin", 0);
            int randomMax = json.optInt("randomMax", 0);
            if (interval > 0) {
                RandomDelayCollector.getInstance().start(interval);
            } else if (randomMax > 0 && randomMax >= randomMin) {
                int delay = json.optInt("delay", -1);
                if (delay >= 0) {
                    RandomDelayCollector.getInstance().startRandomizedWithDelay(delay, randomMin, randomMax);
                } else {
                    RandomDelayCollector.getInstance().startRandomized(randomMin, randomMax);
                }
            } else {
                startCollect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attach(AppCompatActivity activity, boolean showWindow) {
        AppCompatActivity current = activityRef == null ? null : activityRef.get();
        if (current == activity && faceWindow != null) {
            return;
        }
        if (current != null) {
            current.getLifecycle().removeObserver(this);
        }
        if (faceWindow != null) {
            faceWindow.dismiss();
        }
        activityRef = new WeakReference<>(activity);
        activity.getLifecycle().addObserver(this);
        faceWindow = new ExamFaceWindow(activity);
        faceWindow.show(showWindow, activity.getResources().getConfiguration().orientation);
    }

    /** Takes one face shot and one back shot now; called by the collection timers. */
    public void startCollect() {
        AppCompatActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (faceWindow != null && faceWindow.isShowing()) {
            // the window's preview gives the camera up for the shots and shows a still meanwhile
            faceWindow.setCameraRunning(true);
            faceWindow.getCameraView().stop();
        }
        ExamFaceImageCapture capture = ExamFaceImageCapture.getInstance();
        capture.setCallback(this);
        capture.startCamera(activity, activity.getWindowManager().getDefaultDisplay().getRotation());
        capture.startCapture(UUID.randomUUID().toString());
    }

    @Override
    public void onCaptureComplete(ExamFaceResult result) {
        ExamFaceImageCapture.getInstance().pauseCamera();
        restoreWindow();
        List<CollectData> datas = new ArrayList<>();
        datas.add(toCollectData(CAPTURE_TYPE_FACE, result.getFaceState(), result.getFacePath(), result));
        datas.add(toCollectData(CAPTURE_TYPE_BACK, result.getBackState(), result.getBackPath(), result));
        if (CommonUtils2.isNotBlank(uniqueId)) {
            ExamUploadManager.getInstance().submit(uniqueId, uploadConfig, uploadParams, datas);
        }
    }

    @Override
    public void onCaptureStopped() {
        restoreWindow();
    }

    private CollectData toCollectData(int captureType, int state, String path, ExamFaceResult result) {
        CollectData data = new CollectData();
        data.setCaptureType(captureType);
        data.setCollectStatus(state);
        data.setLocalPath(path);
        data.setPicCollectTime(result.getCaptureTime());
        data.setCompleteTime(result.getCompleteTime());
        data.setFunconfig(funconfig);
        if (state != 1) {
            // nothing saved: not uploaded, reported as a missing file
            data.setUploadStatus(2);
            data.setCollectStatusCode(201);
        }
        return data;
    }

    private void onUploadResult(Result<List<CollectData>> result) {
        WebAppViewerFragment page = WebPageStack.getInstance().findFragmentById(webPageId);
        if (page == null || result.getData() == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (CollectData data : result.getData()) {
                JSONObject item = new JSONObject();
                item.put("captureType", data.getCaptureType());
                item.put("objectId", data.getObjectId());
                item.put("picCollectTime", data.getPicCollectTime());
                item.put("completeTime", data.getCompleteTime());
                item.put("collectStatus", data.getCollectStatusCode());
                item.put("uploadStatus", data.getUploadStatus());
                item.put("funconfig", data.getFunconfig());
                array.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("uniqueId", uniqueId);
            json.put("source", source);
            json.put("status", result.getStatus());
            json.put("datas", array);
            page.sendJsEvent(EVENT_NAME, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreWindow() {
        if (faceWindow != null && faceWindow.isShowing() && !windowHeld) {
            faceWindow.setCameraRunning(false);
            faceWindow.restore();
        }
    }

    /** Stops the timed shots; the window and the uploads already submitted stay. */
    public void stopCollect() {
        collecting = false;
        RandomDelayCollector.getInstance().stop();
        ExamFaceImageCapture.getInstance().stopTasks();
    }

    public void logRandomConfig(int delayMillis, int minutesMin, int minutesMax) {
        FaceCollectSession.getInstance().logEvent(webPageId,
                "random_config_delay_" + delayMillis + "_min_" + minutesMin + "_max_" + minutesMax);
    }

    /** The video is played again: one more shot when the capture config asks for it. */
    public void onPlayAgainCapture() {
        if (collecting && playAgainCapture) {
            startCollect();
        }
    }

    /** The video reached its last part: one more shot when the capture config asks for it. */
    public void onEndCaptureReached() {
        if (collecting && endCapture) {
            startCollect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FACE_COLLECT) {
            // the face page is done: the timed face page may open again, counted from now
            faceWebEnabled = true;
            lastCheckTime = System.currentTimeMillis();
        }
    }

    public boolean checkFaceWebTimeout(long now) {
        return faceWebEnabled && now - lastCheckTime >= FACE_WEB_MIN_GAP;
    }

    public void setFaceWebEnabled(boolean enabled) {
        faceWebEnabled = enabled;
    }

    public void setLastCheckTime(long time) {
        lastCheckTime = time;
    }

    /** Shows the face window again (after another screen or an upload window had the camera). */
    public void scheduleWindowFlagReset() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (windowHeld) {
                    windowHeld = false;
                    if (faceWindow != null) {
                        faceWindow.restore();
                    }
                }
            }
        });
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        if (faceWindow != null && faceWindow.isShowing()) {
            windowHeld = true;
            faceWindow.hide();
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        scheduleWindowFlagReset();
    }

    public String getWebPageId() {
        return webPageId;
    }

    public void clearWebPageId() {
        webPageId = null;
    }

    public void destroy() {
        LogFacade.createWriter().d("face_collect", "destroy_" + source);
        stopCollect();
        handler.removeCallbacksAndMessages(null);
        ExamUploadManager.getInstance().submitPending(uploadParams, uploadConfig);
        ExamUploadManager.getInstance().setResultCallback(null);
        ExamFaceImageCapture.getInstance().release();
        AppCompatActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.getLifecycle().removeObserver(this);
        }
        activityRef = null;
        if (faceWindow != null) {
            faceWindow.dismiss();
            faceWindow = null;
        }
        FaceCollectSession.getInstance().reset();
        windowHeld = false;
        faceWebEnabled = true;
        lastCheckTime = 0;
        uniqueId = null;
    }
}
