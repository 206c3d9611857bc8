/*
 * Uploads a file chosen by Uri into a cloud-drive folder, and skips the byte transfer when the
 * server already holds the same content. uploadFromUri loads the file and requestFileCrc sends a
 * digest computed on the device; dispatchCrcResult then sends the server's answer down an
 * owned-folder path or a share-folder path. Each path either posts a multipart upload or, when the
 * server reports the content exists, creates the entry from the digest. Each request builds its
 * own Retrofit client with MirrorTokenInterceptor against PanConfig.yunPanUrl. Outcomes reach the
 * caller's UploadCallback as a Result whose status is 1 on success and 0 otherwise.
 */
package com.elnoren.mobile.dalnetia.upload;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.UploadCallback;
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
 * Keeps no per-upload state: the file, target folder and callback travel down the call chain as
 * arguments, so concurrent uploads share only the singleton itself.
 */
public class DalneTiaUploader {
    /**
     * Created lazily by getInstance and never reset.
     */
    private static DalneTiaUploader instance;

    /**
     * The first check skips locking once the instance exists. The check repeated inside the
     * synchronized block stops a thread that waited on the lock from creating a second instance.
     */
    public static DalneTiaUploader getInstance() {
        if (instance == null) {
            synchronized (DalneTiaUploader.class) {
                if (instance == null) {
                    instance = new DalneTiaUploader();
                }
            }
        }
        return instance;
    }

    /**
     * A null Uri returns at once and the callback is never invoked. The loader's LiveData is
     * observed with observeForever, not bound to any lifecycle, and the observer is never removed,
     * so every UriFile the loader emits starts a full digest-and-upload pass.
     */
    public void uploadFromUri(Uri file,
                              DalneTiaFile1 folder,
                              UploadCallback callback) {
        if (file != null) {
            // Uses the application context, so loading does not depend on any activity staying
            // alive.
            UriFile.factory().getLoader().loadFile(AppLifecycleManager.getInstance().getApplication(), file)
                    .observeForever(new Observer<UriFile>() {
                        // LiveData delivers this on the main thread, and requestFileCrc computes
                        // the digest synchronously, so the whole file is read on that thread
                        // before any request is sent.
                        @Override
                        public void onChanged(@Nullable UriFile file) {
                            // 计算crc
                            requestFileCrc(file, folder, callback);
                        }
                    });
        }
    }

    /**
     * Used by uploadToShareFolder when the server already stores the content. It creates the share
     * entry from the digest that the storage check returned, sending the puid, share id, digest,
     * file length, file name and the share's rw resid, with no file bytes.
     */
    private void shareByCrc(FileCrcResponse data, UriFile file, DalneTiaFile1 shareFolder,
                            UploadCallback listener) {
        // The converter reads the whole body as a string and maps it with the shared Gson instance
        // onto CloudUploadResponse.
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
                .createShareFileCall(AccountManager.getInstance().getAccount().getPuid(),
                        shareFolder.getShareInfo().getShareid(),
                        data.getData().getCrc(),
                        file.length(),
                        file.getName(),
                        shareFolder.getShareInfo().getRw().getResid())
                .enqueue(new Callback<CloudUploadResponse>() {

                    @Override
                    public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                        // A transport failure gives a Result holding only the throwable's message;
                        // status and data are left at their defaults.
                        Result result = new Result();
                        result.setMessage(t.getMessage());
                        notifyResult(result, listener);
                    }

                    @Override
                    public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                        // Only a 2xx response with a parsed body reaches handleUploadResponse,
                        // which sets the status and notifies the listener.
                        if (response.isSuccessful() && response.body() != null) {
                            handleUploadResponse(response.body(), listener);
                        }
                    }
                });
    }

    /**
     * Delivers the result when a listener is present, so every caller can pass a null callback.
     */
    private void notifyResult(Result result, UploadCallback listener) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Used by uploadNewFile for owned folders when the content is already stored. It passes the
     * file name in two argument positions and the current time in milliseconds. It uses the digest
     * returned by the server rather than recomputing it, and targets the folder's own resid, not a
     * share resid.
     */
    private void saveByCrc(FileCrcResponse response, UriFile saveFile, DalneTiaFile1 saveFolder,
                           UploadCallback listener) {
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        return GsonHolder.gson().fromJson(response, CloudUploadResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .createFileCall(AccountManager.getInstance().getAccount().getPuid(),
                        saveFile.length(),
                        saveFile.getName(),
                        saveFile.getName(),
                        System.currentTimeMillis(),
                        response.getData().getCrc(),
                        saveFolder.getResid())
                .enqueue(new Callback<CloudUploadResponse>() {

                    @Override
                    public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                        Result result = new Result();
                        result.setMessage(t.getMessage());
                        notifyResult(result, listener);
                    }

                    @Override
                    public void onResponse(Call<CloudUploadResponse> call,
                                           Response<CloudUploadResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            handleUploadResponse(response.body(), listener);
                        }
                    }
                });
    }

    /**
     * Opens the Uri through the ContentResolver and passes the stream to Md5Util.computeMd5Hex;
     * the hex string that call returns is sent as the "crc". Any exception, such as a stream that
     * cannot be opened, is printed and leaves the value as an empty string.
     */
    private String computeFileCrc(UriFile file) {
        String crc = "";
        try {
            InputStream inputStream = AppLifecycleManager.getInstance()
                    .getApplication()
                    .getContentResolver()
                    .openInputStream(file.getUri());
            // Reads the stream to its end before returning, so the cost grows with file size and
            // is paid before the storage-check request can be built.
            crc = Md5Util.computeMd5Hex(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Normalises an empty digest result to the empty string, so the request always receives a
        // string value.
        if (StringUtils3.isEmpty(crc)) {
            crc = "";
        }
        return crc;
    }

    /**
     * Turns a digest-based create response into a Result: status 1 when getResult() is true,
     * otherwise 0, with the server's message. On success the returned file gets its parentPath and
     * becomes the result data.
     */
    private void handleUploadResponse(CloudUploadResponse data, UploadCallback listener) {
        Result result = new Result();
        try {
            result.setMessage(data.getMsg());
            result.setStatus(!data.getResult() ? 0 : 1);
            if (data.getResult()) {
                DalneTiaFile1 file = data.getData();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", file.getObjectId());
                // For example, an objectId of "a1" gives a parentPath of {"objectId":"a1"}.
                file.setParentPath(jsonObject.toString());
                result.setData(file);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sits outside the try, so a JSONException from put still delivers the result, holding
        // whatever fields were set before it.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * The upload endpoints return a raw string, so it is parsed here with org.json. optBoolean
     * gives false and optString gives "" when a key is missing, so a body without "result" yields
     * status 0 and an empty message.
     */
    private void handleJsonResponse(Response<String> response, UploadCallback listener) {
        Result result = new Result();
        try {
            JSONObject respJson = new JSONObject(response.body());
            boolean respResult = respJson.optBoolean("result");
            result.setMessage(respJson.optString("msg"));
            result.setStatus(!respResult ? 0 : 1);
            if (respResult) {
                JSONObject jsonObject = respJson.optJSONObject("data");
                // The nested "data" object is serialised back to text so Gson can map it onto
                // DalneTiaFile1.
                DalneTiaFile1 file = GsonHolder.gson().fromJson(jsonObject.toString(),
                        DalneTiaFile1.class);

                JSONObject objectIdJsonObject = new JSONObject();
                objectIdJsonObject.put("objectId", file.getObjectId());
                file.setParentPath(objectIdJsonObject.toString());
                result.setData(file);
            }
        } catch (JSONException e) {
            // A body that is not valid JSON lands here with nothing set on the result, and the
            // listener below still receives it.
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * The digest is computed synchronously as an argument, before the call is enqueued. The
     * server's FileCrcResponse then tells whether that content is already stored and is forwarded
     * to dispatchCrcResult with the same file, folder and callback.
     */
    private void requestFileCrc(UriFile file, DalneTiaFile1 shareFolder, UploadCallback callback) {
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
                .getCrcStorageStatusCall(AccountManager.getInstance().getAccount().getPuid(),
                        computeFileCrc(file))
                .enqueue(new Callback<FileCrcResponse>() {
                    @Override
                    public void onResponse(Call<FileCrcResponse> call,
                                           Response<FileCrcResponse> response) {

                        // A non-2xx response or a missing body sends an empty Result, with no
                        // message and no data, so the caller still hears back.
                        if (response.isSuccessful() && response.body() != null) {
                            dispatchCrcResult(file, response.body(), shareFolder, callback);
                        } else if (callback != null) {
                            Result result = new Result();
                            notifyResult(result, callback);
                        }
                    }

                    @Override
                    public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                        // Network or conversion failures report the throwable's message through
                        // notifyResult.
                        if (callback != null) {
                            Result result = new Result();
                            result.setMessage(t.getMessage());
                            notifyResult(result, callback);
                        }
                    }
                });
    }

    /**
     * When isOwnedShare is true the file goes through uploadNewFile, which addresses the folder by
     * its resid. Otherwise it goes through uploadToShareFolder, which also sends the folder's
     * share id.
     */
    private void dispatchCrcResult(UriFile file, FileCrcResponse data, DalneTiaFile1 saveFolder,
                                   UploadCallback listener) {
        // 判断是否是个人文件夹
        if (DalneTiaFileUtils.isOwnedShare(saveFolder)) {
            uploadNewFile(data, file, saveFolder, listener);
        } else {
            uploadToShareFolder(data, file, saveFolder, listener);
        }
    }

    /**
     * When isExist() is false the bytes are sent as a multipart form; when it is true, saveByCrc
     * creates the entry from the digest with no upload.
     */
    private void uploadNewFile(FileCrcResponse data, UriFile saveFile, DalneTiaFile1 saveFolder,
                               UploadCallback listener) {
        if (!data.isExist()) {
            // UriRequestBody streams the file from its Uri and reports progress to the listener
            // given here.
            UriRequestBody requestBody = new UriRequestBody(saveFile, new UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    // instanceof is false for a null listener, so it also guards against null. The
                    // long counts are narrowed to int, so lengths above 2,147,483,647 bytes wrap
                    // to negative values.
                    if (listener instanceof UploadCallback) {
                        listener.onProgress((int) bytesWritten, (int) contentLength);
                    }
                }
            });
            // The form carries three parts: the file under the name "file", the folder's resid as
            // "fldid" and the account puid as "puid".
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", saveFile.getName(), requestBody)
                    .addFormDataPart("fldid", saveFolder.getResid())
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            // Integer.MAX_VALUE milliseconds is about 24.8 days, so large uploads and slow server
            // replies in effect never hit a timeout.
            RetrofitProvider
                    .createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor())
                    .setWriteTimeoutMillis(Integer.MAX_VALUE)
                    .setReadTimeoutMillis(Integer.MAX_VALUE)
                    .build(PanConfig.yunPanUrl)
                    .create(DalneTiaApi.class)
                    .uploadFileData(builder.build())
                    .enqueue(new Callback<String>() {

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Result result = new Result();
                            result.setMessage(t.getMessage());
                            notifyResult(result, listener);
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // A non-2xx status reports a fixed network-error message. A 2xx status
                            // with a blank body produces no callback.
                            if (response.isSuccessful()) {
                                if (!StringUtils3.isBlank(response.body())) {
                                    handleJsonResponse(response, listener);
                                }
                            } else {
                                Result result = new Result();
                                result.setMessage("网络异常");
                                notifyResult(result, listener);
                            }
                        }
                    });
        } else {
            saveByCrc(data, saveFile, saveFolder, listener);
        }
    }

    /**
     * Same flow as uploadNewFile, with three differences: the form adds the share id as "shareid",
     * it posts to uploadToShare, and progress is not forwarded.
     */
    private void uploadToShareFolder(FileCrcResponse data,
                                     UriFile saveFile,
                                     DalneTiaFile1 saveFolder,
                                     UploadCallback listener) {
        if (!data.isExist()) {
            // The progress listener is required by UriRequestBody, so an empty one is supplied.
            UriRequestBody requestBody = new UriRequestBody(saveFile, new UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    // do nothing
                }
            });
            // Here "fldid" is the folder's own resid, while shareByCrc sends the share's rw resid
            // for the same folder.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", saveFile.getName(), requestBody)
                    .addFormDataPart("fldid", saveFolder.getResid())
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                    .addFormDataPart("shareid", saveFolder.getShareInfo().getShareid());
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
                            Result result = new Result();
                            result.setMessage(t.getMessage());
                            notifyResult(result, listener);
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Only a 2xx response with a non-blank body is parsed and reported;
                            // any other response or status produces no callback.
                            if (response.isSuccessful() && !StringUtils3.isBlank(response.body())) {
                                handleJsonResponse(response, listener);
                            }
                        }
                    });
        } else {
            // The content is already stored, so only the share entry is created from the digest.
            shareByCrc(data, saveFile, saveFolder, listener);
        }
    }
}
