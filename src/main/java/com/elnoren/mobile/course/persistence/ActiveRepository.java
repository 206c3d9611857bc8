/*
 * Wraps course-activity endpoints of CourseApi, returning each response as LiveData of
 * Resource2<Result>, one method per call. Each method builds a new client through
 * HttpClientBuilder on the shared DEFAULT_CLIENT. It attaches a ResponseConverter that reads the
 * whole body as a string and passes it to one of the parser's methods, then invokes the matching
 * CourseApi method. Besides the lazily created singleton, the parser is the only state, and the
 * choice of parse method decides how the Result is shaped.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.loader.Result;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import api.service.CourseApi;

/**
 * All calls share one ResponseParser, so its parse methods must not keep per-call state.
 */
public class ActiveRepository {
    /**
     * Created once per repository; each converter below reads it when its response arrives, which
     * can be after the calling method has returned.
     */
    private final ResponseParser parser = new ResponseParser();
    private static ActiveRepository instance;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static ActiveRepository getInstance() {
        if (instance == null) {
            synchronized (ActiveRepository.class) {
                if (instance == null) {
                    instance = new ActiveRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the other methods, this one targets the study-api host and calls CourseApi.endActive,
     * with the body parsed by parseSimpleStatus.
     */
    public LiveData<Resource2<Result>> getActiveDetail(String activeId) {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                // OkHttp's string() reads the full body into memory and consumes it, so the body
                // can be read only this once.
                return parser.parseSimpleStatus(responseBody.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://study-api.example/")
                .create(CourseApi.class).endActive(activeId);
    }

    public LiveData<Resource2<Result>> getActiveStatus(String activeId) {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                // Status responses go through parseDiscussionDetail rather than parseSimpleStatus,
                // so the Result takes whatever shape that method builds.
                return parser.parseDiscussionDetail(responseBody.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class).getActiveStatus(activeId);
    }

    public LiveData<Resource2<Result>> requestApi(String apiUrl) {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parser.parseDiscussionDetailAlt(responseBody.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class).fetchResultStatus(apiUrl);
    }

    /**
     * postWithParams, postActiveParams and postParsedApi send the same postActiveUrlData request
     * to the same host and differ only in the parser: parseSimpleResult here, then
     * parseSimpleStatus and parseClassTask.
     */
    public LiveData<Resource2<Result>> postWithParams(String apiUrl, HashMap<String, Object> map) {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parser.parseSimpleResult(responseBody.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class).postActiveUrlData(apiUrl, map);
    }

    /**
     * Same converter as getActiveDetail, but against the mobilelearn host and
     * CourseApi.getActiveInfo.
     */
    public LiveData<Resource2<Result>> getActiveInfo(String activeId) {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parser.parseSimpleStatus(responseBody.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class).getActiveInfo(activeId);
    }

    public LiveData<Resource2<Result>> postActiveParams(String apiUrl, HashMap<String, Object> map) {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parser.parseSimpleStatus(responseBody.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class).postActiveUrlData(apiUrl, map);
    }

    /**
     * Choose among the three posting methods by the response shape the caller expects, since the
     * request they send is identical.
     */
    public LiveData<Resource2<Result>> postParsedApi(String apiUrl, HashMap<String, Object> map) {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parser.parseClassTask(responseBody.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class).postActiveUrlData(apiUrl, map);
    }

}
