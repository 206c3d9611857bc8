/*
 * Sends a list of IllegalParams for an objectId and parentId to the cloud-disk server as JSON, and
 * logs the outcome. A single lazily created instance is shared through getInstance.
 * reportIllegalParams serializes the list on the caller's thread. It then runs a batch background
 * job that builds an API client carrying MirrorTokenInterceptor and starts an asynchronous
 * checkFiles request.
 */
package app.solvitor;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;

import app.net2.RetrofitProvider;
import app.json.JsonUtils;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;
import task.BackgroundWork;
import task.JobFactory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 将云盘组件中错误的参数上报到服务端
 */
public class IllegalParamsUploader {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    public volatile static IllegalParamsUploader instance;

    public static IllegalParamsUploader getInstance() {
        if (instance == null) {
            synchronized (IllegalParamsUploader.class) {
                if (instance == null) {
                    instance = new IllegalParamsUploader();
                }
            }
        }
        return instance;
    }

    public void reportIllegalParams(final String objectId, final String parentId, final List<IllegalParams> list) {
        //将参数集合转换为json类型
        final String json = JsonUtils.toJson(list);
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder()
                        .addInterceptor(new MirrorTokenInterceptor())
                        .build(PanConfig.yunPanUrl)
                        .create(DalneTiaApi.class);
                dalneTiaApi.checkFiles(objectId, parentId, json).enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogFacade.createWriter().write(t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            LogFacade.createWriter().write(response.body());
                        }
                    }
                });
                // Returns TRUE as soon as the request is enqueued, so the job's result does not
                // show whether the upload worked; a non-2xx response is not logged.
                return Boolean.TRUE;
            }
        }).execute();
    }
}
