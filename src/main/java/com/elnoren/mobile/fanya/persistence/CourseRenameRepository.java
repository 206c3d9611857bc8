/*
 * Sends renameActive with the given aid and new name through a Retrofit instance built for the
 * mobile-learn base URL, and returns its LiveData of Resource2-wrapped CourseBaseResponse.
 */
package com.elnoren.mobile.fanya.persistence;

import androidx.lifecycle.LiveData;

import app.course.api.CourseApi;
import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

public class CourseRenameRepository {

    public LiveData<Resource2<CourseBaseResponse>> renameCourse(String aid, String newName) {
        CourseApi activeApi = RetrofitProvider.createRetrofit(DomainConfig.MOBILE_LEARN_URL).create(CourseApi.class);
        return activeApi.renameActive(aid, newName);
    }
}
