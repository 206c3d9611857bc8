/*
 * A lifecycle-bound form of the digest-first upload that reports results to an Observer<Result>.
 * The storage check and the digest-based share creation return LiveData observed with a
 * LifecycleOwner, so their answers arrive only while that owner is active. uploadFromUri loads the
 * file, observeFileCrc asks whether the content is stored, and dispatchCrcResult either posts a
 * multipart upload to the share endpoint or has shareByCrc create the entry from the digest. There
 * is no owned-folder branch: every request addresses the folder's share info.
 */
package com.elnoren.mobile.dalnetia.upload;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.dalnetia.Md5Util;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import network.ResponseConverter;
import app.content.GsonHolder;
import app.mirror.PanConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Like the callback-based uploader, it keeps no per-upload state; the owner, file, folder and
 * observer are passed down each call.
 */
public class LiveDalneTiaUploader {

    private static LiveDalneTiaUploader instance;

    /**
     * Lazy singleton; the second check inside the lock stops a waiting thread from creating a
     * second instance.
     */
    public static LiveDalneTiaUploader getInstance() {
        if (instance == null) {
            synchronized (LiveDalneTiaUploader.class) {
                if (instance == null) {
                    instance = new LiveDalneTiaUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the share entry from the server's digest. The arguments go in this order: puid, file
     * length, file name, share id, digest, then the share's rw resid. The result is observed on
     * the given owner, so nothing is delivered after that owner is destroyed.
     */
    private void shareByCrc(LifecycleOwner lifecycleOwner, FileCrcResponse data, UriFile file,
                            DalneTiaFile1 saveFolder, Observer<Result> listener) {
        RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        return GsonHolder.gson().fromJson(response, CloudUploadResponse.class);
                    }
                }).build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .createShareFile(AccountManager.getInstance().getAccount().getPuid(),
                        file.length(),
                        file.getName(),
                        saveFolder.getShareInfo().getShareid(),
                        data.getData().getCrc(),
                        saveFolder.getShareInfo().getRw().getResid()
                )
                .observe(lifecycleOwner, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> apiResponse) {
                        // Resource2 first emits a loading state, so only settled emissions are
                        // inspected; a success with data is turned into a Result.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    notifyUploadResponse(apiResponse.data, listener);
                                }
                            } else if (apiResponse.isError()) {
                                // TODO: 处理请求失败
                            }
                        }
                    }
                });
    }

    /**
     * Reads the whole Uri through the ContentResolver and returns the hex string from
     * Md5Util.computeMd5Hex; on any exception it prints the error and returns an empty string.
     */
    private String computeFileCrc(UriFile file) {
        String crc = "";
        try {
            InputStream inputStream = AppLifecycleManager.getInstance()
                    .getApplication()
                    .getContentResolver()
                    .openInputStream(file.getUri());
            crc = Md5Util.computeMd5Hex(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils3.isEmpty(crc)) {
            crc = "";
        }
        return crc;
    }

    /**
     * Sets the message and sets the status to 1 or 0 from getResult(). On success it writes the
     * {"objectId": ...} JSON into the returned file's parentPath; the Result itself carries only
     * the message and status.
     */
    private void notifyUploadResponse(CloudUploadResponse response,
                                      Observer<Result> listener) {
        try {
            Result result = new Result();
            result.setMessage(response.getMsg());
            result.setStatus(!response.getResult() ? 0 : 1);
            if (response.getResult()) {
                DalneTiaFile1 file = response.getData();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", file.getObjectId());
                file.setParentPath(jsonObject.toString());
            }
            // Called inside the try, so a JSONException from put skips the notification entirely.
            listener.onChanged(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the raw upload reply with org.json. A missing "result" key reads as false. Only when
     * result is true is the "data" object mapped through Gson, given its parentPath and delivered,
     * so a false result or an invalid body reaches the listener not at all.
     */
    private void notifyJsonResponse(Response<String> response, Observer<Result> listener) {
        try {
            JSONObject respJson = new JSONObject(response.body());
            Result result = new Result();
            boolean respResult = respJson.optBoolean("result");
            result.setMessage(respJson.optString("msg"));
            result.setStatus(!respResult ? 0 : 1);
            if (respResult) {
                JSONObject jsonObject = respJson.optJSONObject("data");
                DalneTiaFile1 file = GsonHolder.gson().fromJson(jsonObject.toString(),
                        DalneTiaFile1.class);

                JSONObject objectIdJsonObject = new JSONObject();
                objectIdJsonObject.put("objectId", file.getObjectId());
                file.setParentPath(objectIdJsonObject.toString());
                result.setData(file);
                listener.onChanged(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The digest is computed synchronously while the call arguments are built. The storage-check
     * answer is observed on the owner and, when it settles successfully with data, goes to
     * dispatchCrcResult.
     */
    private void observeFileCrc(LifecycleOwner lifecycleOwner,
                                UriFile file,
                                DalneTiaFile1 saveFolder,
                                Observer<Result> listener) {
        RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody responseBody) throws IOException {
                        String data = responseBody.string();
                        return GsonHolder.gson().fromJson(data, FileCrcResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .getCrcStorageStatus(AccountManager.getInstance().getAccount().getPuid(),
                        computeFileCrc(file))
                .observe(lifecycleOwner, new Observer<Resource2<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<FileCrcResponse> apiResponse) {
                        // Emissions still loading are ignored; only a success carrying data moves
                        // the upload forward.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    dispatchCrcResult(lifecycleOwner,
                                            file,
                                            apiResponse.data,
                                            saveFolder,
                                            listener);
                                }
                            } else if (apiResponse.isError()) {
                                // TODO: 处理请求失败
                            }
                        }
                    }
                });
    }

    /**
     * When isExist() is false, the file is posted to uploadToShare with "fldid" taken from the
     * share's rw resid plus the puid and share id. When it is true, shareByCrc creates the entry
     * from the digest.
     */
    private void dispatchCrcResult(LifecycleOwner lifecycleOwner,
                                   UriFile saveFile,
                                   FileCrcResponse data,
                                   DalneTiaFile1 saveFolder,
                                   Observer<Result> listener) {
        if (!data.isExist()) {
            // Progress is discarded because this uploader reports only final results.
            UriRequestBody requestBody = new UriRequestBody(saveFile, new UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", saveFile.getName(), requestBody)
                    .addFormDataPart("fldid", saveFolder.getShareInfo().getRw().getResid())
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                    .addFormDataPart("shareid", saveFolder.getShareInfo().getShareid());
            // This call uses enqueue rather than LiveData, so its response is handled whatever
            // state the LifecycleOwner is in; the timeouts of Integer.MAX_VALUE milliseconds come
            // to about 24.8 days.
            RetrofitProvider
                    .createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor())
                    .setWriteTimeoutMillis(Integer.MAX_VALUE)
                    .setReadTimeoutMillis(Integer.MAX_VALUE)
                    .build(PanConfig.yunPanUrl)
                    .create(DalneTiaApi.class)
                    .uploadToShare(builder.build())
                    .enqueue(new Callback<String>() {

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Only a 2xx response with a non-blank body is passed on for parsing.
                            if (response.isSuccessful() && !StringUtils3.isBlank(response.body())) {
                                notifyJsonResponse(response, listener);
                            }
                        }
                    });
        } else {
            shareByCrc(lifecycleOwner, data, saveFile, saveFolder, listener);
        }
    }

    /**
     * A null Uri does nothing. File loading uses observeForever, so it is not bound to the owner,
     * while the later network steps are observed on it.
     */
    public void uploadFromUri(LifecycleOwner lifecycleOwner,
                              Uri file,
                              DalneTiaFile1 currentFolder,
                              Observer<Result> listener) {
        if (file != null) {
            UriFile.factory().getLoader().loadFile(AppLifecycleManager.getInstance().getApplication(), file)
                    .observeForever(new Observer<UriFile>() {
                        @Override
                        public void onChanged(@Nullable UriFile uriFile) {
                            observeFileCrc(lifecycleOwner, uriFile, currentFolder, listener);
                        }
                    });
        }
    }
}
