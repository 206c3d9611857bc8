/*
 * Runs network operations on a board's topics and uploads images as multipart forms. removeFiles,
 * loadTopicList and moveFilesToFolder each enqueue one Retrofit call and return a new
 * MediatorLiveData that gets exactly one value: the server body on a 2xx reply, or an empty TData
 * on a transport failure or any other status. The two upload methods instead assemble a form,
 * build a client with a custom converter and very long timeouts, and return the LiveData that
 * GroupApi itself produces. All requests except uploadIntroImages take the puid of the account
 * currently held by AccountManager.
 */
package app.group.topic;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.dalnetia.upload.UriRequestBody;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import app.circle.GroupApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import network.ResponseConverter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public class TopicFileRepository {
    public static TopicFileRepository instance;

    /**
     * Lazily creates the shared instance; the inner null check under the class lock keeps two
     * first callers from both constructing one.
     */
    public static TopicFileRepository getInstance() {
        if (instance == null) {
            synchronized (TopicFileRepository.class) {
                if (instance == null) {
                    instance = new TopicFileRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends deleteTopicByBatch for board bbsid and the current puid; uuids is passed as one
     * string, exactly as the caller formatted it.
     */
    public LiveData<TData<String>> removeFiles(String bbsid, String uuids) {
        // With no added sources, a MediatorLiveData acts as a plain mutable holder; it has no
        // value until one of the callbacks below posts one.
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .deleteTopicByBatch(bbsid, AccountManager.getInstance().getAccount().getPuid(), uuids)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                        // Transport or conversion errors post an empty TData, so an observer of
                        // this LiveData is still notified once.
                        liveData.postValue(new TData<>());
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        // postValue may be called from any thread. A 2xx body is posted as is, and
                        // Retrofit gives a null body for 204 and 205 replies.
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        } else {
                            // Non-2xx replies become the same empty TData as transport failures,
                            // so the HTTP status code is not passed on to observers.
                            liveData.postValue(new TData<>());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Forwards bbsid, the current puid, the image width and every entry of paramMap to
     * getTopicListWithPoff; the result is posted under the same one-value rule as removeFiles.
     */
    public LiveData<TData<TopicList>> loadTopicList(String bbsid, int mContentImgMaxW, Map<String, Object> paramMap) {
        final MediatorLiveData<TData<TopicList>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .getTopicListWithPoff(bbsid, AccountManager.getInstance().getAccount().getPuid(), mContentImgMaxW, paramMap)
                .enqueue(new Callback<TData<TopicList>>() {
                    @Override
                    public void onFailure(Call<TData<TopicList>> call, Throwable t) {
                        liveData.postValue(new TData<>());
                    }

                    @Override
                    public void onResponse(Call<TData<TopicList>> call, Response<TData<TopicList>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        } else {
                            liveData.postValue(new TData<>());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Sends addTopicToFolderByBatch with the topic uuids and the target folder_uuid; success and
     * failure are posted exactly as in removeFiles.
     */
    public LiveData<TData<String>> moveFilesToFolder(String bbsid, String uuids, String folder_uuid) {
        final MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://group.example/", true)
                .create(GroupApi.class)
                .addTopicToFolderByBatch(bbsid, AccountManager.getInstance().getAccount().getPuid(), uuids, folder_uuid)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable t) {
                        liveData.postValue(new TData<>());
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        } else {
                            liveData.postValue(new TData<>());
                        }
                    }
                });
        return liveData;
    }

    /**
     * Posts one multipart form with an optional file, optional bbsid and circleId fields, and the
     * current puid to uploadCircleLogo.
     */
    public LiveData<Resource2<Result>> uploadFile(Context context, UriFile file, String bbsid, String circleId) {
        // The body wrapping the Uri-backed file is created even when file is null, but it is
        // attached as the "file" part only when file is present.
        UriRequestBody uriBody = new UriRequestBody(file, null);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            builder.addFormDataPart("file", file.getName(), uriBody);
        }
        // Ids that fail isNotBlank are left out of the form rather than sent empty; puid below is
        // added unconditionally.
        if (CommonUtils2.isNotBlank(bbsid)) {
            builder.addFormDataPart("bbsid", bbsid);
        }
        if (CommonUtils2.isNotBlank(circleId)) {
            builder.addFormDataPart("circleId", circleId);
        }
        builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        // This client carries its own converter and timeouts, unlike the clients from
        // createRetrofitMaybeToken used by the other methods.
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    // wraps the raw body in a Result and parses its status
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        // responseBody.string() reads the whole reply into memory and closes the
                        // body, so it can only be read once; the raw text and the context then go
                        // to DataParser.parseResultStatus.
                        Result result = new Result();
                        result.setRawData(responseBody.string());
                        DataParser.parseResultStatus(context, result);
                        return result;
                    }
                })
                .setReadTimeoutMillis(Integer.MAX_VALUE)
                .setWriteTimeoutMillis(Integer.MAX_VALUE)
                .build("https://group.example/")
                .create(GroupApi.class)
                .uploadCircleLogo(builder.build());
    }

    /**
     * Sends one image as the "introduce_imgs" part plus every fieldsMap entry as a plain field to
     * updateCircleLogo, with the same converter and timeouts as uploadFile; no puid is added here,
     * so any such field has to come from fieldsMap.
     */
    public LiveData<Resource2<Result>> uploadIntroImages(Context context, UriFile file, HashMap<String, String> fieldsMap) {
        UriRequestBody uriBody = new UriRequestBody(file, null);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            builder.addFormDataPart("introduce_imgs", file.getName(), uriBody);
        }
        // A null or empty map adds no fields. Entries are added in HashMap iteration order, which
        // is unspecified, so the field order in the form can vary.
        if (fieldsMap != null && !fieldsMap.isEmpty()) {
            for (String key : fieldsMap.keySet()) {
                builder.addFormDataPart(key, fieldsMap.get(key));
            }
        }
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    // wraps the raw body in a Result and parses its status
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        Result result = new Result();
                        result.setRawData(responseBody.string());
                        DataParser.parseResultStatus(context, result);
                        return result;
                    }
                })
                .setReadTimeoutMillis(Integer.MAX_VALUE)
                .setWriteTimeoutMillis(Integer.MAX_VALUE)
                .build("https://group.example/")
                .create(GroupApi.class)
                .updateCircleLogo(builder.build());
    }
}
