/*
 * Fetches the PPT items of a course teaching plan as LiveData of Resource2<TData<ClassPPT>>
 * through a lazily created singleton.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import app.course.api.CourseApi;
import com.gartetor.to.TData;
import com.elnoren.mobile.fanya.ClassPPT;
import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

public class CoursePptRepository {

    private volatile static CoursePptRepository instance;

    public static CoursePptRepository getInstance() {
        if (instance == null) {
            synchronized (CoursePptRepository.class) {
                if (instance == null) {
                    instance = new CoursePptRepository();
                }
            }
        }
        return instance;
    }

    /**
     * No JSON converter is set, so the builder's default conversion produces TData<ClassPPT>. The
     * three ids go straight to CourseApi.cloneTeachPlan against MOBILE_LEARN_URL.
     */
    public LiveData<Resource2<TData<ClassPPT>>> getClassPpts(String courseId, String teachPlanId, String paid) {
        return RetrofitProvider.createRetrofitBuilder().build(DomainConfig.MOBILE_LEARN_URL)
                .create(CourseApi.class).cloneTeachPlan(courseId, teachPlanId, paid);
    }
}
