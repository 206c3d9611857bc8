/*
 * Runs face capture flows requested by a web page and returns their outcome as JSON strings
 * through triggerCallback. execute parses the command, stores the upload settings in fields, and
 * picks a flow by funTag: capture for an object id, archiving after looking up the account's
 * stored face, plain capture, comparison, or recognition through FaceUploadManager. Capture goes
 * through FaceCollector with one of two Uploader classes, which put files into cloud storage and
 * may ask FaceDataRepository to verify the stored object. The executor acts as its own
 * LifecycleOwner, so its observers and retries stop once destory marks it DESTROYED. Failed
 * uploads are retried on a main-thread Handler.
 */
package com.elnoren.mobile.webapp.jsprotocal.exam;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.common.utils.StringUtils;
import com.elnoren.facedetection.CollectCallback;
import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.Uploader;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.bean.FaceInfo;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploadManager;
import com.elnoren.mobile.exam.bean.FaceData;
import com.elnoren.mobile.exam.persistence.FaceDataRepository;
import com.elnoren.mobile.webapp.FaceUploadManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测
 */
@Protocol(name = "CLIENT_FACE_RECOGNITION_BLINK")
public class FaceRecognitionExecutor extends BaseJsExecutor implements LifecycleOwner {

    /**
     * Set only by funTag 3, and only when funData is present; other commands leave the last value
     * in place. Comparison results are verified on the server only while this is 0.
     */
    public int ignoreFaceId = 0;

    /**
     * Both are overwritten on every execute call; optString yields an empty string when a key is
     * absent. uploadConfig is copied into each collector when it is built, but uploadParams is
     * read back from this field at upload time.
     */
    public String uploadParams;
    public String uploadConfig;

    /**
     * Gives this executor its own lifecycle, so LiveData observers bound to it are removed once it
     * is destroyed.
     */
    public LifecycleRegistry lifecycleRegistry;

    public FaceRecognitionExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.webClient = webClient;
        lifecycleRegistry = new LifecycleRegistry(this);
        // Marked RESUMED at once, so observers registered with this executor receive values
        // immediately, and scheduleUploadRetry, which needs RESUMED, can run.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);

    }

    /**
     * The lifecycle that fetchFaceData's observer and both uploaders check before doing work.
     */
    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void destory() {
        // Marking DESTROYED first makes the uploaders report failure for any later upload, and it
        // detaches observers bound to this executor. Clearing the handler then drops every pending
        // retry.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        handler.removeCallbacksAndMessages(null);
        super.destory();
    }

    /**
     * Returns quietly on an empty string, on malformed JSON (only the stack trace is printed), or
     * on a funTag outside 0 to 4.
     */
    @Override
    public void execute(String url) {
        if (StringUtils3.isEmpty(url)) {
            return;
        }

        try {
            JSONObject data = new JSONObject(url);
            // A missing funTag becomes -1, which matches no branch.
            int funTag = data.optInt("funTag", -1);
            uploadParams = data.optString("uploadParams");
            uploadConfig = data.optString("uploadConfig");
            JSONObject funData = data.optJSONObject("funData");
            if (funTag == 0) {//人像采集,回传上传后的objectIdStr
                startCollectForObjectId();
            } else if (funTag == 1) { //活体检测:自己没有人像,就建档;自己有人像,但不上传自己的人像.
                fetchFaceData();
            } else if (funTag == 2) {//活体检测:不建档,使用回调返回的数据
                startCollectByType(FACE_JC);
            } else if (funTag == 3) {//活体检测:人像比对,使用回调返回的数据
                if (funData != null) {
                    // A funData object without ignoreFaceId resets the field to 0, which turns
                    // server verification back on.
                    ignoreFaceId = funData.optInt("ignoreFaceId", 0);
                }
                startCollectByType(FACE_JJ);
            } else if (funTag == 4) {//调用识别接口进行人脸识别
                String recInterface = data.optString("recInterface");
                String tipMsg = "";
                int skipConfirm = 0;
                if (funData != null) {
                    tipMsg = funData.optString("tipMsg");
                    skipConfirm = funData.optInt("skipConfirm");
                }
                // Recognition needs an interface name; a blank one ends the command with no
                // callback.
                if (CommonUtils2.isBlank(recInterface)) {
                    return;
                }
                startRecognition(recInterface, tipMsg, skipConfirm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Bound to the main looper, so delayed upload retries run on the UI thread, and destory can
     * cancel them all at once.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts retry attempts for the whole life of this executor; it is only ever incremented, so
     * at most three retries are scheduled across all uploads.
     */
    public int uploadRetryCount;

    /**
     * These static helpers only forward to instance members. The anonymous observers and inner
     * classes call them with FaceRecognitionExecutor.this.
     */
    public static WebClient getWebClient(FaceRecognitionExecutor receiver) {
        return receiver.webClient;
    }

    public static WebClient getUiWebClient(FaceRecognitionExecutor receiver) {
        return receiver.webClient;
    }

    public static void restartCollect(FaceRecognitionExecutor receiver, int type, FaceInfo faceInfo) {
        receiver.startCollect(type, faceInfo);
    }

    public static void dispatchCollectResult(FaceRecognitionExecutor receiver, CollectResult collectResult, int type) {
        receiver.sendCollectResult(collectResult, type);
    }

    public static String getUploadParams(FaceRecognitionExecutor receiver) {
        return receiver.uploadParams;
    }

    public static void retryUpload(FaceRecognitionExecutor receiver, LifecycleOwner lifecycleOwner, CloudUploadConfig config, File file,
                                   FaceInfo faceInfo, int type, CollectFile collectFile) {
        receiver.scheduleUploadRetry(lifecycleOwner, config, file, faceInfo, type, collectFile);
    }

    public static int getIgnoreFaceId(FaceRecognitionExecutor receiver) {
        return receiver.ignoreFaceId;
    }

    public static LiveData observeUploadResult(FaceRecognitionExecutor receiver, LifecycleOwner lifecycleOwner, UploadResult uploadResult) {
        return receiver.uploadFaceObject(lifecycleOwner, uploadResult);
    }

    public static void dispatchUploadResult(FaceRecognitionExecutor receiver, UploadResult uploadResult, int type) {
        receiver.sendUploadResult(uploadResult, type);
    }

    /**
     * Loading states are ignored, so only a finished response posts a value. Status becomes 1 only
     * for a successful resource whose Result status is 1; anything else, including a null payload,
     * gives -1. The status is written onto the FaceInfo already attached to uploadResult, and
     * uploadResult itself is posted unchanged in its own status.
     */
    public static void onUploadStatusChanged(UploadResult uploadResult, MutableLiveData result, Resource2 resource) {
        if (resource.isLoading()) {
            return;
        }

        FaceInfo faceInfo = uploadResult.getFaceInfo();
        int status = -1;
        if (resource.isSuccess() && resource.data != null && ((Result) resource.data).getStatus() == 1) {
            status = 1;
        }

        // On success the freshly uploaded object id becomes the collected id, so sendUploadResult
        // later reports the same id as both collectedFaceId and currentFaceId.
        if (status == 1) {
            faceInfo.setCollectedObjectStr(uploadResult.getObjectIdStr());
        }

        faceInfo.setUpdateFaceStatus(status);

        result.postValue(uploadResult);
    }

    /**
     * Looks up the stored face of the current account, showing a loading dialog while the lookup
     * runs. Every finished answer, failed or not, starts archiving capture with the FaceInfo built
     * here.
     */
    public final void fetchFaceData() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        FaceDataRepository.getInstance().fetchFaceData(puid).observe(this, new Observer<Resource2<TData<FaceData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<FaceData>> resource) {
                if (resource.isLoading()) {
                    getWebClient(FaceRecognitionExecutor.this).showLoading("请稍后...");
                } else {
                    getUiWebClient(FaceRecognitionExecutor.this).hideLoading();
                    FaceInfo faceInfo = new FaceInfo();
                    // A failed lookup leaves FaceInfo at its defaults, so open upload is supported
                    // only when the lookup succeeds with result 1 and returns a blank object id.
                    if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
                        String objectIdStr = resource.data.getData().getObjectId();
                        faceInfo.setCollectedObjectStr(objectIdStr);
                        if (CommonUtils2.isBlank(objectIdStr)) {
                            faceInfo.setOpenUpload(1);
                        }
                    }

                    restartCollect(FaceRecognitionExecutor.this, FACE_JL, faceInfo);
                }
            }
        });
    }

    /**
     * Plain capture and comparison start from an empty FaceInfo, so their open-upload setting
     * comes from the type alone.
     */
    public final void startCollectByType(final int type) {
        FaceInfo datas = new FaceInfo();
        startCollect(type, datas);
    }

    /**
     * @param type     1 人像建档  2人像采集,不入库传回结果,3 验证人像看是否是自己
     * @param faceInfo 人脸的参数
     */
    public final void startCollect(final int type, FaceInfo faceInfo) {
        // Collect type 1 is set for every request. Archiving allows open upload only when FaceInfo
        // has openUpload 1, comparison forces it, and both use timeout type 2. Any other type
        // keeps the defaults for both settings.
        CollectConfig collectConfig = new CollectConfig();
        collectConfig.setCollectType(1);
        if (type == FACE_JL) {
            collectConfig.setSupportOpenUpload(faceInfo != null && faceInfo.getOpenUpload() == 1);
            collectConfig.setCollectTimeoutType(2);
        } else if (type == FACE_JJ) {
            collectConfig.setForceOpenUpload(true);
            collectConfig.setCollectTimeoutType(2);
        } else if (type == 4) {
            collectConfig.setSupportOpenUpload(true);
            collectConfig.setCollectTimeoutType(1);
        }

        Fragment fragment = getFragment();
        // getFragment must return an attached fragment, because its context is passed on. Capture
        // results reach sendCollectResult with the same type, and the uploader receives this
        // executor as its lifecycle owner.
        FaceCollector.getInstance().startWithConfig(fragment.getContext(), fragment, FaceDetectorActivity3.class,
                collectConfig, new CollectCallback() {
                    @Override
                    public void onCollected(CollectResult collectResult) {
                        dispatchCollectResult(FaceRecognitionExecutor.this, collectResult, type);
                    }
                }, new LifecycleUploadCollector(this, type, uploadConfig, faceInfo));
    }

    /**
     * Used by funTag 0. The page is called back only when the upload succeeded with status 1, and
     * it then receives just the object id; failures produce no callback.
     */
    public final void startCollectForObjectId() {
        Fragment fragment = getFragment();
        FaceCollector.getInstance().start(fragment.getContext(), fragment, FaceDetectorActivity3.class, new CollectCallback() {
            @Override
            public void onCollected(CollectResult collectResult) {
                UploadResult uploadResult = collectResult.getUploadResult();
                if (uploadResult == null || uploadResult.getStatus() != 1) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("objectIdStr", uploadResult.getObjectIdStr());
                    triggerCallback(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FragmentUploadCollector(fragment, uploadConfig, this));
    }

    /**
     * Collection and upload are left to FaceUploadManager with this executor as the lifecycle
     * owner; only the final result comes back here.
     */
    public final void startRecognition(String recInterface, String tipMsg, int skipConfirm) {
        FaceUploadManager.getInstance().startFaceCollect(getActivity(),this,recInterface,tipMsg,skipConfirm,result -> notifyUploadSuccess(result));

    }

    /**
     * A missing upload result, or one whose status is not 1, produces no callback. On success the
     * raw data goes to FaceUploadManager first and then to the page unchanged.
     */
    private void notifyUploadSuccess(CollectResult collectResult) {
        UploadResult uploadResult = collectResult.getUploadResult();
        if(Objects.isNull(uploadResult)) return;
        if(uploadResult.getStatus()==1){
            FaceUploadManager.getInstance().handleRawData(uploadResult.getRawData());
            triggerCallback(uploadResult.getRawData());
        }
    }

    /**
     * Reports results of scheduled retries, which carry no live-detection outcome, so
     * LiveDetectionStatus is always 0 here. A null uploadResult gives empty ids and status 0. The
     * keys depend on type: archiving sends both ids, comparison sends only the current id, plain
     * capture sends only the status, and any other type sends an empty object.
     */
    public final void sendUploadResult(UploadResult uploadResult, int type) {
        try {
            String collectFaceId = "";
            String currentFaceId = "";
            int collectStatus = 0;
            if (uploadResult != null) {
                if (uploadResult.getFaceInfo() != null) {
                    collectFaceId = uploadResult.getFaceInfo().getCollectedObjectStr();
                }
                currentFaceId = uploadResult.getObjectIdStr();
                collectStatus = uploadResult.getStatus();
            }

            JSONObject jsonObject = new JSONObject();
            if (type == FACE_JL) { //objectId	采集的人像objectId，为空则采集或上传失败
                jsonObject.put("collectedFaceId", collectFaceId);
                jsonObject.put("currentFaceId", currentFaceId);
                jsonObject.put("collectStatus", collectStatus);
                jsonObject.put("LiveDetectionStatus", 0);
            } else if (type == FACE_JC) {
                jsonObject.put("LiveDetectionStatus", 0);
            } else if (type == FACE_JJ) {
                jsonObject.put("currentFaceId", currentFaceId);
                jsonObject.put("collectStatus", collectStatus);
                jsonObject.put("LiveDetectionStatus", 0);
            }
            triggerCallback(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JSON layout as sendUploadResult, plus the real live-detection outcome and, for
     * archiving and comparison, the face log as extraData.
     */
    public final void sendCollectResult(CollectResult collectResult, int type) {
        UploadResult uploadResult = collectResult.getUploadResult();
        String collectFaceId = "";
        String currentFaceId = "";
        int liveDetectionStatus = 0;
        int collectStatus = 0;
        if (uploadResult != null) {
            if (uploadResult.getFaceInfo() != null) {
                collectFaceId = uploadResult.getFaceInfo().getCollectedObjectStr();
            }
            currentFaceId = uploadResult.getObjectIdStr();
            collectStatus = uploadResult.getStatus();
        }
        // Only -1 and 1 are passed through; any other value, for example 2, is reported as 0.
        if (collectResult.getLiveDetectionStatus() == -1) {
            liveDetectionStatus = -1;
        } else if (collectResult.getLiveDetectionStatus() == 1) {
            liveDetectionStatus = 1;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            if (type == FACE_JL) { //objectId	采集的人像objectId，为空则采集或上传失败
                jsonObject.put("collectedFaceId", collectFaceId);
                jsonObject.put("currentFaceId", currentFaceId);
                jsonObject.put("collectStatus", collectStatus);
                jsonObject.put("LiveDetectionStatus", liveDetectionStatus);
                // The face log is converted to JSON text and parsed back so it nests as an object
                // rather than a quoted string; a parse failure drops the whole callback.
                if (collectResult.getFaceLog() != null) {
                    jsonObject.put("extraData", new JSONObject(JsonUtils.toJson(collectResult.getFaceLog())));
                }
            } else if (type == FACE_JC) {
                jsonObject.put("LiveDetectionStatus", liveDetectionStatus);
            } else if (type == FACE_JJ) {
                jsonObject.put("currentFaceId", currentFaceId);
                jsonObject.put("collectStatus", collectStatus);
                jsonObject.put("LiveDetectionStatus", liveDetectionStatus);
                if (collectResult.getFaceLog() != null) {
                    jsonObject.put("extraData", new JSONObject(JsonUtils.toJson(collectResult.getFaceLog())));
                }
            }
            triggerCallback(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The codes shared by execute, startCollect and both uploaders to decide the config, the
     * verification step and the JSON keys.
     */
    private final static int FACE_JL = 1; //人像建档
    private final static int FACE_JC = 2; //人像采集
    private final static int FACE_JJ = 3; //人像比对

    /**
     * The uploader for funTag 0. It uploads only the main image file, ignores uploadParams, and
     * never retries or verifies. Every failure is reported as status 0.
     */
    public static class FragmentUploadCollector implements Uploader {

        public LifecycleOwner owner;
        public Fragment fragment;
        public String uploadConfig;

        public FragmentUploadCollector(Fragment fragment, String uploadConfig, LifecycleOwner lifecycleOwner) {
            this.owner = lifecycleOwner;
            this.fragment = fragment;
            this.uploadConfig = uploadConfig;
        }

        @NonNull
        @Override
        public LiveData<UploadResult> upload(@NonNull CollectFile collectFile) {
            MutableLiveData<UploadResult> result = new MutableLiveData<>();
            // Uploads are refused once the owner is destroyed; the result is still posted so the
            // collector is not left waiting.
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(0);
                result.postValue(uploadResult);
                return result;
            }
            File file = collectFile != null && CommonUtils2.isNotBlank(collectFile.getPath()) ? new File(collectFile.getPath()) : null;
            if (file == null || !file.exists() || !file.isFile()) {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(0);
                result.postValue(uploadResult);
                return result;
            }

            CloudUploadConfig cloudUploadConfig = new CloudUploadConfig();

            // The config JSON is read as a string map, and checkCrc is forced to "0" whatever the
            // page sent.
            if (CommonUtils2.isNotBlank(uploadConfig)) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> configMap = JsonUtils.fromJsonType(uploadConfig, type);
                configMap.put("checkCrc", "0");
                cloudUploadConfig.setUploadConfigs(configMap);
            }


            // The LiveData is returned at once and filled later by postCollectResult when the
            // upload finishes.
            CloudUploadManager.getInstance().uploadUriWithoutListener(owner, cloudUploadConfig, Uri.fromFile(file), object -> postCollectResult(result, object));
            return result;
        }

        /**
         * Status 1 needs a Result with status 1 and a non-null file payload. Unlike the lifecycle
         * uploader, a blank object id is still accepted. Every other answer posts a default
         * UploadResult.
         */
        public static void postCollectResult(MutableLiveData<UploadResult> result, Object object) {
            UploadResult uploadResult = new UploadResult();
            if (object instanceof Result) {
                Result res = (Result) object;
                if (res.getStatus() == 1) {
                    DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) res.getData();
                    if (dalneTiaFile1 != null) {
                        uploadResult.setStatus(1);
                        uploadResult.setObjectIdStr(dalneTiaFile1.getObjectId());
                    }
                }
            }
            result.postValue(uploadResult);
        }

    }

    /**
     * Each call uses up one attempt before anything else is checked, so a call made while the
     * owner is not RESUMED still counts. The retry uploads the same file with the same config and
     * reports to the page through sendUploadResult, not back to the collector.
     */
    public final void scheduleUploadRetry(LifecycleOwner lifecycleOwner, CloudUploadConfig cloudUploadConfig, File file, FaceInfo faceInfo, int collectType, CollectFile collectFile) {
        uploadRetryCount++;
        if (uploadRetryCount > 3) {
            return;
        }

        // The first attempt waits 60,000 ms, the second 300,000 ms and the third 600,000 ms; a
        // fourth call returns at the check above.
        long retryDelay = uploadRetryCount == 2 ? 5 * 60 * 1000 : uploadRetryCount == 3 ? 10 * 60 * 1000 : 60 * 1000;
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        // Captured so the anonymous Runnable and its helper can reach the executor's static
        // forwarders.
        FaceRecognitionExecutor self = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CloudUploadManager.getInstance().uploadUriWithoutListener(lifecycleOwner, cloudUploadConfig, Uri.fromFile(file), object -> onUploadCallback(lifecycleOwner, cloudUploadConfig, file, faceInfo, collectType, collectFile, object));
            }

            // A failed attempt sets status 10002 and schedules the next retry instead of
            // reporting, so the page hears nothing until an attempt succeeds or retries run out.
            private void onUploadCallback(LifecycleOwner lifecycleOwner, CloudUploadConfig cloudUploadConfig, File file, FaceInfo faceInfo, int collectType, CollectFile collectFile, Object object) {
                UploadResult uploadResult = new UploadResult();
                if (object instanceof Result) {
                    Result result = (Result) object;
                    if (result.getStatus() == 1) {
                        DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) result.getData();
                        if (dalneTiaFile1 != null) {
                            uploadResult.setStatus(1);
                            uploadResult.setObjectIdStr(dalneTiaFile1.getObjectId());
                        }
                    }
                }
                if (uploadResult.getStatus() == 0) {
                    uploadResult.setStatus(10002);
                    retryUpload(self, lifecycleOwner, cloudUploadConfig, file, faceInfo, collectType, collectFile);
                    return;
                }

                // The FaceInfo is attached before the verification branch, because
                // onUploadStatusChanged writes to it.
                MediatorLiveData result = new MediatorLiveData();
                uploadResult.setFaceInfo(faceInfo);
                // Server verification runs only for archiving with open upload and collect state
                // 1, or for comparison when ignoreFaceId is 0. The result is sent to the page only
                // after verification completes; otherwise it is sent at once.
                if ((collectType == FACE_JL && faceInfo != null && faceInfo.getOpenUpload() == 1 && collectFile.getCollectState() == 1)
                        || (collectType == FACE_JJ && getIgnoreFaceId(self) == 0)) {
                    result.addSource(observeUploadResult(self, lifecycleOwner, uploadResult), new Observer<UploadResult>() {
                        @Override
                        public void onChanged(@Nullable UploadResult changedResult) {
                            dispatchUploadResult(self, uploadResult, collectType);
                        }
                    });

                } else {
                    dispatchUploadResult(self, uploadResult, collectType);
                }
            }
        }, retryDelay);
    }

    /**
     * Returns a LiveData that receives uploadResult once the repository finishes verifying its
     * object id. The observer is bound to lifecycleOwner, so it stops when that owner is
     * destroyed.
     */
    public final LiveData<UploadResult> uploadFaceObject(LifecycleOwner lifecycleOwner, UploadResult uploadResult) {
        MutableLiveData result = new MutableLiveData<>();

        FaceDataRepository.getInstance().verifyObject(uploadResult.getObjectIdStr()).observe(lifecycleOwner, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                onUploadStatusChanged(uploadResult, result, resource);
            }
        });
        return result;
    }

    /**
     * The uploader for archiving, plain capture and comparison. Being an inner class, it reads
     * uploadParams and ignoreFaceId from the executor at upload time. Every path returns a
     * LiveData that receives exactly one status: 1, 10001, 10002, 10003, or the value passed
     * through verification.
     */
    public class LifecycleUploadCollector implements Uploader {

        public LifecycleOwner owner;
        public int funcType;
        public String uploadConfig;

        public FaceInfo faceInfo;

        public LifecycleUploadCollector(LifecycleOwner lifecycleOwner, int funcType, String uploadConfig, FaceInfo faceInfo) {
            this.owner = lifecycleOwner;
            this.funcType = funcType;
            this.faceInfo = faceInfo;
            this.uploadConfig = uploadConfig;
        }

        @NonNull
        @Override
        public LiveData<UploadResult> upload(@NonNull CollectFile collectFile) {
            // A null or destroyed owner gets status 10003, and nothing is uploaded.
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                MutableLiveData<UploadResult> result = new MutableLiveData<>();
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(10003);
                result.postValue(uploadResult);
                return result;
            }

            // Plain capture skips the upload and reports success with no object id.
            if (funcType == FACE_JC) {
                MutableLiveData<UploadResult> result = new MutableLiveData<>();
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(1);
                result.postValue(uploadResult);
                return result;
            }
            return uploadCollectFile(collectFile);
        }

        public final LiveData<UploadResult> uploadCollectFile(CollectFile collectFile) {
            // A file flagged for face-log upload sends the extra log images too; otherwise only
            // the main image is uploaded.
            return collectFile != null && collectFile.isUploadFaceLog() ? uploadFaceLog(collectFile) : uploadFaceFile(collectFile);

        }

        /**
         * A missing path, or a path that is not an existing regular file, gives status 10001
         * before any config is built.
         */
        @NonNull
        public final MutableLiveData<UploadResult> uploadFaceFile(CollectFile collectFile) {
            File file = collectFile != null && CommonUtils2.isNotBlank(collectFile.getPath()) ? new File(collectFile.getPath()) : null;
            if (file == null || !file.exists() || !file.isFile()) {
                MutableLiveData<UploadResult> result = new MutableLiveData<>();
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(10001);
                result.postValue(uploadResult);
                return result;
            }
            MediatorLiveData<UploadResult> result = new MediatorLiveData<>();
            CloudUploadConfig cloudUploadConfig = new CloudUploadConfig();
            // Each uploadParams entry becomes a request parameter; the config map separately
            // forces checkCrc to "0".
            if (CommonUtils2.isNotBlank(getUploadParams(FaceRecognitionExecutor.this))) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> configMap = JsonUtils.fromJsonType(getUploadParams(FaceRecognitionExecutor.this), type);
                for (String key : configMap.keySet()) {
                    cloudUploadConfig.putRequestParams(key, configMap.get(key));
                }
            }

            if (CommonUtils2.isNotBlank(uploadConfig)) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> configMap = JsonUtils.fromJsonType(uploadConfig, type);
                configMap.put("checkCrc", "0");
                cloudUploadConfig.setUploadConfigs(configMap);
            }

            // Read and write timeouts are 15,000 ms each.
            cloudUploadConfig.setReadTimeOut(15000);
            cloudUploadConfig.setWriteTimeOut(15000);

            CloudUploadManager.getInstance().uploadUriWithoutListener(owner, cloudUploadConfig, Uri.fromFile(file), object -> handleUploadResponse(cloudUploadConfig, file, collectFile, result, object));
            return result;
        }

        /**
         * Success needs a Result with status 1 and a non-blank object id. Any other answer
         * schedules a retry and also posts 10002 right away, so the collector sees the failure
         * while the retry, if it later succeeds, reports through sendUploadResult.
         */
        private void handleUploadResponse(CloudUploadConfig cloudUploadConfig, File file, CollectFile collectFile, MediatorLiveData<UploadResult> result, Object object) {
            UploadResult uploadResult = new UploadResult();
            if (object instanceof Result) {
                Result res = (Result) object;
                if (res.getStatus() == 1) {
                    DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) res.getData();
                    if (dalneTiaFile1 != null && CommonUtils2.isNotBlank(dalneTiaFile1.getObjectId())) {
                        uploadResult.setStatus(1);
                        uploadResult.setObjectIdStr(dalneTiaFile1.getObjectId());
                    } else {
                        retryUpload(getExecutor(), owner, cloudUploadConfig, file, faceInfo, funcType, collectFile);
                    }
                } else {
                    retryUpload(getExecutor(), owner, cloudUploadConfig, file, faceInfo, funcType, collectFile);
                }
            } else {
                retryUpload(getExecutor(), owner, cloudUploadConfig, file, faceInfo, funcType, collectFile);
            }

            if (uploadResult.getStatus() == 0) {
                uploadResult.setStatus(10002);
                result.postValue(uploadResult);
                return;
            }

            uploadResult.setFaceInfo(faceInfo);
            // Verification is needed for archiving with open upload and collect state 1, or for
            // comparison while ignoreFaceId is 0. In that case the collector receives the result
            // only after the verification LiveData emits.
            if ((funcType == FACE_JL && faceInfo != null && faceInfo.getOpenUpload() == 1 && collectFile.getCollectState() == 1) ||
                    (funcType == FACE_JJ && getIgnoreFaceId(getExecutor()) == 0)) {
                LiveData<UploadResult> uploadResultLiveData = observeUploadResult(getExecutor(), owner, uploadResult);
                result.addSource(uploadResultLiveData, new Observer<UploadResult>() {
                    @Override
                    public void onChanged(@Nullable UploadResult uploadResult) {
                        result.postValue(uploadResult);
                    }
                });

            } else {
                result.postValue(uploadResult);
            }
        }

        /**
         * Lets lambdas and anonymous observers inside this inner class reach the outer executor.
         */
        final FaceRecognitionExecutor getExecutor() {
            return FaceRecognitionExecutor.this;
        }

        /**
         * Uploads the main image and, when their paths are set, the face-log images S_img and
         * A_img in one request. getFaceLog is dereferenced for any non-null file, so a face-log
         * upload needs a face log. Only the main file is checked for existence.
         */
        @NonNull
        public final MutableLiveData<UploadResult> uploadFaceLog(CollectFile collectFile) {
            List<Uri> files = new ArrayList<>();
            File file = null;
            if (collectFile != null && CommonUtils2.isNotBlank(collectFile.getPath())) {
                file = new File(collectFile.getPath());
                files.add(Uri.fromFile(file));
            }

            File sFile = null;
            if (collectFile != null && !StringUtils.isEmpty(collectFile.getFaceLog().getS_img())) {
                sFile = new File(collectFile.getFaceLog().getS_img());
                files.add(Uri.fromFile(sFile));
            }

            File aFile = null;
            if (collectFile != null && !StringUtils.isEmpty(collectFile.getFaceLog().getA_img())) {
                aFile = new File(collectFile.getFaceLog().getA_img());
                files.add(Uri.fromFile(aFile));
            }

            File finalFile = file;
            File finalSFile = sFile;
            File finalAFile = aFile;
            if (finalFile == null || !finalFile.exists() || !finalFile.isFile()) {
                MutableLiveData<UploadResult> result = new MutableLiveData<>();
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(10001);
                result.postValue(uploadResult);
                return result;
            }
            MediatorLiveData<UploadResult> result = new MediatorLiveData<>();
            CloudUploadConfig cloudUploadConfig = new CloudUploadConfig();
            if (CommonUtils2.isNotBlank(getUploadParams(FaceRecognitionExecutor.this))) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> configMap = JsonUtils.fromJsonType(getUploadParams(FaceRecognitionExecutor.this), type);
                for (String key : configMap.keySet()) {
                    cloudUploadConfig.putRequestParams(key, configMap.get(key));
                }
            }

            if (CommonUtils2.isNotBlank(uploadConfig)) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> configMap = JsonUtils.fromJsonType(uploadConfig, type);
                configMap.put("checkCrc", "0");
                cloudUploadConfig.setUploadConfigs(configMap);
            }

            cloudUploadConfig.setReadTimeOut(15000);
            cloudUploadConfig.setWriteTimeOut(15000);

            // uploadUris reports the result of each file as a JSONObject carrying localUri and
            // objectid.
            CloudUploadManager.getInstance().uploadUris(owner, files, new Observer<Object>() {
                @Override
                public void onChanged(@Nullable Object object) {
                    UploadResult uploadResult = new UploadResult();
                    // only a finished upload delivers the list of uploaded files
                    if (object instanceof List) {
                        try {
                            List list = (List) object;
                            for (Object o : list) {
                                // Entries are matched by comparing the file URI strings: A_img
                                // first, then S_img, then the main file. If two paths are equal,
                                // only the first match gets the id.
                                JSONObject obj = (JSONObject) o;
                                String uri = obj.optString("localUri");
                                if (finalAFile != null && Objects.equals(Uri.fromFile(finalAFile).toString(), uri)) {
                                    collectFile.getFaceLog().setA_objectId(obj.optString("objectid"));
                                    continue;
                                }
                                if (finalSFile != null && Objects.equals(Uri.fromFile(finalSFile).toString(), uri)) {
                                    collectFile.getFaceLog().setS_objectId(obj.optString("objectid"));
                                    continue;
                                }
                                // Only the main file decides success; a missing object id for it
                                // schedules a retry of the main file alone.
                                if (finalFile != null && Objects.equals(Uri.fromFile(finalFile).toString(), uri)) {
                                    String objectId = obj.optString("objectid");
                                    if (StringUtils.isEmpty(objectId)) {
                                        retryUpload(getExecutor(), owner, cloudUploadConfig, finalFile, faceInfo, funcType, collectFile);
                                    } else {
                                        uploadResult.setStatus(1);
                                        uploadResult.setObjectIdStr(objectId);
                                    }
                                }
                            }
                            // Without an id for the main file the collector gets 10002, even
                            // though a retry may already be pending.
                            if (uploadResult.getStatus() == 0) {
                                uploadResult.setStatus(10002);
                                result.postValue(uploadResult);
                                return;
                            }
                            uploadResult.setFaceInfo(faceInfo);
                            if ((funcType == FACE_JL && faceInfo != null && faceInfo.getOpenUpload() == 1 && collectFile.getCollectState() == 1) ||
                                    (funcType == FACE_JJ && getIgnoreFaceId(getExecutor()) == 0)) {
                                LiveData<UploadResult> uploadResultLiveData = observeUploadResult(getExecutor(), owner, uploadResult);
                                result.addSource(uploadResultLiveData, new Observer<UploadResult>() {
                                    @Override
                                    public void onChanged(@Nullable UploadResult uploadResult) {
                                        result.postValue(uploadResult);
                                    }
                                });
                                // Returns so the unverified result is not posted; the mediator
                                // posts it once verification finishes.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Also reached after an exception, for example an entry that is not a
                        // JSONObject, posting whatever status had been set so far.
                        result.postValue(uploadResult);
                    }
                }
            });
            return result;
        }

    }

}
