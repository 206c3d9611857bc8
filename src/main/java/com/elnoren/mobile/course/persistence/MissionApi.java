/*
 * Sends mission requests to caller-supplied URLs and returns LiveData for the caller to observe;
 * each reply is read as a string and parsed by the shared MissionLibParser. Both requests are
 * built on the default client, not the token client, and on the CourseApi interface imported from
 * api.service, which is a different type from the CourseApi class in this package.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.loader.Result;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import api.service.CourseApi;
import network.HttpClientBuilder;
import network.ResponseConverter;

public class MissionApi {

    public static MissionApi instance;

    /**
     * Creates one shared instance lazily, with a null check both outside and inside the class
     * lock.
     */
    public static MissionApi getInstance() {
        if (instance == null) {
            synchronized (MissionApi.class) {
                if (instance == null) {
                    instance = new MissionApi();
                }
            }
        }
        return instance;
    }

    public final MissionLibParser resultParser;

    public MissionApi() {
        resultParser = new MissionLibParser();
    }

    /**
     * Posts the map to apiUrl through postActiveUrlData; the base URL given to build is a literal.
     */
    public LiveData<Resource2<Result>> postMission(HashMap<String, Object> map, String apiUrl) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseMissionLib(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .postActiveUrlData(apiUrl, map);
    }

    /**
     * Fetches apiUrl through fetchResultStatus and parses the reply the same way as postMission.
     */
    public LiveData<Resource2<Result>> getMission(String apiUrl) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseMissionLib(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.example/")
                .create(CourseApi.class)
                .fetchResultStatus(apiUrl);
    }

}
