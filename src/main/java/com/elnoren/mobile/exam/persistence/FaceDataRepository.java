/*
 * Downloads files, looks up face data and confirms a face object against one account API base URL,
 * reporting results through LiveData. downloadFile queues a request and returns its LiveData at
 * once; a successful body is then copied to disk on a new thread by writeBodyToFile, and the
 * Result is posted from there. fetchFaceData and verifyObject return the LiveData produced by the
 * Retrofit interface. buildFacePath works out local paths under a "faceCollect" folder. The single
 * shared instance comes from getInstance.
 */
package com.elnoren.mobile.exam.persistence;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.exam.bean.FaceData;
import com.gartetor.loader.Result;

import app.net2.RetrofitProvider;
import app.net2.Resource2;

import network.HttpClientBuilder;
import network.ResponseConverter;

import app.util4.CommonUtils2;
import app.util4.HashUtil;

import app.passport.PassportApi;

import app.error.ErrorMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaceDataRepository {
    /**
     * Appended to the uid before hashing in fetchFaceData, so the server only ever sees the hash
     * of uid plus this value.
     */
    public static final String uidSalt = "YOUR_UID_SALT";
    public static volatile FaceDataRepository instance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the inner null check stops two threads that both passed the first check from
     * creating two instances.
     */
    public static FaceDataRepository getInstance() {
        if (instance == null) {
            synchronized (FaceDataRepository.class) {
                if (instance == null) {
                    instance = new FaceDataRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty LiveData straight away; exactly one Result is posted later, with status 1
     * or 0, from the success branch, the write thread or onFailure.
     */
    public LiveData<Result<String>> downloadFile(String url, String filePath) {
        MutableLiveData<Result<String>> liveData = new MutableLiveData<>();
        RetrofitProvider.createRetrofitBuilderWithToken()
                .build("https://account-api.example/")
                .create(PassportApi.class)
                .fetchUrl(url)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An HTTP error code and a missing body are treated the same way: status 0
                        // with a fixed network-error message, and no file is touched.
                        if (!response.isSuccessful() || response.body() == null) {
                            Result<String> result = new Result<>();
                            result.setStatus(0);
                            result.setMessage("网络异常");
                            liveData.postValue(result);
                            return;
                        }
                        // The body is streamed to disk on a separate thread so the callback thread
                        // is not held up by file I/O; postValue may be called from any thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isSuccess = FaceDataRepository.this.writeBodyToFile(response.body(), filePath);
                                Result<String> result = new Result<>();
                                // data is set to filePath even when the write failed, so callers
                                // must check the status before opening the file.
                                result.setStatus(isSuccess ? 1 : 0);
                                result.setData(filePath);
                                liveData.postValue(result);
                            }
                        }).start();

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures such as timeouts or lost connections are turned into
                        // a user-facing message by ErrorMessages.
                        String error = ErrorMessages.getMessage(t);
                        Result<String> result = new Result<>();
                        result.setStatus(0);
                        result.setMessage(error);
                        liveData.postValue(result);

                    }
                });

        return liveData;
    }

    public LiveData<Resource2<TData<FaceData>>> fetchFaceData(String uid) {
        // For example, uid "42" is hashed as "42" followed by uidSalt; the raw uid is never sent.
        String md5Uid = HashUtil.hash(uid + uidSalt);
        return RetrofitProvider.createTokenRetrofit("https://account-api.example/")
                .create(PassportApi.class).getUserFaceId(md5Uid);
    }

    /**
     * Example: parentDir "/sdcard/app" with faceId "f1" gives "/sdcard/app/faceCollect/" followed
     * by HashUtil.hash("f1"), since File.separator is "/" on Android.
     */
    public String buildFacePath(String parentDir, String faceId) {
        String md5FaceId = HashUtil.hash(faceId);
        return parentDir + File.separator + "faceCollect" + File.separator + md5FaceId;
    }

    /**
     * Copies the body stream into filePath in 1024-byte chunks. It returns true only after the
     * whole stream has been read, and false on any exception. Both streams are closed in finally,
     * and close errors are only logged.
     */
    public final boolean writeBodyToFile(ResponseBody body, String filePath) {

        InputStream is = null;
        OutputStream os = null;
        try {
            is = body.byteStream();
            File newFile = new File(filePath);
            // Missing parent folders are created first; otherwise the FileOutputStream below would
            // throw and the method would return false.
            if (!newFile.getParentFile().exists())
                newFile.getParentFile().mkdirs();
            if (!newFile.exists())
                newFile.createNewFile();
            // FileOutputStream truncates any existing file, so an old download at the same path is
            // fully replaced rather than appended to.
            os = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024]; //1kb
            int len;
            while ((len = is.read(buffer)) != -1)
                os.write(buffer, 0, len);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Uses a custom converter instead of JSON binding: the raw body is read as a string and mapped
     * onto a Result.
     */
    public LiveData<Resource2<Result>> verifyObject(String objectId) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String resp = responseBody.string();
                        Result result = new Result<>();
                        // A blank body, or one that is not valid JSON, returns a Result with no
                        // message and its default status.
                        if (CommonUtils2.isNotBlank(resp)) {
                            JSONObject respObj;
                            try {
                                respObj = new JSONObject(resp);
                                // optInt gives 0 when "result" is missing or not a number, so only
                                // an explicit 1 maps to status 1; for example,
                                // {"result":2,"errorMsg":"x"} gives status 0 with message "x".
                                int flag = respObj.optInt("result");
                                String errMsg = respObj.optString("errorMsg");
                                result.setStatus(flag == 1 ? 1 : 0);
                                result.setMessage(errMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://account-api.example/")
                .create(PassportApi.class)
                .changeFaceId(objectId);
    }

}
