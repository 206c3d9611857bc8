/*
 * Requests course base data and course info from the course API and returns each as LiveData of
 * Resource2. The course-base request runs through a verified parser. Its retry action sends the
 * same request again and routes the new values into the LiveData the caller already holds.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.course.VerifiedResponseParser;

import java.io.IOException;

import app.config.DomainConfig;
import app.course.api.CourseApi;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;

public class CourseInfoRepository2 {
    public static CourseInfoRepository2 instance;


    /**
     * Creates the shared instance on first use, checking a second time inside the class lock
     * before creating it.
     */
    public static CourseInfoRepository2 getInstance() {
        if (instance == null) {
            synchronized (CourseInfoRepository2.class) {
                if (instance == null) {
                    instance = new CourseInfoRepository2();
                }
            }
        }
        return instance;
    }

    /**
     * Given to the verified parser as its retry action; it issues a new request and feeds its
     * result into the LiveData the first request returned, so the caller's observer gets it.
     */
    private void reloadCourse(MediatorLiveData<Resource2<CourseBaseResponse>> result, LifecycleOwner owner, String id, String cpi, int state) {
        result.addSource(fetchCourseBase(owner, id, cpi, state), result::setValue);
    }

    public LiveData<Resource2<CourseBaseResponse>> fetchCourseBase(LifecycleOwner owner, String id, String cpi, int state) {
        // Created before the parser so that the retry lambda can capture it and later add a new
        // source to it.
        MediatorLiveData<Resource2<CourseBaseResponse>> result = new MediatorLiveData<>();
        HttpClientBuilder builder = new HttpClientBuilder();
        VerifiedResponseParser<CourseBaseResponse> parser = new VerifiedResponseParser<CourseBaseResponse>(owner, () -> reloadCourse(result, owner, id, cpi, state)) {
            @Override
            public CourseBaseResponse convert(String json) throws IOException {
                return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
            }
        };
        // The state sent is the opposite of the one given: 1 sends 0, and any other value, such as
        // 0 or 2, sends 1. Each value the request emits is copied into result.
        result.addSource(builder.setJsonConverter(parser)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .updateCourseState(id, cpi, state == 1 ? 0 : 1), result::setValue);
        return result;
    }

    public LiveData<Resource2<TData<CourseInfo>>> fetchCourseInfo(String courseId, String clazzId) {
        // Uses the plain Retrofit instance without the verified parser, so no retry action is
        // attached and the API's LiveData is returned unchanged.
        CourseApi api = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        return api.getSquareCourseInfo(courseId, clazzId);
    }
}
