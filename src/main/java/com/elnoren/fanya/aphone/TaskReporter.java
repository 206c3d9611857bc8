/*
 * Sends a signed statistics request recording which course entry a user opened. reportProgress
 * maps the incoming label to its type code and stops on any unrecognised label. It then signs the
 * parameters with computeSign and sends the call asynchronously, ignoring the response. The work
 * runs inside SafeRunner.runQuietly.
 */
package com.elnoren.fanya.aphone;

import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;
import app.util4.HashUtil;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import api.service.CourseApi;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskReporter {
    public static final String TYPE_TASK = "task";
    public static final String TYPE_CHAPTERS = "chapters";
    public static final String TYPE_MORE = "more";

    public static final String LABEL_TASK = "任务";
    public static final String LABEL_CHAPTERS = "章节";
    public static final String LABEL_MORE = "更多";

    /**
     * Created lazily in getInstance with double-checked locking. The field is public, so it can
     * also be set directly.
     */
    public static TaskReporter instance;

    public static TaskReporter getInstance() {
        if (instance == null) {
            synchronized (TaskReporter.class) {
                if (instance == null) {
                    instance = new TaskReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the fields in a fixed order: classId, courseId, label, uid, type, from, then a
     * constant. It hashes the result with HashUtil and upper-cases it. Null arguments join as the
     * text "null", and changing the order changes every sign.
     */
    public final String computeSign(String from, String type, String typeLabel,
            String uid, String classId, String courseId) {
        String raw = classId + courseId + typeLabel + uid + type + from
                + "SIGN_SALT_PLACEHOLDER";
        return HashUtil.hash(raw).toUpperCase();
    }


    public void reportProgress(String from, String type, String courseId, String classId, String uid) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // type holds a display label, not a code. For example, LABEL_CHAPTERS gives
                // typeCode "chapters" and keeps the label, while any other string leaves both
                // empty and the method returns.
                String typeCode = "";
                String typeLabel = "";
                if (LABEL_TASK.equals(type)) {
                    typeCode = TYPE_TASK;
                    typeLabel = LABEL_TASK;
                } else if (LABEL_CHAPTERS.equals(type)) {
                    typeCode = TYPE_CHAPTERS;
                    typeLabel = LABEL_CHAPTERS;
                } else if (LABEL_MORE.equals(type)) {
                    typeCode = TYPE_MORE;
                    typeLabel = LABEL_MORE;
                }

                if (CommonUtils2.isEmpty(typeLabel)) {
                    return;
                }

                // the sign covers the URL-encoded label, the request carries the plain label
                String encodedLabel = URLEncoder.encode(typeLabel, "utf-8");

                String sign = computeSign(from, typeCode, encodedLabel, uid, classId, courseId);

                // Each report builds a new Retrofit client and enqueues the call, so the call to
                // reportProgress returns before the request completes.
                RetrofitProvider.createRetrofit("https://metrics.example/")
                        .create(CourseApi.class)
                        .reportStatistics(from, typeCode, typeLabel, sign, uid, classId, courseId)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // result is ignored
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // failure is ignored
                            }
                        });
            }
        });
    }
}
