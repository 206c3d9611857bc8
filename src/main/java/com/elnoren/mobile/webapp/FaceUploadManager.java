/*
 * Starts a face-collection flow whose collected file is uploaded to a given URL, and relays
 * results to one registered listener. startFaceCollect configures FaceCollector and hands it a
 * FaceCollectCallback as its Uploader. That callback uploads the image file through UserRepository
 * and turns the server's JSON reply into an UploadResult delivered through LiveData. Separately,
 * handleRawData wraps a URL from raw JSON into a ResponseResult and pushes it to the listener
 * through notifyResult. Callers reach the shared instance through getInstance.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.api.UserRepository;
import app.util4.CommonUtils2;

import com.elnoren.facedetection.CollectCallback;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.Uploader;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceUploadManager {

    /**
     * Holds a single listener: setUploadListener overwrites any earlier one, and notifyResult does
     * nothing while the slot is null.
     */
    public OnUploadListener uploadListener;

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization runs only once even under concurrent calls.
     */
    public static class InstanceHolder{
        public static final FaceUploadManager INSTANCE = new FaceUploadManager();
    }

    public static FaceUploadManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public FaceUploadManager(){

    }

    public void notifyResult(ResponseResult result){
        if(null != uploadListener){
            uploadListener.onUploadResult(result);
        }
    }


    public interface OnUploadListener {
        void onUploadResult(ResponseResult result);
    }

    public static class FaceCollectCallback implements Uploader {

        public LifecycleOwner owner;
        public String uploadUrl;

        public FaceCollectCallback(LifecycleOwner owner, String uploadUrl) {
            this.owner = owner;
            this.uploadUrl = uploadUrl;
        }

        public static void postUploadResult(MutableLiveData<UploadResult> uploadResult, String rawData) {
            UploadResult result = new UploadResult();
            // A blank reply, a result other than 1, or malformed JSON still posts an UploadResult,
            // but without its status, objectId or raw data set.
            if (!CommonUtils2.isBlank(rawData)) {
                try {
                    JSONObject json = new JSONObject(rawData);
                    int resultCode = json.optInt("result");
                    String url = json.optString("url");
                    String objectId = json.optString("objectId");
                    String msg = json.optString("msg");
                    if (resultCode == 1) {
                        result.setStatus(resultCode);
                        result.setObjectIdStr(objectId);
                        result.setRawData(rawData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            uploadResult.postValue(result);
        }

        @Override
        public LiveData<UploadResult> upload(CollectFile file) {
            MutableLiveData<UploadResult> result = new MutableLiveData<>();
            // LiveData ignores observers whose owner is already destroyed, so status 0 is posted
            // at once instead of starting an upload nobody could observe.
            if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(0);
                result.postValue(uploadResult);
                return result;
            }
            // A null file, a blank path, or a path that is missing or not a regular file also ends
            // with status 0.
            File imgFile = (file == null || !CommonUtils2.isNotBlank(file.getPath())) ? null : new File(file.getPath());
            if(imgFile != null && imgFile.exists() && imgFile.isFile()){
                UserRepository repository = new UserRepository();
                LiveData<String> uploadResult = repository.uploadImage(uploadUrl, imgFile);
                // LiveData.observe must be called on the main thread, and it drops the observer
                // when the owner is destroyed; each value the repository emits is converted and
                // posted.
                uploadResult.observe(owner,dat->{
                    postUploadResult(result, dat);
                });
            }else {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setStatus(0);
                result.postValue(uploadResult);
            }
            return result;
        }
    }

    public void handleRawData(String rawData){
        try {
            // Malformed JSON only prints the stack trace, and the listener is not called.
            // Otherwise the listener gets raw data holding the url and a result of 2.
            JSONObject json = new JSONObject(rawData);
            String url = json.optString("url");
            ResponseResult result = new ResponseResult();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);
            jsonObject.put("result", 2);
            result.setRawData(jsonObject.toString());
            notifyResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startFaceCollect(Context context, LifecycleOwner owner, String uploadUrl, String tipMsg, int skipConfirm, CollectCallback callback){
        CollectConfig config = new CollectConfig();
        config.setCollectType(1);
        // Open upload is supported only when skipConfirm is 0; any other value turns it off.
        config.setSupportOpenUpload(skipConfirm == 0);
        config.setUploadTips(tipMsg);
        config.setCollectTimeoutType(1);
        FaceCollector.getInstance().startWithConfig(
                context,
                owner,
                    FaceDetectorActivity3.class,
                config,
                callback,
                new FaceCollectCallback(owner, uploadUrl)
        );
    }

    public void setUploadListener(OnUploadListener onUploadListener) {
        this.uploadListener = onUploadListener;
    }

    public void clearUploadListener(OnUploadListener onUploadListener){
            uploadListener = null;
    }
}
