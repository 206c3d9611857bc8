package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.CourseInfo;

import app.config.DomainConfig;
import app.course.api.CourseApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

/**
 * Lazily created process-wide singleton; each call to loadCourseInfo builds a fresh Retrofit
 * service against the course API base URL.
 */
public class CourseInfoRepository {

    public static CourseInfoRepository instance;

    public ResourceParser dataSource = new ResourceParser();

    /**
     * Double-checked locking. The field is not volatile, so another thread can observe a reference
     * before construction completes.
     */
    public static CourseInfoRepository getInstance() {
        if (instance == null) {
            synchronized (CourseInfoRepository.class) {
                if (instance == null) {
                    instance = new CourseInfoRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<TData<CourseInfo>>> loadCourseInfo(String courseId, String clazzId) {

        // Returns the LiveData from the API call as is; nothing is cached between calls.
        final LiveData<Resource2<TData<CourseInfo>>> liveData = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getSquareCourseInfo(courseId, clazzId);
        return liveData;
    }
}
