/*
 * Runs one face-capture attempt for punch settings and turns its upload outcome into a listener
 * call. startCollection stores the update flag, marks the lifecycle RESUMED and starts
 * FaceCollector with a capture config and this object as lifecycle owner. The result comes back
 * through handleCollectResult, which either calls the listener at once or schedules finish on the
 * main looper. Each ending marks the lifecycle DESTROYED, and the constructor's observer then runs
 * reset to clear the retry count, update flag, toasts and pending posts.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.FaceMatchImageUploader;
import com.elnoren.mobile.office.PunchSettingsListener;
import com.gartetor.util.StringUtils3;

public class FaceMatchClientRWChecker implements LifecycleOwner {

    /**
     * Start value of retryCount, the openUpload value meaning off, and the retry limit in
     * handleCollectResult.
     */
    public static final int NO_VALUE = 0;
    public static final int DELAY_MS = 200;

    /**
     * State moves to CREATED at construction, to RESUMED in startCollection and to DESTROYED when
     * a run ends; the last move dispatches ON_DESTROY to the constructor's observer.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Bound to the main looper, so delayed finish calls run their toasts and callbacks on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int retryCount = NO_VALUE;
    public boolean updatePunch;

    public PunchSettingsListener callback;

    public FaceMatchClientRWChecker() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        // The observer removes itself on its first ON_DESTROY, so reset runs only for the first
        // DESTROYED transition of this instance.
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    reset();
                }
            }
        });
    }

    private void finish(Context context, String message) {
        ToastUtils.getInstance().showSimpleMessage(context, message);
        if (NullCheckUtils.isNotNull(callback)) {
            // Called before marking DESTROYED because the ON_DESTROY handler resets updatePunch to
            // false.
            callback.onAutoPunchSettingChanged(false, updatePunch);
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    private void handleCollectResult(Context context, String remoteImageUrl, CollectResult collectResult) {
        // Checks run in order: face info with openUpload 1 reports success with an empty message,
        // status 1 reports false with the raw data, status 0 may retry, and anything else,
        // including a null upload result, ends through finishDelayed.
        if (NullCheckUtils.isNotNull(collectResult.getUploadResult())
                && NullCheckUtils.isNotNull(collectResult.getUploadResult().getFaceInfo())
                && collectResult.getUploadResult().getFaceInfo().getOpenUpload() == 1) {
            if (NullCheckUtils.isNotNull(callback)) {
                callback.onPunchSettingChangedWithMessage(true, updatePunch, "");
            }
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        } else if (NullCheckUtils.isNotNull(collectResult.getUploadResult()) && collectResult.getUploadResult().getStatus() == 1) {
            if (NullCheckUtils.isNotNull(callback)) {
                callback.onPunchSettingChangedWithMessage(false, updatePunch, collectResult.getUploadResult().getRawData());
            }
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        } else if (NullCheckUtils.isNotNull(collectResult.getUploadResult()) && collectResult.getUploadResult().getStatus() == 0) {
            String message;
            // Pre-increment: from the reset value 0 the count becomes 1, which is above NO_VALUE,
            // so the else branch runs; a new collection starts only while the incremented count
            // stays at or below 0.
            if (++retryCount <= NO_VALUE) {
                startCollection(context, updatePunch, remoteImageUrl);
            } else {
                if (NullCheckUtils.isNotNull(collectResult.getUploadResult()) && StringUtils3.isEmpty(collectResult.getUploadResult().getRawData())) {
                    message = context.getResources().getString(R.string.face_match_failed);
                } else {
                    message = collectResult.getUploadResult().getRawData();
                }
                finishDelayed(context, message);
            }
        } else {
            String message = context.getResources().getString(R.string.face_match_failed);
            // A non-null upload result supplies its raw data even when that is empty; only a null
            // result uses the failure text.
            finishDelayed(context, NullCheckUtils.isNotNull(collectResult.getUploadResult()) ? collectResult.getUploadResult().getRawData() : message);
        }
    }

    public final void finishDelayed(Context context, String message) {
        // If reset runs within DELAY_MS (200 ms), the pending finish is dropped, because reset
        // clears every callback on mainHandler.
        mainHandler.postDelayed(() -> finish(context, message), DELAY_MS);
    }

    public void reset() {
        ToastUtils.getInstance().dismissAll();
        retryCount = NO_VALUE;
        updatePunch = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static FaceMatchClientRWChecker instance;

    /** The one the punch pages share; a new one after release. */
    public static FaceMatchClientRWChecker getInstance() {
        if (instance == null) {
            instance = new FaceMatchClientRWChecker();
        }
        return instance;
    }

    /** Ends this one (destroy) and lets the next getInstance start afresh. */
    public void release() {
        destroy();
        // Clearing instance only when it is this object stops an older instance's release from
        // dropping a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    public void destroy() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public final void startCollect(Context context, String remoteImgUrl, FaceInfo faceInfo) {
        CollectConfig collectConfig = new CollectConfig();
        collectConfig.setCollectType(1);
        collectConfig.setCollectTimeoutType(1);
        // Open upload is supported only when the face info is non-null and has openUpload 1.
        collectConfig.setSupportOpenUpload(NullCheckUtils.isNotNull(faceInfo) && faceInfo.getOpenUpload() == 1);
        collectConfig.setCollectStep(2);

        // The lambda captures context and remoteImgUrl, so a retry from handleCollectResult reuses
        // the same image URL.
        FaceCollector.getInstance().startWithConfig(context, this, FaceDetectorActivity3.class,
                collectConfig, collectResult -> handleCollectResult(context, remoteImgUrl, collectResult),
                new FaceMatchImageUploader(1, remoteImgUrl, faceInfo));
    }

    public void setCallback(PunchSettingsListener faceRecognitionCallBack) {
        this.callback = faceRecognitionCallBack;
    }

    public void startCollection(Context context, boolean update, String remoteImgUrl) {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        this.updatePunch = update;

        FaceInfo faceInfo = new FaceInfo();
        // An empty URL gives openUpload 1, which startCollect turns into open-upload support; any
        // other URL gives NO_VALUE.
        faceInfo.setOpenUpload(StringUtils3.isEmpty(remoteImgUrl) ? 1 : NO_VALUE);
        startCollect(context, remoteImgUrl, faceInfo);
    }
}
