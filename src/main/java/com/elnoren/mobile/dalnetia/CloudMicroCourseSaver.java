/*
 * Creates an entry that refers to a resource in a cloud-disk folder, using one asynchronous
 * request. The four save overloads lead into the last one. A missing folder object, or a null or
 * empty folder id, becomes "0", and favoriteType defaults to 0. The last overload builds a
 * Retrofit client on the cloud disk's base url, with the mirror token interceptor and a Gson
 * converter. It sends the current account's puid with the resource's cataid, name and content, and
 * reports back through the listener from Retrofit's callback.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.io.IOException;

import app.content.GsonHolder;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Saves a resource (a micro course, a collected resource) into a cloud disk folder as a link file: the
 * resource's name, its category as type and its content as extinfo (api/newExtinfoFile).
 * The listener hears result 1 and the server's message on success, 0 and the reason otherwise.
 */
public class CloudMicroCourseSaver {

    /**
     * result is 1 on success and 0 otherwise. msg is the server's message, the HTTP status
     * message, or the throwable's message.
     */
    public interface MicroCourseSaveListener {
        void onResult(int result, String msg);
    }

    private static CloudMicroCourseSaver instance;

    /**
     * Creates one shared instance the first time it is asked for; synchronized so that two
     * concurrent first calls cannot create two instances.
     */
    public static synchronized CloudMicroCourseSaver getInstance(Context context) {
        if (instance == null) {
            instance = new CloudMicroCourseSaver();
        }
        return instance;
    }

    public void save(Context context, Resource resource, DalneTiaFile1 folder, MicroCourseSaveListener listener) {
        save(context, resource, folder, listener, 0);
    }

    public void save(Context context, Resource resource, DalneTiaFile1 folder, MicroCourseSaveListener listener, int favoriteType) {
        // A null folder maps to "0", the same value the last overload uses for a null or empty id.
        save(context, resource, folder == null ? "0" : folder.getResid(), listener, favoriteType);
    }

    public void save(Context context, Resource resource, String folderId, MicroCourseSaveListener listener) {
        save(context, resource, folderId, listener, 0);
    }

    public void save(Context context, Resource resource, String folderId, MicroCourseSaveListener listener, int favoriteType) {
        // A new client is built for every call, so nothing is kept between saves.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        return GsonHolder.gson().fromJson(body.string(), CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .createExtinfoFileByPuid(folderId == null || folderId.isEmpty() ? "0" : folderId,
                        AccountManager.getInstance().getAccount().getPuid(), resource.getCataid(),
                        ResourceNames.getResourceName(resource), resource.getContent(), favoriteType)
                .enqueue(new Callback<CloudBaseResponse>() {
                    @Override
                    public void onResponse(Call<CloudBaseResponse> call, Response<CloudBaseResponse> response) {
                        // A null listener still lets the request run; its answer is simply
                        // dropped.
                        CloudBaseResponse data = response.body();
                        if (listener == null) {
                            return;
                        }
                        // Success needs all three checks: an HTTP 2xx, a parsed body, and the
                        // body's result flag set to true. For example, a 200 whose body has result
                        // false gives 0 with the body's message.
                        if (response.isSuccessful() && data != null && data.getResult()) {
                            listener.onResult(1, data.getMsg());
                        } else {
                            // When there is no body, as on a non-2xx reply where Retrofit leaves
                            // body() null, the HTTP status message is passed instead.
                            listener.onResult(0, data == null ? response.message() : data.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudBaseResponse> call, Throwable t) {
                        if (listener != null) {
                            // Network and conversion failures report 0 with the throwable's
                            // message, which may be null.
                            listener.onResult(0, t.getMessage());
                        }
                    }
                });
    }
}
