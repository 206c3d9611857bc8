/*
 * Fetches the dropped-class list and restores a dropped-class record, returning each response as
 * LiveData of Resource2<Result>. Both calls build a client with
 * RetrofitProvider.createRetrofitBuilder against MOOC1_API_URL and read the body as a string in a
 * ResponseConverter. They hand that string to the instance's ResultParser2, which sets status and
 * message and, for the list, the data.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.loader.Result;

import java.io.IOException;

import okhttp3.ResponseBody;
import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.ResponseConverter;
import api.service.CourseApi;
import api.service.CourseUrlsKt;

public class ClazzRepository2 {
    /**
     * volatile makes the fully constructed instance visible to threads that read it outside the
     * lock in getInstance.
     */
    private volatile static ClazzRepository2 instance;

    private ResultParser2 parser;

    /**
     * The constructor is public, so callers can create instances besides the shared one, and each
     * gets its own ResultParser2.
     */
    public ClazzRepository2() {
        parser = new ResultParser2();
    }

    public static ClazzRepository2 getInstance() {
        if (instance == null) {
            synchronized (ClazzRepository2.class) {
                if (instance == null) {
                    instance = new ClazzRepository2();
                }
            }
        }

        return instance;
    }

    /**
     * Parses the course list through ResultParser2.parseResult, so status is 0 when the server
     * reports an error.
     */
    public LiveData<Resource2<Result>> loadDefaultData() {
        // The full request URL comes from CourseUrlsKt and is passed to fetchUrlAction as an
        // argument.
        String url = CourseUrlsKt.dropClazzListUrl();
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                String data = responseBody.string();
                return parser.parseResult(data);
            }
        }).build(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class).fetchUrlAction(url);
    }

    /**
     * Uses applyResultStatus, which sets status 0 on failure.
     */
    public LiveData<Resource2<Result>> dropClazzRecord(String dropClazzRecordId) {
        String url = CourseUrlsKt.recoveryDropClazzUrl(dropClazzRecordId);
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                String data = responseBody.string();
                // The raw body is stored before applyResultStatus, which reads it back through
                // getRawData. An empty body leaves the status at Result's default, because Gson
                // yields null for it.
                Result result = new Result();
                result.setRawData(data);
                parser.applyResultStatus(result);
                return result;
            }
        }).build(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class).fetchResultCheck(url);
    }
}
