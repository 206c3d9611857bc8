/*
 * Uploads each pending attachment of one exam task and reports a single Result to its callback on
 * the main thread. run, called on the upload pool, walks the items and passes each one whose
 * upload status is 0 and whose local file exists to uploadFile. uploadFile chooses between the
 * cloud-disk upload and a direct uploadUrl based on uploadConfig. Both paths make a blocking
 * Retrofit call and write the outcome onto the item as an upload status and a collect status code.
 * uploadSate tracks INIT, LOADING, COMPLETE or ERROR, and the dispatcher uses it to decide whether
 * to restart the task.
 */
package com.elnoren.mobile.exam.upload;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.upload.FileRequestBody;
import com.elnoren.mobile.dalnetia.upload.UploadProgressListener;
import com.elnoren.mobile.webapp.bean.CollectData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.net2.RetrofitProvider;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;

import app.mirror.PanConfig;

import app.json.JsonUtils;

import network.HttpClientBuilder;
import network.ResponseConverter;

import app.util4.CommonUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UploadTask implements Runnable {
    private final String uploadParams;
    private final String uploadConfig;
    /**
     * Starts as INIT; run moves it to LOADING and then to COMPLETE or ERROR, and resetStatus or
     * setTask put it back to INIT.
     */
    private UploadSate uploadSate;
    private List<CollectData> collectDataList = new ArrayList<>();
    private UploadCallback uploadCallback;
    /**
     * Bound to the main looper, so results are always delivered on the main thread whichever pool
     * thread ran the upload.
     */
    private Handler handler;
    /**
     * Increases by one on each run in which no item reached upload status 1; the dispatcher drops
     * the task once this exceeds 2.
     */
    private int errorUploadCount = 0;

    /**
     * The list itself is copied but the CollectData items are shared, so status changes made here
     * are visible to whoever built the list. collectData must not be null.
     */
    public UploadTask(String uploadConfig, String uploadParams, List<CollectData> collectData) {
        this.uploadParams = uploadParams;
        this.uploadConfig = uploadConfig;
        this.collectDataList.clear();
        this.collectDataList.addAll(collectData);
        this.uploadSate = UploadSate.INIT;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 上传文件,根据上传的配置，如果配置里面有uploadUrl就上传到该地址，否则走云盘上传逻辑
     */
    private void uploadFile(CollectData collectData, File localFile) throws IOException {
        if (CommonUtils2.isNotBlank(uploadConfig)) {
            HashMap<String, String> uploadMap = JsonUtils.fromJson(uploadConfig, HashMap.class);
            if (uploadMap != null && !uploadMap.isEmpty()) {
                String uploadUrl = uploadMap.get("uploadUrl");
                if (CommonUtils2.isNotBlank(uploadUrl)) {
                    uploadMooc(collectData, uploadMap, localFile, uploadUrl);
                } else {
                    uploadYunPanCenter(collectData, localFile);
                }
            } else {
                uploadYunPanCenter(collectData, localFile);
            }
        } else {
            uploadYunPanCenter(collectData, localFile);
        }
    }

    /**
     * 云盘中心的上传
     */
    private void uploadYunPanCenter(CollectData collectData, File localFile) throws IOException {
        // The progress listener is left empty, so no progress is reported.
        FileRequestBody requestBody = new FileRequestBody(localFile, new UploadProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {
            }
        });

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        HashMap<String, String> mPropertyMap = new HashMap<>();
        // The key/value pairs of the uploadParams JSON object are passed unchanged with the
        // request.
        if (CommonUtils2.isNotBlank(uploadParams)) {
            Map<String, String> propertyMap = JsonUtils.fromJson(uploadParams, Map.class);
            for (String key : propertyMap.keySet()) {
                String value = propertyMap.get(key);
                mPropertyMap.put(key, value);
            }
        }
        // Every request carries the file under "file", named after the local file, plus the
        // current account's puid.
        builder.addFormDataPart("file", localFile.getName(), requestBody).addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        Call<CloudUploadResponse> call = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody responseBody) throws IOException {
                        String resp = responseBody.string();
                        return JsonUtils.fromJson(resp, CloudUploadResponse.class);
                    }
                })
                .setReadTimeoutMillis(Integer.MAX_VALUE)
                .setWriteTimeoutMillis(Integer.MAX_VALUE)
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .uploadFileForResponse(mPropertyMap, builder.build());
        // A blocking call on the pool thread; an IOException here reaches run's catch, which marks
        // the item as failed.
        Response<CloudUploadResponse> uploadRespResponse = call.execute();
        // Any HTTP success sets upload status 1, even when the body or its data is missing (code
        // 301). So run counts such an item as uploaded, with no objectId; only an HTTP error gives
        // status 0 with code 300.
        if (uploadRespResponse != null && uploadRespResponse.isSuccessful()) {
            collectData.setUploadStatus(1);
            if (uploadRespResponse.body()!=null){
                DalneTiaFile1 data = uploadRespResponse.body().getData();
                if (data != null) {
                    collectData.setObjectId(data.getObjectId());
                    collectData.setCollectStatusCode(1);
                }else {
                    collectData.setCollectStatusCode(301);
                }
            }else {
                collectData.setCollectStatusCode(301);
            }
        } else {
            collectData.setUploadStatus(0);
            collectData.setCollectStatusCode(300);
        }

    }

    /**
     * 镜像上传
     *
     * @param collectData 上传文件的结果封装
     * @param localFile   需要上传的文件
     * @param uploadUrl   镜像（即移动课程）的上传地址
     */
    private void uploadMooc(CollectData collectData, HashMap<String, String> uploadMap, File localFile, String uploadUrl) throws IOException {
        FileRequestBody requestBody = new FileRequestBody(localFile, new UploadProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {
            }
        });

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        HashMap<String, String> mPropertyMap = new HashMap<>();
        if (CommonUtils2.isNotBlank(uploadParams)) {
            Map<String, String> propertyMap = JsonUtils.fromJson(uploadParams, Map.class);
            for (String key : propertyMap.keySet()) {
                String value = propertyMap.get(key);
                mPropertyMap.put(key, value);
            }
        }
        builder.addFormDataPart("file", localFile.getName(), requestBody).addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        HttpClientBuilder clientBuilder = RetrofitProvider.createRetrofitBuilder();
        // The mirror token interceptor is added only when "isYunPan" parses to 1. If "isMirror" is
        // also present, its value and "fid" configure the interceptor.
        if (uploadMap != null) {
            try {
                if (!uploadMap.isEmpty() && uploadMap.containsKey("isYunPan") && Integer.parseInt(uploadMap.get("isYunPan")) == 1) {
                    if (uploadMap.containsKey("isMirror")) {
                        int isMirror = Integer.parseInt(uploadMap.get("isMirror"));
                        String fid = uploadMap.get("fid");
                        clientBuilder.addInterceptor(new MirrorTokenInterceptor(fid, isMirror));
                    } else {
                        clientBuilder.addInterceptor(new MirrorTokenInterceptor());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Call<CloudUploadResponse> call = clientBuilder
                .setJsonConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody responseBody) throws IOException {
                        String resp = responseBody.string();
                        return JsonUtils.fromJson(resp, CloudUploadResponse.class);
                    }
                })
                .setReadTimeoutMillis(Integer.MAX_VALUE)
                .setWriteTimeoutMillis(Integer.MAX_VALUE)
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .uploadToUrlForResponse(uploadUrl, mPropertyMap, builder.build());
        Response<CloudUploadResponse> uploadRespResponse = call.execute();
        if (uploadRespResponse != null && uploadRespResponse.isSuccessful()) {
            collectData.setUploadStatus(1);
            if (uploadRespResponse.body()!=null){
                DalneTiaFile1 dalneTiaFile = uploadRespResponse.body().getData();
                if (dalneTiaFile != null) {
                    collectData.setObjectId(dalneTiaFile.getObjectId());
                    collectData.setCollectStatusCode(1);
                }else {
                    collectData.setCollectStatusCode(301);
                }
            }else {
                // An empty body returns 301, the same as the cloud disk path.
                collectData.setCollectStatusCode(301);
            }
        } else {
            collectData.setUploadStatus(0);
            collectData.setCollectStatusCode(300);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and can change this task's items.
     */
    public List<CollectData> getData() {
        return collectDataList;
    }

    public int getErrorUploadCount() {
        return errorUploadCount;
    }

    //通过集合的内容来确保唯一性
    public String getUniqueId() {
        return CollectDataKeys.keyOfList(collectDataList);
    }

    public boolean needLoad() {
        return uploadSate == UploadSate.INIT;
    }

    public void resetStatus() {
        uploadSate = UploadSate.INIT;
    }

    @Override
    public void run() {
        // The Result's status is set only on the upload path below; the early-return branch keeps
        // the default.
        Result<List<CollectData>> result = new Result<>();
        // A task that is already COMPLETE, or has no items, reports its data without uploading. The
        // status stays at the default of Result.
        if (uploadSate == UploadSate.COMPLETE || !CommonUtils2.allCollectionsNotEmpty(collectDataList)) {
            uploadSate = UploadSate.COMPLETE;
            if (collectDataList != null) {
                result.setData(collectDataList);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (uploadCallback != null) {
                        uploadCallback.onResult(result);
                    }
                }
            });
            return;
        }
        // Set before the loop so that MSG_NEXT, which only starts INIT tasks, does not pick this
        // task up again while it runs.
        uploadSate = UploadSate.LOADING;
        boolean uploadSuccess = false;
        // An empty list is reported above as COMPLETE.
        if (CommonUtils2.allCollectionsNotEmpty(collectDataList)) {
            for (CollectData collectData : collectDataList) {
                if (collectData != null) {
                    try {
                        // Items whose status is not 0, whether already uploaded (1) or missing a
                        // file (2), are skipped, so a retried task only uploads what is still
                        // outstanding.
                        if (collectData.getUploadStatus() == 0) {
                            //上传文件
                            File localFile = new File(collectData.getLocalPath());
                            if (localFile.exists() && localFile.isFile()) {
                                //有文件才需要去上传
                                uploadFile(collectData, localFile);
                                // One upload is enough: with three items where only one succeeds,
                                // the task gets status 1 and COMPLETE, and the two failed items
                                // keep status 0.
                                if (!uploadSuccess && collectData.getUploadStatus() == 1) {
                                    uploadSuccess = true;
                                }
                            } else {
                                // A missing or non-regular file is marked 2 with code 201, so
                                // later runs skip it instead of retrying.
                                collectData.setUploadStatus(2);
                                collectData.setCollectStatusCode(201);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        collectData.setUploadStatus(0);
                        collectData.setCollectStatusCode(300);
                    }
                }
            }
            // If every remaining item had already been skipped, uploadSuccess stays false and the
            // run still counts as an error.
            if (uploadSuccess) {
                result.setStatus(1);
                uploadSate = UploadSate.COMPLETE;
            } else {
                //如果全部失败就需要重新上传
                uploadSate = UploadSate.ERROR;
                errorUploadCount++;
                result.setStatus(0);
            }
            result.setData(collectDataList);
            // uploadCallback is read when the posted runnable runs on the main thread, so a
            // callback cleared before then receives nothing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (uploadCallback != null) {
                        uploadCallback.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Adopts the old task's items and returns this task to INIT; if the old task has no items,
     * this task stays as it was.
     */
    public void setTask(UploadTask oldTask) {
        List<CollectData> task = oldTask.getData();
        if (CommonUtils2.allCollectionsNotEmpty(task)) {
            collectDataList.clear();
            collectDataList.addAll(task);
            uploadSate = UploadSate.INIT;
        }
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * The dispatcher treats only INIT as ready to run; LOADING, COMPLETE and ERROR tasks wait
     * until resetStatus is called.
     */
    public enum UploadSate {
        INIT,
        LOADING,
        COMPLETE,
        ERROR
    }

    public interface UploadCallback {
        void onResult(Result<List<CollectData>> listResult);
    }

}
