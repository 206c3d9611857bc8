/*
 * Builds HTTP API requests for a course with its class list and for chapter data, and turns each
 * response body into a Result wrapped in LiveData of Resource2. fetchCourseList hands the body
 * text to parseCourse through a verifying parser built with the caller's lifecycle owner and
 * callback. fetchChapterData keeps the raw text and lets DataParser map it onto ClassTask using
 * the stored context. parseCourse is public, so callers can also parse a body without sending a
 * request.
 */
package com.elnoren.mobile.course.persistence;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.DomainConfig;
import app.course.api.CourseApi;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import api.service.ChapterApi;
import network.HttpClientBuilder;
import network.ResponseConverter;

public class CourseListRepository {

    /**
     * Read only by fetchChapterData, which passes it to DataParser.
     */
    public Context context;

    public CourseListRepository(Context context) {
        this.context = context;
    }

    /**
     * 获取课程及班级列表
     */
    public LiveData<Resource2<Result<Course>>> fetchCourseList(LifecycleOwner owner, VerificationCallback callback) {
        // Each call builds a new client and API proxy on the DEFAULT_CLIENT holder and the MOOC1
        // base URL; the converter receives the response text, so all parsing rules live in
        // parseCourse.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result<Course>>(
                        AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result<Course> convert(String json) throws IOException {
                        return parseCourse(json);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getGroupTask();
    }

    /**
     * 请求章节接口并解析为ClassTask
     */
    public LiveData<Resource2<Result>> fetchChapterData(String courseId,String clazzId, String chapterData) {

        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {

                        Result result = new Result();
                        // string() reads the whole body at once, and an OkHttp body can be read
                        // only once, so the text is stored as raw data on the Result that
                        // DataParser then receives.
                        String json = value.string();
                        result.setRawData(json);
                        DataParser.parseObject(context, result, ClassTask.class);

                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://study-api.example/")
                .create(ChapterApi.class)
                .postNewChapterActive(courseId,clazzId,chapterData);
    }

    public final Result<Course> parseCourse(String json) {
        Result<Course> result = new Result<>();
        result.setRawData(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 when result is missing or not a number, so such a body reads as
            // status 0.
            result.setStatus(jsonObject.optInt("result"));
            // msg is used when non-empty; otherwise errorMsg is used, and that may be empty too.
            if (!CommonUtils2.isEmpty(jsonObject.optString("msg"))) {
                result.setMessage(jsonObject.optString("msg"));
            } else {
                result.setMessage(jsonObject.optString("errorMsg"));
            }

            // optString returns a nested data object as its JSON text and an empty string when
            // data is absent, so the blank check skips bodies without data and leaves the result's
            // data unset.
            String courseStr = jsonObject.optString("data");
            if (!StringUtils3.isBlank(courseStr)) {
                Course course = JsonUtils.fromJson(courseStr, Course.class);
                // Any class list the JSON mapping produced is replaced, so the classes come only
                // from data.list, read field by field below.
                course.clazzList = new ArrayList<Clazz>();
                JSONObject jsonObject2 = new JSONObject(courseStr);
                JSONArray listClass  = jsonObject2.optJSONArray("list");
                // Example: data {"list":[{"clazzId":"7","clazzName":"A","clazzStudentCount":30}]}
                // gives one Clazz with id "7", name "A", an empty chatid and studentcount 30.
                if (listClass != null && listClass.length() > 0) {
                    for (int i = 0; i < listClass.length(); i++) {
                        JSONObject classObject = (JSONObject) listClass.get(i);
                        Clazz clazz = new Clazz();
                        clazz.id = classObject.optString("clazzId");
                        clazz.name = classObject.optString("clazzName");
                        clazz.chatid = classObject.optString("chatid");
                        clazz.studentcount = classObject.optInt("clazzStudentCount");
                        course.clazzList.add(clazz);
                    }
                }

                result.setData(course);
            }

        } catch (JSONException e) {
            // On a JSON error the result keeps its raw data and any status and message set before
            // the failure, but no course.
            e.printStackTrace();
        }
        return result;
    }


}
