/*
 * Loads course preparation data for one course id as LiveData of Resource2<CoursePrepareResponse>
 * through a lazily created singleton.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import app.course.api.CourseApi;
import com.elnoren.mobile.course.bean.CoursePrepareResponse;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

public class CoursePrepareRepository {
    private static CoursePrepareRepository instance;

    public static CoursePrepareRepository getInstance() {
        if (instance == null) {
            synchronized (CoursePrepareRepository.class) {
                if (instance == null) {
                    instance = new CoursePrepareRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Uses createRetrofit with the ans host directly instead of a builder, so no custom converter
     * is attached and RetrofitProvider's default conversion applies.
     */
    public LiveData<Resource2<CoursePrepareResponse>> getCoursePrepare(String courseId) {
        return RetrofitProvider.createRetrofit("https://ans.example/")
                .create(CourseApi.class).getCourseUsage(courseId);
    }
}
