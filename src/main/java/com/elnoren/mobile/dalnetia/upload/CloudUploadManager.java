/*
 * Uploads a file chosen by content Uri to a cloud disk service, and can first send its MD5 to the
 * server to learn whether the content is already stored; if so, the file is registered or reported
 * instead of being sent again. uploadUri loads the UriFile and then picks one path: the cloud disk
 * check (requestFileCrc, then uploadNewFile or saveExistingFile), the config-driven MOOC check
 * (requestMoocCrc, then uploadMoocFile or onMoocFileExists), or a direct upload with no check.
 * Successful outcomes go through collectResult and failures through dispatchFailure, and both
 * report to the caller's Observer. The shared singleton holds currentCall, the last multipart
 * upload enqueued, which cancelUpload can cancel. It also holds pendingUris and uploadedObjects,
 * which let uploadUris gather several uploads into one list.
 */
package com.elnoren.mobile.dalnetia.upload;

import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.util4.CommonUtils2;
import network.HttpClientBuilder;
import network.ResponseConverter;
import app.content.GsonHolder;
import app.mirror.MirrorUtil;
import app.mirror.PanConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.dalnetia.Md5Util;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.MoocFileCrcResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.weltarix.facesdk.util.CloseUtil;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能：云盘上传管理器
 */
@NBSInstrumented
public class CloudUploadManager {
    /**
     * Log tag passed to LogFacade when an upload reply cannot be parsed as JSON.
     */
    public static final String TAG = "b";

    /**
     * Single shared instance, created lazily by getInstance; its batch lists and currentCall are
     * shared by all callers.
     */
    public static CloudUploadManager instance;

    /**
     * Last multipart upload enqueued by uploadNewFile or uploadMoocFile; each new upload
     * overwrites it, so cancelUpload only reaches the most recent request.
     */
    public Call<String> currentCall;

    /**
     * Double-checked creation: the outer null test avoids taking the lock once the instance
     * exists, and the inner test under the class lock stops two threads from both constructing
     * one.
     */
    public static CloudUploadManager getInstance() {
        if (instance == null) {
            synchronized (CloudUploadManager.class) {
                if (instance == null) {
                    instance = new CloudUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts one upload by calling listener.onStart before the file is loaded, then choosing a
     * path once the UriFile loader's LiveData emits. A null uri returns silently, so the observer
     * never hears from that call. With no config the file goes straight to the cloud disk with no
     * CRC check.
     */
    public void uploadUri(final LifecycleOwner context, final UploadProgressListener listener, final CloudUploadConfig config,
                          final Uri uri, final Observer<Object> observer) {
        if (uri == null) {
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
          // observeForever is not tied to the LifecycleOwner and this observer is never removed
          // here, so the path choice below runs again on each emission of the loader's LiveData.
          UriFile.factory().getLoader().loadFile(AppLifecycleManager.getInstance().getApplication(), uri).observeForever(new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable final UriFile uriFile) {
                if (config != null) {
                    Map<String, String> uploadParams = config.getUploadConfigs();
                    boolean needCheckCrc = true;
                    // remove() takes "checkCrc" out of the map before the emptiness tests below,
                    // so a config holding only checkCrc counts as empty and goes down the cloud disk
                    // CRC path. Only the exact string "0" turns the check off; a missing key or any
                    // other value keeps it on.
                    if (uploadParams != null && "0".equals(uploadParams.remove("checkCrc"))) {
                        needCheckCrc = false;
                    }
                    if (needCheckCrc) {
                        // A non-empty uploadParams map selects the MOOC CRC check, and an empty
                        // one selects the cloud disk check. A null map also goes to
                        // requestFileCrc, because the non-empty test fails on null.
                        if (uploadParams != null && !uploadParams.isEmpty()) {
                            requestMoocCrc(context, listener, config, uriFile, observer);
                        } else {
                            requestFileCrc(context, listener, config, uriFile, observer);
                        }
                    }
                    else {
                        // With the check off and a non-empty map, a non-blank uploadUrl sends the
                        // file to that URL through the MOOC upload, while a blank or missing
                        // uploadUrl falls back to the cloud disk upload; for example {uploadUrl:
                        // ""} ends in uploadWithoutCrc.
                        if (uploadParams != null && !uploadParams.isEmpty()) {
                            String url = uploadParams.get("uploadUrl");
                            if (!CommonUtils2.isNotBlank(url)) {
                                uploadWithoutCrc(uriFile, context, listener, config, observer);
                            } else {
                                uploadMoocWithoutCrc(uriFile, context, listener, config, observer);
                            }
                        } else {
                            uploadWithoutCrc(uriFile, context, listener, config, observer);
                        }
                    }
                } else {
                    uploadWithoutCrc(uriFile, context, listener, null, observer);
                }
            }
        });
    }

    /**
     * Same as uploadUri with a null listener, so neither onStart nor onProgress is ever called.
     */
    public void uploadUriWithoutListener(final LifecycleOwner context, final CloudUploadConfig config, final Uri uri, final Observer<Object> observer) {
        uploadUri(context, null, config, uri, observer);
    }



    /**
     * Hashes the file and asks the cloud disk at PanConfig.yunPanUrl whether content with that MD5
     * exists for the current account. The answer goes to uploadNewFile, which either uploads the
     * file or registers the stored copy. The reply is observed against the LifecycleOwner, so
     * nothing is delivered after that owner is destroyed.
     */
    public final void requestFileCrc(final LifecycleOwner context, final UploadProgressListener listener, final CloudUploadConfig config,
                                final UriFile uriFile, final Observer<Object> observer) {
        HttpClientBuilder builder = RetrofitProvider.createRetrofitBuilder();
        builder.addNetworkInterceptors(new MirrorTokenInterceptor());
        // The converter reads the whole body with value.string() and maps it to FileCrcResponse
        // with the shared Gson instance.
        builder.setJsonConverter(new ResponseConverter<FileCrcResponse>() {
            @Override
            public FileCrcResponse convert(ResponseBody value) throws IOException {
                String json = value.string();
                return GsonHolder.gson().fromJson(json, FileCrcResponse.class);
            }
        });
        DalneTiaApi api = builder.build(PanConfig.yunPanUrl).create(DalneTiaApi.class);
        // readContent reads the entire file on the calling thread before the request is made; if
        // hashing fails, the empty string it returns is still sent as the hash.
        String md5 = readContent(uriFile);
        LiveData<Resource2<FileCrcResponse>> liveData = api.getCrcStatus(AccountManager.getInstance().getAccount().getPuid(), md5);
        liveData.observe(context, new Observer<Resource2<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<FileCrcResponse> resource) {
                // Only a success carrying data or an error state is acted on; any other state is
                // ignored and the observer waits for the next emission.
                if (resource.isSuccess() && resource.data != null) {
                    uploadNewFile(context, listener, uriFile, config, resource.data, observer);
                } else if (resource.isError()) {
                    // The empty Result is filled in by dispatchFailure with status 0 and its fixed
                    // message.
                    Result result = new Result();
                    dispatchFailure(observer, result);
                }
            }
        });
    }


    /**
     * Runs the check against the endpoint named by the uploadCrcUrl config entry and passes the
     * answer to uploadMoocFile. A blank uploadCrcUrl skips the check and uploads to the cloud disk
     * through uploadWithoutCrc instead. config must be non-null, because its map is read on the
     * first line.
     */
    public final void requestMoocCrc(final LifecycleOwner context, final UploadProgressListener listener, final CloudUploadConfig config,
                                final UriFile uriFile, final Observer<Object> observer) {
        String mCrcPath = config.getUploadConfigs().get("uploadCrcUrl");
        if (CommonUtils2.isBlank(mCrcPath)) {
            uploadWithoutCrc(uriFile, context, listener, config, observer);
            return;
        }

        HttpClientBuilder builder = RetrofitProvider.createRetrofitBuilder();
        // The token interceptor is added only when isYunPan parses to 1; isMirror and fid are then
        // passed to it, and without isMirror the default interceptor is used. A missing or
        // non-numeric value throws NumberFormatException, which is caught, and the request then
        // goes out with no interceptor.
        try {
            //是否是网盘  1 网盘 ；0 不是网盘 默认为0
            if (config.getUploadConfigs() != null && !config.getUploadConfigs().isEmpty() && config.getUploadConfigs().containsKey("isYunPan") &&
                    (Integer.parseInt(config.getUploadConfigs().get("isYunPan")) == 1)) {
                if (config.getUploadConfigs().containsKey("isMirror")) {
                    int isMirror = Integer.parseInt(config.getUploadConfigs().get("isMirror"));
                    String fid = config.getUploadConfigs().get("fid");
                    builder.addNetworkInterceptors(new MirrorTokenInterceptor(fid, isMirror));
                } else {
                    builder.addNetworkInterceptors(new MirrorTokenInterceptor());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        builder.setJsonConverter(new ResponseConverter<MoocFileCrcResponse>() {
            @Override
            public MoocFileCrcResponse convert(ResponseBody value) throws IOException {
                String json = value.string();
                return GsonHolder.gson().fromJson(json, MoocFileCrcResponse.class);
            }
        });

        // The base URL comes from MirrorUtil with fixed arguments; the check endpoint itself is
        // passed to the call separately as mCrcPath.
        DalneTiaApi diskApi = builder.build(MirrorUtil.resolveYunPanBaseUrl("", 0, "")).create(DalneTiaApi.class);
        String md5 = readContent(uriFile);
        LiveData<Resource2<MoocFileCrcResponse>> liveData = diskApi.getMoocCrcStatus(mCrcPath, AccountManager.getInstance().getAccount().getPuid(), md5);
        liveData.observe(context, new Observer<Resource2<MoocFileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<MoocFileCrcResponse> resource) {
                if (resource.isSuccess() && resource.data != null) {
                    uploadMoocFile(context, listener, uriFile, config, resource.data, observer);
                } else if (resource.isError()) {
                    Result result = new Result();
                    dispatchFailure(observer, result);
                }
            }
        });
    }


    /**
     * With a null config, uploadUri skips the CRC check and uploads straight to the cloud disk;
     * uploadUris uses this for each of its Uris.
     */
    public void uploadUriSimple(final LifecycleOwner context, final Uri uri, final Observer<Object> observer) {
        uploadUri(context, null, null, uri, observer);
    }

    public void uploadUriWithProgress(final LifecycleOwner context, final UploadProgressListener listener, final Uri uri, final Observer<Object> observer) {
        uploadUri(context, listener, null, uri, observer);
    }


    /**
     * Builds a CRC answer marked as not existing, so that uploadNewFile always takes its upload
     * branch and never registers an existing file.
     */
    public final void uploadWithoutCrc(@Nullable UriFile uriFile, LifecycleOwner context, final UploadProgressListener listener, CloudUploadConfig config, Observer<Object> observer) {
        FileCrcResponse data = new FileCrcResponse();
        data.setExist(false);
        uploadNewFile(context, listener, uriFile, config, data, observer);
    }

    /**
     * Same idea for the MOOC path; config must be non-null, since uploadMoocFile reads uploadUrl
     * from it.
     */
    public final void uploadMoocWithoutCrc(UriFile uriFile, LifecycleOwner context, final UploadProgressListener listener, CloudUploadConfig config, Observer<Object> observer) {
        MoocFileCrcResponse data = new MoocFileCrcResponse();
        data.setExist(false);
        uploadMoocFile(context, listener, uriFile, config, data, observer);
    }


    /**
     * Non-null only while a batch from uploadUris is open; collectResult treats it as the batch
     * flag and uses its size as the number of results to wait for.
     */
    public List<Uri> pendingUris = null;
    /**
     * Results of the current batch, one JSONObject for each successful upload, handed to the
     * observer as a whole list once its size reaches pendingUris.size().
     */
    public List<JSONObject> uploadedObjects = null;

    /**
     * 上传多个Uri后得到imgUrl后，会自动回调至observer
     *
     * @param uris     多个 Uri
     * @param observer 上传成功回调的数据
     */
    public void uploadUris(LifecycleOwner context, List<Uri> uris, Observer<Object> observer) {
        // Each call replaces both lists, which starts a new batch. A failed upload reports its own
        // failure Result to the observer and adds no entry, so the list is delivered only when
        // every Uri succeeds.
        uploadedObjects = new ArrayList<>();
        pendingUris = new ArrayList<>();
        pendingUris.addAll(uris);
        // With an empty list, pendingUris is reset to null, so a later single upload reports its
        // result at once.
        if (uris.size() > 0) {
            // Each upload runs on its own through uploadUriSimple, and results are added as they
            // complete, so uploadedObjects follows completion order rather than the order of uris.
            for (Uri uri : uris) {
                uploadUriSimple(context, uri, observer);
            }
        } else {
            pendingUris = null;
        }
    }

    /**
     * Cancels only a call that has been executed, meaning enqueued. Retrofit then reports the
     * cancellation through that call's onFailure, so the observer receives a failure Result.
     */
    public void cancelUpload() {
        if (currentCall != null && currentCall.isExecuted()) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    /**
     * 文件不存在时上传文件，否则保存已有文件的信息，结果回调至observer中
     */
    public final void uploadNewFile(final LifecycleOwner context, final UploadProgressListener listener, final UriFile file, CloudUploadConfig config, FileCrcResponse data, final Observer<Object> observer) {
        // Sends the file as a multipart form with a file part and a puid part to the cloud disk.
        // When the CRC answer says the content already exists, it registers the stored copy
        // through saveExistingFile instead.
        if (!data.isExist()) {
            Map<String, RequestBody> params = new HashMap<>();
            MultipartFormHelper.putStringPart(params, "puid", AccountManager.getInstance().getAccount().getPuid());

            // The fully qualified name selects the package-level UploadProgressListener that
            // UriRequestBody takes, not the nested interface of this class; the adapter forwards
            // each progress call to the caller's listener when one was given.
            UriRequestBody body = new UriRequestBody(file, new com.elnoren.mobile.dalnetia.upload.UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    if (listener != null) {
                        listener.onProgress(bytesWritten, contentLength, done);
                    }
                }
            });

            // Without a config both timeouts stay at Integer.MAX_VALUE milliseconds, about 24.8
            // days, which leaves the upload effectively unbounded.
            long readTimeout = Integer.MAX_VALUE;
            long writeTimeout = Integer.MAX_VALUE;

            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            Map<String, String> headers = new HashMap<>();
            if (config != null) {
                readTimeout = config.getReadTimeOut();
                writeTimeout = config.getWriteTimeOut();
                // Entries of config.getParams() become HTTP headers on the upload request, not
                // form fields.
                if (!config.getParams().isEmpty()) {
                    for (String key : config.getParams().keySet()) {
                        headers.put(key, config.getParams().get(key));
                    }
                }
            }


            // The file part's body is the UriRequestBody built above with the progress adapter,
            // and its file name comes from the UriFile.
            bodyBuilder.addFormDataPart("file", file.getName(), body);
            bodyBuilder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

            HttpClientBuilder clientBuilder = RetrofitProvider.createRetrofitBuilder();
            clientBuilder.addNetworkInterceptors(new MirrorTokenInterceptor());
            clientBuilder.setReadTimeoutMillis(readTimeout);
            clientBuilder.setWriteTimeoutMillis(writeTimeout);
            DalneTiaApi api = clientBuilder.build(PanConfig.yunPanUrl).create(DalneTiaApi.class);
            MultipartBody requestBody = bodyBuilder.build();

            // currentCall is assigned before enqueue so that cancelUpload can reach this request
            // while it is in flight.
            currentCall = api.uploadFileWithHeaders(headers, requestBody);
            currentCall.enqueue(new Callback<String>() {

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Result result = new Result();
                    result.setMessage(t.getMessage());
                    dispatchFailure(observer, result);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A successful HTTP status with a blank body still counts as a failure; only a
                    // non-blank body is parsed by dispatchResponse.
                    if (response.isSuccessful()) {
                        if (!StringUtils3.isBlank(response.body())) {
                            dispatchResponse(response, file, observer, listener);
                        } else {
                            Result result = new Result();
                            dispatchFailure(observer, result);
                        }
                    } else {
                        Result result = new Result();
                        dispatchFailure(observer, result);
                    }
                }

            });

        } else {
            saveExistingFile(context, data, file, observer);
        }

    }


    /**
     * Posts the same multipart form as uploadNewFile, but to the uploadUrl from the config. When
     * the CRC answer says the file exists, it reports the stored file through onMoocFileExists
     * instead. config must be non-null here, and a blank uploadUrl fails at once without sending
     * any request.
     */
    public final void uploadMoocFile(final LifecycleOwner context, final UploadProgressListener listener, final UriFile file, CloudUploadConfig config, MoocFileCrcResponse data, final Observer<Object> observer) {
        if (!data.isExist()) {
            String url = config.getUploadConfigs().get("uploadUrl");
            if (CommonUtils2.isBlank(url)) {
                dispatchFailure(observer, new Result());
                return;
            }
            Map<String, RequestBody> params = new HashMap<>();
            MultipartFormHelper.putStringPart(params, "puid", AccountManager.getInstance().getAccount().getPuid());

            UriRequestBody body = new UriRequestBody(file, new com.elnoren.mobile.dalnetia.upload.UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    if (listener != null) {
                        listener.onProgress(bytesWritten, contentLength, done);
                    }
                }
            });

            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            Map<String, String> headers = new HashMap<>();
            if (!config.getParams().isEmpty()) {
                for (String key : config.getParams().keySet()) {
                    headers.put(key, config.getParams().get(key));
                }
            }

            bodyBuilder.addFormDataPart("file", file.getName(), body);
            bodyBuilder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

            HttpClientBuilder clientBuilder = RetrofitProvider.createRetrofitBuilder();
            //是否是网盘  1 网盘 ；0 不是网盘 默认为0
            try {
                // Same interceptor rule as in requestMoocCrc: it is added only when isYunPan is 1,
                // and a parse failure leaves the client with no interceptor.
                if (config.getUploadConfigs() != null && !config.getUploadConfigs().isEmpty() && config.getUploadConfigs().containsKey("isYunPan") &&
                        (Integer.parseInt(config.getUploadConfigs().get("isYunPan")) == 1)) {
                    if (config.getUploadConfigs().containsKey("isMirror")) {
                        int isMirror = Integer.parseInt(config.getUploadConfigs().get("isMirror"));
                        String fid = config.getUploadConfigs().get("fid");
                        clientBuilder.addNetworkInterceptors(new MirrorTokenInterceptor(fid, isMirror));
                    } else {
                        clientBuilder.addNetworkInterceptors(new MirrorTokenInterceptor());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On this path the timeouts are always Integer.MAX_VALUE; the config's read and write
            // timeouts are not used.
            clientBuilder.setReadTimeoutMillis(Integer.MAX_VALUE);
            clientBuilder.setWriteTimeoutMillis(Integer.MAX_VALUE);

            DalneTiaApi api = clientBuilder.build(MirrorUtil.resolveYunPanBaseUrl("", 0, "")).create(DalneTiaApi.class);
            MultipartBody requestBody = bodyBuilder.build();

            // The target URL is passed on each call, and currentCall is replaced so cancelUpload
            // reaches this request.
            currentCall = api.uploadToUrl(url, headers, requestBody);
            currentCall.enqueue(new Callback<String>() {

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Result result = new Result();
                    dispatchFailure(observer, result);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils3.isBlank(response.body())) {
                        dispatchResponse(response, file, observer, listener);
                    } else {
                        Result result = new Result();
                        dispatchFailure(observer, result);
                    }
                }

            });

        } else {
            onMoocFileExists(file, data, observer);
        }

    }

    /**
     * Builds the result from the CRC answer itself, because the server already holds the file: the
     * answer's msg and result flag become the message and status, and the stored file gets a
     * parentPath holding its objectId. Unlike onUploadResponse, a false result flag still goes to
     * collectResult. Any exception, such as a null data object, ends in dispatchFailure.
     */
    public final void onMoocFileExists(final UriFile file, MoocFileCrcResponse data, Observer<Object> observer) {
        try {
            Result result = new Result();
            String msg = data.getMsg();
            DalneTiaFile1 cloudFile = data.getData();
            result.setMessage(msg);
            result.setStatus(data.getResult() ? 1 : 0);
            JSONObject parentPathObj = new JSONObject();
            parentPathObj.put("objectId", cloudFile.getObjectId());
            cloudFile.setParentPath(parentPathObj.toString());
            result.setData(cloudFile);
            collectResult(result, cloudFile, file, observer);
        } catch (Exception ex) {
            ex.printStackTrace();
            dispatchFailure(observer, new Result());
        }

    }

    /**
     * Decodes only the image header (inJustDecodeBounds) to read width and height without loading
     * pixels. A null file gives {0, 0}. If opening the stream throws, outWidth and outHeight keep
     * their default of 0.
     */
    public final long[] getImageSize(final UriFile file) {
        long[] values = {0, 0};
        if (file == null) {
            return values;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            Uri uri = file.getUri();
            InputStream is = AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(uri);
            NBSBitmapFactoryInstrumentation.decodeStream(is,null,options);
            if (is != null) {
                is.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        values[0] = options.outWidth;
        values[1] = options.outHeight;
        return values;
    }

    /**
     * Handles the server's reply after saveExistingFile registered stored content. A true result
     * flag gets a parentPath and goes to collectResult. A false flag goes to dispatchFailure, and
     * a JSONException is logged and also reported as a failure.
     */
    public final void onUploadResponse(final UriFile f, CloudUploadResponse response, Observer<Object> observer) {
        try {
            Result result = new Result();
            result.setMessage(response.getMsg());
            result.setStatus(response.getResult() ? 1 : 0);
            if (response.getResult()) {
                DalneTiaFile1 cloudFile = response.getData();
                // parentPath is stored as a JSON string with the single key objectId, in the form
                // {"objectId": <object id>}.
                JSONObject parentPathObj = new JSONObject();
                parentPathObj.put("objectId", cloudFile.getObjectId());
                cloudFile.setParentPath(parentPathObj.toString());
                collectResult(result, cloudFile, f, observer);
            } else {
                dispatchFailure(observer, result);
            }
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, null, e);
            dispatchFailure(observer, new Result());
        }
    }

    /**
     * Outside a batch (pendingUris is null), delivers the single Result with the file attached.
     * Inside a batch, it adds a JSON summary with the object id, resid, preview URL as imgUrl,
     * header width and height, byte length and local Uri.
     */
    public final void collectResult(Result result, DalneTiaFile1 cloudFile, final UriFile f, Observer<Object> observer) {
        if (pendingUris == null) {
            result.setData(cloudFile);
            observer.onChanged(result);
        } else {
            try {
                long[] imageInfo = getImageSize(f);
                JSONObject jo = new JSONObject();
                jo.put("objectid", cloudFile.getObjectId());
                jo.put("resid", cloudFile.getResid());
                jo.put("imgUrl", cloudFile.getPreviewUrl());
                jo.put("width", imageInfo[0]);
                jo.put("height", imageInfo[1]);
                jo.put("size", f.length());
                jo.put("localUri", f.getUri().toString());
                uploadedObjects.add(jo);
                // The list is delivered only when the count matches, and clearing pendingUris then
                // ends the batch. For example, with three pending Uris the first two successes
                // only add entries, and the third one sends the whole list.
                if (uploadedObjects.size() == pendingUris.size()) {
                    observer.onChanged(uploadedObjects);
                    pendingUris = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The failure paths above end here. Status 0 and the fixed message overwrite whatever the
     * Result held, so the observer always sees the same failure shape.
     */
    public final void dispatchFailure(Observer<Object> observer, Result result) {
        result.setStatus(0);
        result.setMessage("访问接口异常");
        observer.onChanged(result);
    }

    /**
     * Parses the raw upload reply. A missing result counts as false through optBoolean, and a
     * missing msg becomes an empty string. On success, data is mapped onto DalneTiaFile1 with
     * Gson. Invalid JSON is logged and reported as a generic failure.
     */
    public final void dispatchResponse(Response<String> response, UriFile f, Observer<Object> observer, UploadProgressListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(response.body());

            Result result = new Result();
            boolean resultA = jsonObject.optBoolean("result");
            result.setMessage(jsonObject.optString("msg"));
            result.setStatus(resultA ? 1 : 0);

            if (resultA) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // A true result without a "data" object is reported as a failure.
                if (dataJson == null) {
                    dispatchFailure(observer, result);
                    return;
                }
                DalneTiaFile1 cloudFile = GsonHolder.gson().fromJson(dataJson.toString(), DalneTiaFile1.class);
                JSONObject parentPathObj = new JSONObject();
                parentPathObj.put("objectId", cloudFile.getObjectId());
                cloudFile.setParentPath(parentPathObj.toString());
                result.setData(cloudFile);
                collectResult(result, cloudFile, f, observer);
            } else {
                dispatchFailure(observer, result);
            }
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, null, e);
            dispatchFailure(observer, new Result());
        }
    }

    /**
     * Registers content the cloud disk already holds for the current account by sending the file's
     * length, name, the current time in milliseconds and the CRC from the check answer, so no file
     * bytes are sent. data.getData() must be non-null, and the reply goes to onUploadResponse.
     */
    public final void saveExistingFile(final LifecycleOwner context, FileCrcResponse data, final UriFile f, final Observer<Object> observer) {
        HttpClientBuilder builder = RetrofitProvider.createRetrofitBuilder();
        builder.addNetworkInterceptors(new MirrorTokenInterceptor());
        DalneTiaApi api = builder.build(PanConfig.yunPanUrl).create(DalneTiaApi.class);
        LiveData<Resource2<CloudUploadResponse>> liveData = api.createFileFromCrc(AccountManager.getInstance().getAccount().getPuid(),
                f.length(), f.getName(), System.currentTimeMillis(),
                data.getData().getCrc());
        liveData.observe(context, new Observer<Resource2<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                if (resource.isSuccess() && resource.data != null) {
                    onUploadResponse(f, resource.data, observer);
                } else if (resource.isError()) {
                    Result result = new Result();
                    dispatchFailure(observer, result);
                }
            }
        });
    }

    /**
     * 计算文件内容的校验值
     *
     * @param file Uri
     * @return 校验值，失败时为空字符串
     */
    public final String readContent(UriFile file) {
        // An empty string is returned whenever the stream can't be opened or hashed. The stream is
        // closed in every case.
        String md5 = "";
        InputStream inputStream = null;
        try {
            inputStream = AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(file.getUri());
            // Md5Util hashes the whole stream, so a large file is read in full before the check
            // request can be built.
            md5 = Md5Util.computeMd5Hex(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(inputStream);
        }
        return !StringUtils3.isEmpty(md5) ? md5 : "";
    }

    /**
     * Progress callbacks for the caller: onStart fires once from each uploadUri call before the
     * file is loaded, and onProgress receives the byte counts that the request body reports during
     * a multipart upload.
     */
    public interface UploadProgressListener {

        void onStart();

        void onProgress(long bytesWritten, long contentLength, boolean done);
    }
}
