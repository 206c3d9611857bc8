/*
 * A thin repository that forwards course unit requests to CourseApi on the study API domain and
 * returns the service's LiveData unchanged; a lazily created shared instance serves all callers.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.gartetor.to.TData;

import app.course.api.CourseApi;
import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.mobile.study.model.Data;

import java.util.HashMap;

public class CourseUnitRepository {

    public static CourseUnitRepository instance;
    public CourseResponseParser2 api = new CourseResponseParser2();

    public static CourseUnitRepository getInstance(){
        // Created on the first call through double-checked locking on the class.
        if (instance == null){
            synchronized (CourseUnitRepository.class){
                if (instance == null){
                    instance  = new CourseUnitRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<Data>> queryUnitData(String courseId,String knowledgeId){
        // Sends courseId and knowledgeId to CourseApi.deleteUnit; each call builds the service
        // anew through RetrofitProvider.createRetrofit.
        LiveData<Resource2<Data>>mutableLiveData = RetrofitProvider.createRetrofit(DomainConfig.STUDY_API_URL).create(CourseApi.class).deleteUnit(courseId, knowledgeId);
        return mutableLiveData;
    }

    public LiveData<Resource2<Data>> queryDataByParams(HashMap<String,Object>params){
        // Passes the params map unchanged to CourseApi.renameUnits, so its keys and values must
        // already match what that call expects.
        LiveData<Resource2<Data>>mutableLiveData = RetrofitProvider.createRetrofit(DomainConfig.STUDY_API_URL).create(CourseApi.class).renameUnits(params);
        return mutableLiveData;
    }

    /** Creates a unit of the course with this name; the answer carries the new unit. */
    public LiveData<Resource2<TData<CourseUnit>>> addUnit(String courseId, String name) {
        return RetrofitProvider.createRetrofit(DomainConfig.STUDY_API_URL).create(CourseApi.class).newUnit(courseId, name);
    }
}
