package com.elnoren.mobile.fanya.persistence;

import androidx.lifecycle.LiveData;

import active.ActiveApi;
import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

public class CourseRenameRepository {

    /**
     * Uses the plain Retrofit client, not the token client used by the other repositories.
     */
    public LiveData<Resource2<CourseBaseResponse>> renameCourse(String aid, String newName) {
        ActiveApi activeApi = RetrofitProvider.createRetrofit(DomainConfig.MOBILE_LEARN_URL).create(ActiveApi.class);
        return activeApi.renameActive(aid, newName);
    }
}
