/*
 * Uploads a file picked by content Uri, either to the default cloud space or to a URL given in the
 * config. An optional server-side check lets an already stored file be registered without sending
 * its bytes. uploadWithConfig loads the file, then dispatches to a CRC check (checkCloudCrc or
 * checkMoocCrc) or straight to uploadCloudFile or uploadMoocFile; when the check reports the file
 * exists, the server is asked for the record instead of a multipart upload. Reported outcomes go
 * through notifyResult, which hands a Result to the callback and then resets the shared
 * mirrorConfig. All uploads share one lazily created instance, along with its mirrorConfig and
 * currentCall.
 */
package com.elnoren.mobile.dalnetia.upload;

import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.dalnetia.Md5Util;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.MoocFileCrcResponse;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net2.RetrofitProvider;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.content.GsonHolder;
import app.mirror.MirrorUtil;
import app.util4.CommonUtils2;
import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class CloudUploader {
    /**
     * Log tag passed to the log writer when a reply cannot be parsed as JSON.
     */
    public static final String TAG = "a";

    public static CloudUploader instance;
    /**
     * Most recent multipart upload call, assigned by uploadCloudFile and uploadMoocFile. The CRC
     * queries never touch it.
     */
    public Call<String> currentCall;
    /**
     * Mirror settings shared by every request this instance builds: they select the base URL and
     * configure the MirrorTokenInterceptor. It starts as non-mirror (isMirror 0, empty config) for
     * the account's fid and is put back in that state after each reported result.
     */
    public MirrorConfig mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner one stops two threads that both saw null from each creating an instance.
     */
    public static CloudUploader getInstance() {
        if (instance == null) {
            synchronized (CloudUploader.class) {
                if (instance == null)
                    instance = new CloudUploader();
            }
        }
        return instance;

    }

    //上传到空间  没有校验crc
    public final void uploadCloudNoCrc(final UriFile uriFile, final CloudUploadConfig cloudUploadConfig,
                                       final UploadCallback listener) {
        // A synthetic reply with exist false makes uploadCloudFile take its multipart branch, so
        // the server CRC lookup is skipped.
        FileCrcResponse crcResponse = new FileCrcResponse();
        crcResponse.setExist(false);
        uploadCloudFile(uriFile, cloudUploadConfig, crcResponse, listener);
    }

    //通知结果
    public final void notifyResult(Result result, UploadCallback listener) {
        // The callback runs before the reset below, so it still sees the mirror settings that
        // applied to this upload. listener must be non-null; every caller checks it first.
        listener.onResult(result);
        if (mirrorConfig == null) {
            // Re-created only if null. Otherwise the existing object is updated in place, so
            // settings passed to updateMirrorConfig cover only the next result.
            mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
        } else {
            //还原参数配置
            mirrorConfig.setMirrorConfig("");
            mirrorConfig.setIsMirror(0);
            mirrorConfig.setFid(AccountManager.getInstance().getAccount().getFid());
        }
    }

    /**
     * Returns null until the first multipart upload has been started.
     */
    public Call<String> getCall() {
        return currentCall;
    }
    /**
     * Computes the MD5 hex digest of the file's content; this is the value sent to the server as
     * the CRC in both checks. Any failure to open or read the stream is printed and yields an
     * empty string. It runs synchronously on the calling thread and reads the whole file.
     */
    public final String readFileText(UriFile uriFile) {

        String fileMd5 = "";
        try (InputStream inputStream =
                     AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(uriFile.getUri
                             ())) {
            fileMd5 = Md5Util.computeMd5Hex(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils3.isEmpty(fileMd5) ? "" : fileMd5;
    }

    /**
     * Returns {width, height} of an image without decoding its pixels; for example, a 1920 by 1080
     * photo gives [1920, 1080]. A null uriFile returns {0, 0}. On a read error the values are
     * whatever the options hold after the failed decode.
     */
    public final long[] readImageSize(UriFile uriFile) {
        long[] size = new long[2];
        if (uriFile == null) {
            return size;
        }
        long width = 0;
        long height = 0;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are parsed, so no bitmap memory is allocated, and the size comes back
        // through opts.
        opts.inJustDecodeBounds = true;
        try (InputStream inputStream = AppLifecycleManager.getInstance().getApplication()
                .getContentResolver().openInputStream(uriFile.getUri())) {
            NBSBitmapFactoryInstrumentation.decodeStream(inputStream, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        width = opts.outWidth;
        height = opts.outHeight;
        size[0] = width;
        size[1] = height;

        return size;
    }

    /**
     * Turns the check reply for an already stored file into a Result without any upload. Status is
     * 1 when result is true, the payload is the reply's data with parentPath set to a JSON object
     * holding its objectId, and the mirror fields come from mirrorConfig. Unlike
     * handleUploadResponse, data is used whatever the result flag says. Any exception, such as one
     * from a missing data object, is reported to the listener with its message.
     */
    public final void handleMoocCrcExists(final UriFile file, MoocFileCrcResponse crcResponse, final UploadCallback listener) {
        try {
            Result<DalneTiaFile1> result = new Result<>();
            String msg = crcResponse.getMsg();
            DalneTiaFile1 dalneTiaFile1 = crcResponse.getData();
            result.setMessage(msg);
            result.setStatus(crcResponse.getResult() ? 1 : 0);
            // Example: objectId abc gives parentPath {"objectId":"abc"}.
            JSONObject parent = new JSONObject();
            parent.put("objectId", dalneTiaFile1.getObjectId());
            dalneTiaFile1.setParentPath(parent.toString());
            dalneTiaFile1.setIsMirror(mirrorConfig.getIsMirror());
            // Only in mirror mode does the file take the mirror fid and a mirror JSON built from
            // it; otherwise its own fid is kept.
            if (mirrorConfig.getIsMirror() == 1) {
                //镜像存储
                dalneTiaFile1.setFid(mirrorConfig.getFid());
                dalneTiaFile1.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
            }
            result.setData(dalneTiaFile1);
            if (listener != null) {
                result.setMessage(crcResponse.getMsg());
                notifyResult(result, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                Result<DalneTiaFile1> result = new Result<>();
                result.setMessage(e.getMessage());
                notifyResult(result, listener);
            }
        }
    }


    /**
     * Builds the Result for the typed reply of the create-from-CRC call. The message and status
     * always come from the reply. The file payload, its parentPath and its mirror fields are
     * filled only when result is true. Only JSONException is caught here.
     */
    public final void handleUploadResponse(CloudUploadResponse cloudUploadResponse, UploadCallback listener) {
        try {
            Result<DalneTiaFile1> result = new Result<>();
            result.setMessage(cloudUploadResponse.getMsg());
            result.setStatus(cloudUploadResponse.getResult() ? 1 : 0);
            if (cloudUploadResponse.getResult()) {
                DalneTiaFile1 dalneTiaFile1 = cloudUploadResponse.getData();
                JSONObject parent = new JSONObject();
                parent.put("objectId", dalneTiaFile1.getObjectId());
                dalneTiaFile1.setParentPath(parent.toString());
                dalneTiaFile1.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    //镜像存储
                    dalneTiaFile1.setFid(mirrorConfig.getFid());
                    dalneTiaFile1.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                }
                result.setData(dalneTiaFile1);
            }
            if (listener != null) {
                result.setMessage(cloudUploadResponse.getMsg());
                notifyResult(result, listener);
            }
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, null, e);
            if (listener != null) {
                Result<DalneTiaFile1> result = new Result<>();
                result.setMessage(e.getMessage());
                notifyResult(result, listener);
            }
        }
    }

    /**
     * Asks the server to create the file record from a known CRC instead of sending bytes. A
     * non-success HTTP reply or an empty body produces an empty result.
     */
    public final void queryCloudUploadResult(FileCrcResponse fileCrcResponse, final UriFile file, final UploadCallback listener) {
        // Sends the account puid, the file's length and name, the current time in milliseconds and
        // the CRC from the check reply. Both file and getData() must therefore be non-null.
        RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .createFileFromCrcCall(AccountManager.getInstance().getAccount().getPuid(), file.length(), file.getName(), System.currentTimeMillis(),
                        fileCrcResponse.getData().getCrc()).enqueue(new Callback<CloudUploadResponse>() {
                    @Override
                    public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                        if (listener != null) {
                            Result<DalneTiaFile1> result = new Result<>();
                            result.setMessage(t.getMessage());
                            notifyResult(result, listener);
                        }

                    }

                    @Override
                    public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                        // A reply is handled only when the HTTP call succeeded and Retrofit
                        // produced a body. Otherwise the listener gets a Result with no message
                        // and no data.
                        if (response.isSuccessful() && response.body() != null) {
                            handleUploadResponse(response.body(), listener);
                        } else if (listener != null) {
                            Result<DalneTiaFile1> result = new Result<>();
                            notifyResult(result, listener);
                        }
                    }
                });
    }

    /**
     * Parses the raw upload reply; on a JSON parse error it logs, and the listener gets a result
     * carrying the error message.
     */
    public final void handleUploadBody(Response<String> response, UploadCallback listener) {
        try {
            // A body that is not a JSON object throws JSONException and takes the catch branch
            // below.
            JSONObject jsonObject = new JSONObject(response.body());
            Result<DalneTiaFile1> result = new Result<>();
            // A missing or non-boolean result field reads as false, giving status 0 with only the
            // msg text.
            boolean resultStatus = jsonObject.optBoolean("result");
            result.setMessage(jsonObject.optString("msg"));

            result.setStatus(resultStatus ? 1 : 0);
            if (resultStatus) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // When result is true but "data" is missing, dataJson is null and the
                // NullPointerException is not caught here.
                DalneTiaFile1 dalneTiaFile1 = GsonHolder.gson().fromJson(dataJson.toString(), DalneTiaFile1.class);
                //父目录对象为 objectId
                JSONObject parent = new JSONObject();
                parent.put("objectId", dalneTiaFile1.getObjectId());
                dalneTiaFile1.setParentPath(parent.toString());
                dalneTiaFile1.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    //镜像存储
                    dalneTiaFile1.setFid(mirrorConfig.getFid());
                    dalneTiaFile1.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                }
                result.setData(dalneTiaFile1);
            }
            if (listener != null) {
                notifyResult(result, listener);
            }
        } catch (JSONException jsonException) {
            LogFacade.createWriter().e(TAG, null, jsonException);
            if (listener != null) {
                Result<DalneTiaFile1> result = new Result<>();
                result.setMessage(jsonException.getMessage());
                notifyResult(result, listener);
            }
        }

    }

    /**
     * Asks the cloud space whether content with this file's digest is already stored, then hands
     * the reply to uploadCloudFile. That method uploads the bytes when the content is not stored
     * and requests the record when it is. The digest is computed while the call is built, so the
     * whole file is read on the caller's thread before the request is enqueued. A failed request,
     * or an unsuccessful or empty reply, ends with a Result for the listener and no upload.
     */
    public final void checkCloudCrc(final UriFile uriFile, final CloudUploadConfig cloudUploadConfig,
                                    final UploadCallback listener) {
        RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, FileCrcResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).getCrcStorageStatusCall(AccountManager
                .getInstance().getAccount().getPuid(), readFileText(uriFile))
                .enqueue(new Callback<FileCrcResponse>() {
                    @Override
                    public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                        if (listener != null) {
                            Result<DalneTiaFile1> result = new Result<>();
                            result.setMessage(t.getMessage());
                            notifyResult(result, listener);
                        }
                    }

                    @Override
                    public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            uploadCloudFile(uriFile, cloudUploadConfig, response.body(), listener);
                        } else {
                            if (listener != null) {
                                Result<DalneTiaFile1> result = new Result<>();
                                notifyResult(result, listener);
                            }
                        }

                    }
                });
    }


    /**
     * Works like checkCloudCrc, but against the uploadCrcUrl given in the config, and the reply
     * goes to uploadMoocFile. Without that URL the check is skipped and the file is uploaded
     * directly.
     */
    public final void checkMoocCrc(final UriFile uriFile, final CloudUploadConfig cloudUploadConfig, final UploadCallback listener) {
        String uploadCrcUrl = cloudUploadConfig.getUploadConfigs().get("uploadCrcUrl");
        if (CommonUtils2.isBlank(uploadCrcUrl)) {
            //没有校验crc的接口  直接上传
            MoocFileCrcResponse moocFileCrcResponse = new MoocFileCrcResponse();
            moocFileCrcResponse.setExist(false);
            uploadMoocFile(uriFile, cloudUploadConfig, moocFileCrcResponse, listener);
            return;
        }
        HttpClientBuilder clientBuilder = RetrofitProvider.createRetrofitBuilder();

        // Extra interceptors come from the config. isYunPan "1" with an isMirror entry adds one
        // carrying that fid and the parsed isMirror; isYunPan "1" without isMirror adds a
        // no-argument one; anything else adds none. For example, {isYunPan=1, isMirror=1, fid=f}
        // adds MirrorTokenInterceptor(f, 1). A non-numeric isYunPan or isMirror throws
        // NumberFormatException, which is printed, and the request then goes out without these
        // interceptors.
        try {
            if (cloudUploadConfig.getUploadConfigs() != null && !cloudUploadConfig.getUploadConfigs().isEmpty()) {
                if (cloudUploadConfig.getUploadConfigs().containsKey("isYunPan") && Integer
                        .parseInt(cloudUploadConfig.getUploadConfigs().get("isYunPan")) == 1) {
                    //是云盘存储
                    if (cloudUploadConfig.getUploadConfigs().containsKey("isMirror")) {
                        //包含mirror存储
                        int isMirror = Integer.parseInt(cloudUploadConfig.getUploadConfigs().get("isMirror"));
                        String fid = cloudUploadConfig.getUploadConfigs().get("fid");
                        clientBuilder.addNetworkInterceptors(new MirrorTokenInterceptor(fid, isMirror));
                    } else {
                        //不是镜像存储
                        clientBuilder.addNetworkInterceptors(new MirrorTokenInterceptor());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The interceptor built from the shared mirrorConfig is always added after any taken from
        // the config, and the base URL also comes from mirrorConfig. The CRC URL itself is passed
        // to the call.
        clientBuilder.addNetworkInterceptors(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<MoocFileCrcResponse>() {
                    @Override
                    public MoocFileCrcResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, MoocFileCrcResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(),
                mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .getMoocCrcStatusCall(uploadCrcUrl, AccountManager.getInstance().getAccount().getPuid(), readFileText(uriFile))
                .enqueue(new Callback<MoocFileCrcResponse>() {
                    @Override
                    public void onFailure(Call<MoocFileCrcResponse> call, Throwable t) {
                        if (listener != null) {
                            Result<DalneTiaFile1> result = new Result<>();
                            result.setMessage(t.getMessage());
                            notifyResult(result, listener);
                        }
                    }

                    @Override
                    public void onResponse(Call<MoocFileCrcResponse> call, Response<MoocFileCrcResponse> response) {
                        // A successful reply with a body continues to uploadMoocFile, which either
                        // uploads the bytes or reports the stored file.
                        if (response.isSuccessful() && response.body() != null) {
                            uploadMoocFile(uriFile, cloudUploadConfig, response.body(), listener);
                        } else {
                            if (listener != null) {
                                Result<DalneTiaFile1> result = new Result<>();
                                notifyResult(result, listener);
                            }
                        }
                    }
                });
    }

    /**
     * Copies the given settings into the shared mirrorConfig object and leaves it unchanged for
     * null. They apply to requests built afterwards and last until the next notifyResult resets
     * them.
     */
    public void updateMirrorConfig(MirrorConfig config) {
        if (config != null) {
            mirrorConfig.setMirrorConfig(config.getMirrorConfig());
            mirrorConfig.setIsMirror(config.getIsMirror());
            mirrorConfig.setFid(config.getFid());
        }
    }

    /**
     * Branches on the check reply. When the file is not stored yet, it sends the bytes as a
     * multipart form to the cloud space; otherwise it asks the server to create the record from
     * the CRC. On the upload branch, a null file is reported as a failure without any request.
     * cloudUploadConfig may be null here.
     */
    public final void uploadCloudFile(final UriFile file, final CloudUploadConfig cloudUploadConfig, FileCrcResponse
            fileCrcResponse, final UploadCallback listener) {
        final boolean isExists = fileCrcResponse.isExist();
        if (!isExists) {
            //文件不存在
            if (file == null) {
                if (listener != null) {
                    Result<DalneTiaFile1> result = new Result<>();
                    result.setMessage("上传失败");
                    notifyResult(result, listener);
                }
                return;
            }

            MultipartFormHelper.putStringPart(new HashMap<>(), "puid", AccountManager.getInstance().getAccount().getPuid());
            // Streams the file from its Uri while reporting progress. The long byte counts are
            // narrowed to int for the callback, so counts above Integer.MAX_VALUE wrap.
            UriRequestBody body = new UriRequestBody(file, new UploadProgressListener() {
                @Override
                public void onProgress(long progress, long total, boolean done) {

                    if (listener != null) {
                        listener.onProgress((int) progress, (int) total);
                    }
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Map<String, String> headers = new HashMap<>();
            // The config's params become HTTP headers of the upload, not form fields; a null
            // config sends no extra headers.
            if (cloudUploadConfig != null && !cloudUploadConfig.getParams().isEmpty()) {
                Set<String> set = cloudUploadConfig.getParams().keySet();
                for (String key : set) {
                    headers.put(key, cloudUploadConfig.getParams().get(key));
                }
            }
            // The form carries two parts: file, named after the file and streamed from the Uri,
            // and puid for the current account.
            builder.addFormDataPart("file", file.getName(), body).addFormDataPart("puid", AccountManager.getInstance().getAccount()
                    .getPuid());
            // currentCall is replaced before enqueueing, so getCall returns this upload. Read and
            // write timeouts of Integer.MAX_VALUE milliseconds, about 24.8 days, keep slow
            // transfers of large files from being cut off.
            currentCall =
                    RetrofitProvider.createRetrofitBuilder()
                            .addNetworkInterceptors(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                            .setReadTimeoutMillis(Integer.MAX_VALUE)
                            .setWriteTimeoutMillis(Integer.MAX_VALUE)
                            .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                            .create(DalneTiaApi.class)
                            .uploadFileWithHeaders(headers, builder.build());
            currentCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (listener != null) {
                        Result<DalneTiaFile1> result = new Result<>();
                        result.setMessage(t.getMessage());
                        notifyResult(result, listener);
                    }
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a successful HTTP status with a non-blank body is parsed; anything else
                    // gives the listener an empty Result.
                    if (response.isSuccessful() && !StringUtils3.isBlank(response.body())) {
                        handleUploadBody(response, listener);
                    } else {
                        if (listener != null) {
                            Result<DalneTiaFile1> result = new Result<>();
                            notifyResult(result, listener);
                        }
                    }

                }
            });
        } else {
            //后台直接返回结果
            queryCloudUploadResult(fileCrcResponse, file, listener);
        }
    }


    /**
     * Needs a non-null config with uploadUrl in uploadConfigs, since params and uploadConfigs are
     * read without null checks. A blank URL notifies the listener, if there is one.
     */
    public final void uploadMoocFile(final UriFile file, final CloudUploadConfig cloudUploadConfig,
                                     MoocFileCrcResponse moocFileCrcResponse, final UploadCallback listener) {
        final boolean isExists = moocFileCrcResponse.isExist();
        if (!isExists) {
            String uploadUrl = cloudUploadConfig.getUploadConfigs().get("uploadUrl");
            // The URL is checked before the file, so a blank URL together with a null file reports
            // the URL message.
            if (CommonUtils2.isBlank(uploadUrl)) {
                if (listener != null) {
                    Result<DalneTiaFile1> result = new Result<>();
                    result.setMessage("上传文件出错了");
                    notifyResult(result, listener);
                }
                return;
            }
            if (file == null) {
                if (listener != null) {
                    Result<DalneTiaFile1> result = new Result<>();
                    result.setMessage("上传失败");
                    notifyResult(result, listener);
                }
                return;
            }

            MultipartFormHelper.putStringPart(new HashMap<>(), "puid", AccountManager.getInstance().getAccount().getPuid());
            UriRequestBody body = new UriRequestBody(file, new UploadProgressListener() {
                @Override
                public void onProgress(long progress, long total, boolean done) {
                    if (listener != null) {
                        listener.onProgress((int) progress, (int) total);
                    }
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Map<String, String> headers = new HashMap<>();
            // As in uploadCloudFile, the params are sent as headers rather than form fields.
            if (!cloudUploadConfig.getParams().isEmpty()) {
                Set<String> set = cloudUploadConfig.getParams().keySet();
                for (String key : set) {
                    headers.put(key, cloudUploadConfig.getParams().get(key));
                }
            }
            builder.addFormDataPart("file", file.getName(), body).addFormDataPart("puid", AccountManager.getInstance().getAccount()
                    .getPuid());

            // Only interceptors derived from uploadConfigs are added here, under the same rules
            // and parse-error handling as in checkMoocCrc. Unlike the other requests, none is
            // built from mirrorConfig, though the base URL still is.
            HttpClientBuilder clientBuilder = RetrofitProvider.createRetrofitBuilder();
            try {
                if (cloudUploadConfig.getUploadConfigs() != null && !cloudUploadConfig.getUploadConfigs().isEmpty()) {
                    if (cloudUploadConfig.getUploadConfigs().containsKey("isYunPan") && Integer
                            .parseInt(cloudUploadConfig.getUploadConfigs().get("isYunPan")) == 1) {
                        //是云盘存储
                        if (cloudUploadConfig.getUploadConfigs().containsKey("isMirror")) {
                            //包含mirror存储
                            int isMirror = Integer.parseInt(cloudUploadConfig.getUploadConfigs().get("isMirror"));
                            String fid = cloudUploadConfig.getUploadConfigs().get("fid");
                            clientBuilder.addNetworkInterceptors(new MirrorTokenInterceptor(fid, isMirror));
                        } else {
                            //不是镜像存储
                            clientBuilder.addNetworkInterceptors(new MirrorTokenInterceptor());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // currentCall is replaced so getCall returns this upload. The configured uploadUrl is
            // passed to the call, and the timeouts are lifted as in uploadCloudFile.
            currentCall = clientBuilder.setReadTimeoutMillis(Integer.MAX_VALUE).setWriteTimeoutMillis(Integer.MAX_VALUE).build
                    (MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create
                    (DalneTiaApi.class)
                    .uploadToUrl
                            (uploadUrl, headers, builder.build());

            currentCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (listener != null) {
                        Result<DalneTiaFile1> result = new Result<>();
                        result.setMessage(t.getMessage());
                        notifyResult(result, listener);
                    }
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils3.isBlank(response.body())) {
                        handleUploadBody(response, listener);
                    } else {
                        if (listener != null) {
                            Result<DalneTiaFile1> result = new Result<>();
                            notifyResult(result, listener);
                        }
                    }

                }
            });
        } else {
            //后台直接返回结果
            handleMoocCrcExists(file, moocFileCrcResponse, listener);
        }
    }

    /**
     * Uploads with no config, which always goes to the cloud space and skips the CRC check.
     */
    public void upload(Uri uri, final UploadCallback listener) {
        uploadWithConfig(uri, null, listener);
    }

    /**
     * With a null Uri nothing happens and the listener is not called. Otherwise onStart fires, the
     * file is loaded asynchronously as a UriFile, and the observer chooses a path from the config;
     * with no config, the file goes to the cloud space without a check.
     */
    public void uploadWithConfig(Uri mUri, final CloudUploadConfig cloudUploadConfig,
                                 final UploadCallback listener) {
        if (mUri != null) {
            if (listener != null)
                listener.onStart();
            final LiveData<UriFile> liveData =
                    UriFile.factory().getLoader().loadFile(AppLifecycleManager.getInstance().getApplication(), mUri);
            // observeForever needs no lifecycle owner. The observer stays registered, so each
            // value the LiveData delivers runs this dispatch, and uriFile may be null.
            liveData.observeForever(new Observer<UriFile>() {
                @Override
                public void onChanged(@Nullable final UriFile uriFile) {
                    if (cloudUploadConfig == null){
                        uploadCloudNoCrc(uriFile, null, listener);
                        return;
                    }
                    Map<String, String> map = cloudUploadConfig.getUploadConfigs();
                    boolean checkCrc = true;
                    if (map != null) {
                        // The checkCrc flag is removed from the caller's map, so this upload
                        // consumes it and it does not count toward the emptiness tests below. Only
                        // "0" disables the check; any other value, or no entry, leaves it on.
                        String checkCrc1 = map.remove("checkCrc");
                        if ("0".equals(checkCrc1)) {
                            checkCrc = false;
                        }
                    }

                    // Examples: {checkCrc=0, uploadUrl=u} uploads to u without a check;
                    // {checkCrc=0} leaves an empty map and uploads to the cloud space.
                    // {uploadUrl=u} checks through checkMoocCrc, and {checkCrc=1} leaves an empty
                    // map and checks through checkCloudCrc.
                    if (!checkCrc) {
                        //不检测CRC 直接上传
                        if (map != null && !map.isEmpty()) {
                            if (CommonUtils2.isNotBlank(map.get("uploadUrl"))) {
                                //mooc
                                uploadMoocNoCrc(uriFile, cloudUploadConfig, listener);
                            } else {
                                //云盘空间
                                uploadCloudNoCrc(uriFile, cloudUploadConfig, listener);
                            }

                        } else {
                            //默认是上传到云盘的
                            uploadCloudNoCrc(uriFile, cloudUploadConfig, listener);
                        }

                        return;
                    }
                    // A non-empty uploadConfigs selects the configurable check, which itself falls
                    // back to a direct upload when uploadCrcUrl is blank.
                    if (cloudUploadConfig != null && !cloudUploadConfig.getUploadConfigs().isEmpty()) {
                        checkMoocCrc(uriFile, cloudUploadConfig, listener);
                    } else {
                        //空间的crc检测
                        checkCloudCrc(uriFile, cloudUploadConfig, listener);
                    }
                }
            });
        }
    }

    /**
     * Same shortcut as uploadCloudNoCrc, but for the configurable URL: a synthetic reply with
     * exist false forces the multipart branch of uploadMoocFile.
     */
    public final void uploadMoocNoCrc(UriFile uriFile, CloudUploadConfig cloudUploadConfig, UploadCallback listener) {
        MoocFileCrcResponse response = new MoocFileCrcResponse();
        response.setExist(false);
        uploadMoocFile(uriFile, cloudUploadConfig, response, listener);
    }
}
