/*
 * Uploads files given as content URIs to a cloud storage endpoint as multipart forms over
 * Retrofit, and collects one JSON entry per file into a shared list. uploadFiles and
 * uploadSingleFile reset the shared results and pendingFiles lists, then start one asynchronous
 * request per file through uploadFile. Each callback ends in parseUploadResponse, which passes
 * parsed replies to recordFileResult, or in recordFailure; both append an entry and notify the
 * observer once the entry count reaches the batch size. The lists are fields of the singleton, so
 * starting a new batch replaces the state that callbacks still running for an earlier batch append
 * to.
 */
package com.elnoren.mobile.dalnetia.upload;

import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.dalnetia.DalneTiaApi;
import app.mirror.PanConfig;
import app.json.JsonUtils;
import app.net2.RetrofitProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileUploader {
    /**
     * Log tag used when a reply body cannot be parsed as JSON.
     */
    private static final String TAG = "g";

    /**
     * Shared uploader, created lazily by getInstance.
     */
    private static CloudFileUploader instance;

    /**
     * Call of the request started most recently by uploadFile; in a batch each new request
     * overwrites it, so cancelUpload reaches only that one.
     */
    private Call<String> currentCall;

    /**
     * Files of the current batch; its size is the count that results must reach before the
     * observer is called.
     */
    private List<UriFile> pendingFiles = null;

    /**
     * One entry per finished file, in the order replies arrive rather than the input order;
     * failures add empty objects.
     */
    private List<JSONObject> results = null;
    private CloudFileUploader() {
    }
    /**
     * The null check is repeated inside the lock so that only the first thread to take the lock
     * constructs the instance.
     */
    public static CloudFileUploader getInstance() {
        if (instance == null) {
            synchronized (CloudFileUploader.class) {
                if (instance == null) {
                    instance = new CloudFileUploader();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty list starts nothing, and the observer is then never called.
     */
    public void uploadFiles(@NonNull LifecycleOwner owner, @NonNull String type, @Nullable UploadProgressListener progressListener, @Nullable List<UriFile> files, @NonNull Observer<Result> observer) {
        results = new ArrayList<>();
        pendingFiles = new ArrayList<>();
        if (files != null && files.size() > 0) {
            // The whole batch goes into pendingFiles before any request starts, so a reply
            // arriving early compares against the full count, e.g. 3 rather than 1.
            pendingFiles.addAll(files);
            for (UriFile f : files) {
                uploadFile(owner, type, progressListener, f, observer);
            }
        }
    }

    public void cancelUpload() {
        // isExecuted is true once enqueue has run; after cancelling, the field is cleared so a
        // second call does nothing.
        if (currentCall != null && currentCall.isExecuted()) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    /**
     * 读取图片尺寸
     * [0]width, [1]height */
    private long[] readImageSize(@NonNull UriFile f) {
        // A null file yields {0, 0}.
        long[] result = new long[2];
        if (f == null) {
            return result;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is decoded, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = AppLifecycleManager.getInstance().getApplication()
                .getContentResolver().openInputStream(f.getUri())) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result[0] = options.outWidth;
        result[1] = options.outHeight;
        return result;
    }

    private void parseUploadResponse(@NonNull LifecycleOwner owner, @NonNull Response<String> response
            , @NonNull UriFile f, @NonNull Observer observer, @Nullable UploadProgressListener uploadListener) {

        JSONObject mRoot;
        Result result;
        try {
            // The reply body is parsed once; text that is not JSON goes to the outer catch, which
            // logs it and records a failure with a fresh Result.
            mRoot = new JSONObject(response.body());
            result = new Result<>();
            try {
                ThirdCloudData data;
                if (mRoot.optBoolean("succ")) {
                    result.setStatus(1);
                    String src = mRoot.toString();
                    // The whole reply is mapped onto ThirdCloudData; a null mapping is replaced by
                    // an empty object, so the file still counts as uploaded.
                    data = JsonUtils.fromJson(src, ThirdCloudData.class);
                    if (data == null) {
                        data = new ThirdCloudData();
                    }
                    // The size comes from the local file, not from the reply.
                    data.setSize(f.length());
                } else {
                    result.setStatus(0);
                    data = null;
                }
                // On an unsuccessful reply data is null, and a placeholder entry is recorded so the
                // batch can still reach completion.
                recordFileResult(owner, result, data, f, observer);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception while mapping still adds an entry, so the batch count keeps
                // advancing.
                recordFailure(observer, result);
            }
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, null, e);
            recordFailure(observer, new Result());
        }
    }

    private void recordFileResult(@NonNull LifecycleOwner owner, @NonNull Result result
            , @Nullable ThirdCloudData data, @NonNull UriFile file, @NonNull Observer observer) {
        if (data == null) {
            recordFailure(observer, result);
        } else {
            try {
                // Width and height are read for every file, videos included.
                long[] size = readImageSize(file);
                // Duration is taken only for names isVideoName accepts. The owner must also be a
                // Context; a failed cast or extraction is caught, and the duration from the reply
                // is kept.
                if (DalneTiaFileUtils.isVideoName(file.getName())) {
                    try {
                        data.setDuration(MediaMetadata
                                .extract((Context) owner, file.getUri()).duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject fileJson = new JSONObject();
                fileJson.put("html", data.getHtml());
                fileJson.put("duration", data.getDuration());
                fileJson.put("size", file.length());
                fileJson.put("width", size[0]);
                fileJson.put("height", size[1]);
                results.add(fileJson);
                // The data is the shared list itself, so the final notification carries every
                // entry of the batch.
                result.setData(results);
                // For a batch of 3, only the third append calls the observer, and it receives the
                // Result of whichever file finished last.
                if (results.size() == pendingFiles.size()) {
                    observer.onChanged(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void recordFailure(@NonNull Observer observer, @NonNull Result result) {
        // An empty object takes the failed file's place, so the list still reaches the batch size.
        results.add(new JSONObject());
        result.setStatus(1);
        // The fixed error message appears in the notification only when the file finishing last is
        // the one that failed.
        result.setMessage("访问接口异常");
        result.setData(results);
        if (results.size() == pendingFiles.size()) {
            observer.onChanged(result);
        }
    }

    private void uploadFile(@NonNull LifecycleOwner owner, @NonNull String type, @Nullable UploadProgressListener progressListener
            , @NonNull UriFile file, @NonNull Observer observer) {
        // Fully qualified because the nested listener hides the package-level interface of the
        // same name; every file in a batch reports its own byte counts to the one listener.
        UriRequestBody fileRequestBody = new UriRequestBody(file, new com.elnoren.mobile.dalnetia.upload.UploadProgressListener() {
            @Override
            public void onProgress(long currentBytesCount, long totalBytesCount, boolean done) {
                if (progressListener != null) {
                    progressListener.onUploadProgress(currentBytesCount, totalBytesCount, done);
                }
            }
        });
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Passed to uploadToUrl as an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        // The file goes in the qqfile part under its own name, next to the account's puid and
        // fixed bucketName and source fields.
        builder.addFormDataPart("qqfile", file.getName(),
                fileRequestBody)
                .addFormDataPart("puid", AccountManager
                        .getInstance().getAccount().getPuid())
                .addFormDataPart("bucketName", "smallfiles")
                .addFormDataPart("source", "SOOC");
        // A fresh client is built for each file; Integer.MAX_VALUE milliseconds is about 24.8
        // days, so connect and read timeouts practically never end a large upload.
        currentCall = RetrofitProvider.createRetrofitBuilder()
                .setConnectTimeoutMillis(Integer.MAX_VALUE)
                .setReadTimeoutMillis(Integer.MAX_VALUE)
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class).uploadToUrl(type, params, builder.build());
        currentCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx status, an empty body or a transport failure each add one failure
                // entry, so the file still counts toward completion.
                if (response.isSuccessful()) {
                    if (!StringUtils3.isEmpty(response.body())) {
                        parseUploadResponse(owner, response, file, observer, progressListener);
                    } else {
                        Result result = new Result();
                        recordFailure(observer, result);
                    }
                } else {
                    Result result = new Result();
                    recordFailure(observer, result);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Result result = new Result();
                recordFailure(observer, result);
            }
        });
    }

    /**
     * A null file starts nothing and never calls the observer. onStart is sent here only;
     * uploadFiles never sends it.
     */
    public void uploadSingleFile(@NonNull LifecycleOwner owner, @NonNull String type, @Nullable UploadProgressListener progressListener
            , @Nullable UriFile file, @NonNull Observer<Result> observer) {
        if (file != null) {
            if (progressListener != null) {
                progressListener.onStart();
            }
            // A single file runs as a batch of one, so its observer gets the same result list.
            results = new ArrayList<>();
            pendingFiles = new ArrayList<>();
            pendingFiles.add(file);
            uploadFile(owner, type, progressListener, file, observer);
        }
    }

    /**
     * onUploadProgress gets cumulative byte counts for one file, posted on the main thread by
     * UriRequestBody.
     */
    public interface UploadProgressListener {
        void onStart();

        void onUploadProgress(long currentBytesCount, long totalBytesCount, boolean done);

    }
}
