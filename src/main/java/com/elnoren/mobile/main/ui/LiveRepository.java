/*
 * Process-wide singleton that issues live and classroom requests through Retrofit and hands the
 * results back as LiveData. loadLastLive builds its own client with a custom body converter and
 * fills a fresh LiveData when the call succeeds. The other methods return or observe LiveData
 * produced directly by CourseApi calls. submitUserAction signs its request with buildSign and is
 * skipped for guest accounts.
 */
package com.elnoren.mobile.main.ui;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.fanya.persistence.SimpleReponseObserver;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.main.Model.LastLive;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.DocumentNameUtils;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.content.GsonHolder;
import app.util4.CommonUtils2;
import api.service.CourseApi;

import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveRepository {
    public static LiveRepository instance;

    /**
     * Double-checked creation: the unsynchronized check avoids locking once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from making two
     * instances.
     */
    public static LiveRepository getInstance() {
        if (instance == null) {
            synchronized (LiveRepository.class) {
                if (instance == null) {
                    instance = new LiveRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Returns at once with an empty LiveData; a value is posted only when the enqueued call
     * succeeds, so on failure or a non-2xx response it never receives one.
     */
    public LiveData<LastLive> loadLastLive() {
        final MutableLiveData<LastLive> liveData = new MutableLiveData<>();
        new HttpClientBuilder().setJsonConverter(new ResponseConverter<LastLive>() {
            @Override
            public LastLive convert(ResponseBody responseBody) throws IOException {
                String jsonData = responseBody.string();
                LastLive lastLive = new LastLive();
                try {
                    JSONObject json = new JSONObject(jsonData);
                    int result = json.optInt("result");
                    lastLive.setResult(result);
                    if (result == 1) {
                        String data = json.optString("data");
                        lastLive.setLiveParamsStr(data);
                        // Blank data skips Gson, so LiveParams stays unset while the raw string is
                        // still kept.
                        if (CommonUtils2.isNotBlank(data)) {
                            lastLive.setLiveParams(GsonHolder.gson().fromJson(data, LiveParams.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return lastLive;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://live.example/")
                .create(CourseApi.class)
                .checkNoClassroomLiving()
                .enqueue(new Callback<LastLive>() {
                    @Override
                    public void onFailure(Call<LastLive> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<LastLive> call, Response<LastLive> response) {
                        if (null != response && response.isSuccessful()) {
                            // postValue can be called from any thread and delivers the value on
                            // the main thread.
                            liveData.postValue(response.body());
                        }
                    }
                });
        return liveData;
    }

    /**
     * The request's LiveData is returned as is; the caller observes it to get the wrapped string.
     */
    public LiveData<Resource2<String>> fetchStringResult() {
        return RetrofitProvider.createRetrofit("https://classroom.example/")
                .create(CourseApi.class)
                .getUserUnfinishedClassroomLive();
    }

    /**
     * MD5 of type, then puid, then a fixed suffix. The order is part of the signature, so swapping
     * the arguments gives a different hash.
     */
    public final String buildSign(String puid, String type) {
        return DocumentNameUtils.md5(type + puid + "YOUR_SIGN_SALT");
    }


    public void observeSynClassroom(LifecycleOwner Owner, String synClassroomId) {
        // An empty id returns before any request is built.
        if (StringUtils3.isEmpty(synClassroomId)) {
            return;
        }
        // The result goes to a SimpleReponseObserver bound to the owner's lifecycle; nothing is
        // returned to the caller.
        RetrofitProvider.createRetrofit("https://classroom.example/").create(CourseApi.class).overSyncClassroom(synClassroomId)
                .observe(Owner, new SimpleReponseObserver<>());
    }

    public void submitUserAction(LifecycleOwner Owner, String type) {
        if (!AccountManager.getInstance().isGuest()) {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            // Upper-cased hash computed from the same puid and type that are sent alongside it.
            String sign = buildSign(puid, type).toUpperCase();
            RetrofitProvider.createRetrofit("https://analytics.example/")
                    .create(CourseApi.class)
                    .getAnalysisTab(puid, type, sign)
                    .observe(Owner, new SimpleReponseObserver<>());
        }
    }
}
