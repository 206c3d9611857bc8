/*
 * Offers one shared instance for two study-data requests against the MOOC1 API, each returning
 * LiveData of Resource2<Result>. Both requests pass a full URL built by ApiUrls to the API proxy.
 * Both hand the response text to the one ChannelDataParser held in remoteSource for decoding.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.loader.Result;

import java.io.IOException;

import okhttp3.ResponseBody;

import api.service.CourseApi;
import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;

public class CourseStudyRepository {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile CourseStudyRepository instance;
    public ChannelDataParser remoteSource = new ChannelDataParser();
    /**
     * The unlocked check skips the lock once the instance exists; the second check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static CourseStudyRepository getInstance() {
        if (instance == null) {
            synchronized (CourseStudyRepository.class) {
                if (instance == null) {
                    instance = new CourseStudyRepository();
                }
            }
        }
        return instance;
    }
    /**
     * 根据type获取班级数据
     */
    public LiveData<Resource2<Result>> fetchStudyDataById(final int type,
                                                          String courseId ,
                                                          int handle,
                                                          long catalogId) {
        // type, courseId, handle and catalogId only shape this URL; the base URL passed to build
        // below is the MOOC1 one.
        String urlNew = ApiUrls.buildLeftSlipUrl(type, courseId, handle, catalogId);
        return RetrofitProvider.createRetrofitBuilder()

                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String json = value.string();

                        Result result = new Result();
                        // parseSimpleResult is given only the Result, so the text is placed on it
                        // first.
                        result.setRawData(json);
                        //decode返回的数据
                        remoteSource.parseSimpleResult(result);
                        return result;
                    }
                })
                .build(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlResult2(urlNew);
    }


    /**
     * 拉取
     */
    public LiveData<Resource2<Result>> fetchByShowMode(final int type, int currentShowMode) {
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String json = value.string();
                        //decode返回的数据
                        return remoteSource.parseChannelResult(json,type);
                    }
                })
                .build(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchUrlAck(ApiUrls.buildMyFiledCourseUrl(currentShowMode));
    }


}
