/*
 * Loads the course unit list over the network and exposes it as LiveData of Resource2-wrapped
 * TData. loadCourseUnits creates a MediatorLiveData, and addCourseUnitSource attaches a freshly
 * built request to it, forwarding each emission with setValue. The response parser gets a callback
 * that, when run, posts another addCourseUnitSource call on the main thread, so a repeated request
 * feeds the same MediatorLiveData the caller already observes.
 */
package com.elnoren.mobile.resource.persistence;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.config.DomainConfig;
import app.json.JsonUtils;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.util7.HexUtils;

import api.service.CourseApi;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.mobile.resource.bean.CourseUnitDataList;
import com.elnoren.mobile.study.course.VerifiedResponseParser;

import network.HttpClientBuilder;

import java.io.IOException;

import com.google.gson.reflect.TypeToken;

public class CourseUnitRepository {

    private void retryLoadCourseUnits(BaseActivity baseActivity) {
        loadCourseUnits(baseActivity);
    }

    public LiveData<Resource2<TData<CourseUnitDataList>>> loadCourseUnits(BaseActivity baseActivity) {
        MediatorLiveData<Resource2<TData<CourseUnitDataList>>> result = new MediatorLiveData<>();
        addCourseUnitSource(result, baseActivity);
        return result;
    }

    private void addCourseUnitSource(MediatorLiveData<Resource2<TData<CourseUnitDataList>>> result, BaseActivity baseActivity) {
        // A new client, converter and API object are built on every call, and the endpoint returns
        // its own LiveData of Resource2.
        LiveData<Resource2<TData<CourseUnitDataList>>> source = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<TData<CourseUnitDataList>>(baseActivity,
                        () -> new Handler(Looper.getMainLooper()).post(() -> addCourseUnitSource(result, baseActivity))) {
                    // The TypeToken keeps the nested generic type TData<CourseUnitDataList> so
                    // Gson can rebuild it despite type erasure.
                    @Override
                    public TData<CourseUnitDataList> convert(String s) throws IOException {
                        // A blank body gives null instead of a parse attempt, so observers can
                        // receive a Resource2 whose data is null.
                        if (HexUtils.isBlank(s)) {
                            return null;
                        }
                        return JsonUtils.fromJsonType(s, new TypeToken<TData<CourseUnitDataList>>() {
                        }.getType());
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .createCourseUnitList();
        // MediatorLiveData only observes its sources while result has active observers, so the
        // request's updates reach the caller only after observation starts.
        result.addSource(source, result::setValue);
    }
}
