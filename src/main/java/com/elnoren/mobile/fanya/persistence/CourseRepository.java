/*
 * Holds one shared repository for course and class requests to the MOOC1 API, each returning the
 * LiveData of a CourseApi call. Every request method builds its own client with a
 * VerifiedResponseParser bound to the stored context, the caller's owner and its
 * VerificationCallback. The body is mapped either by the shared Gson into CourseBaseResponse or by
 * parseCourseJson into a Course. Three methods first look up a teacher person id in
 * CourseResourceDao from the current account's uid and the course id, so AccountManager must
 * already hold an account.
 */
package com.elnoren.mobile.fanya.persistence;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.resource.db.CourseResourceDao;

import api.service.CourseApi;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.persistence.CourseParser;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import network.HttpClientBuilder;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseRepository {
    /**
     * Used by the parsers and the DAO lookups. For the shared instance, this is the context passed
     * to the first getInstance call.
     */
    public Context context;

    public static volatile CourseRepository instance;
    public final CourseParser coursePersistence;

    public CourseRepository(Context context) {
        this.context = context;
        coursePersistence = new CourseParser();
    }

    /**
     * Double-checked lazy creation; instance is volatile, so other threads see it fully built.
     * Later contexts are ignored.
     */
    public static CourseRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseRepository.class) {
                if (instance == null) {
                    instance = new CourseRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends updateClassFiledStatus with courseId, classId and isfiled passed through unchanged,
     * and parses the response as CourseBaseResponse.
     */
    public LiveData<Resource2<CourseBaseResponse>> fetchClassCourse(
            String courseId, String classId, String isfiled,
            LifecycleOwner owner, VerificationCallback callback) {
        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(context, owner, callback) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        return courseApi.updateClassFiledStatus(courseId, classId, isfiled);
    }

    /**
     * Builds the full request URL by hand, sends it through fetchCourseByUrl, and turns the body
     * into a Course with parseCourseJson.
     */
    public LiveData<Resource2<Course>> fetchCourseWithClazz(
            String courseId, LifecycleOwner owner, VerificationCallback callback) {
        AccountManager instance = AccountManager.getInstance();

        CourseResourceDao courseDao = CourseResourceDao.getInstance(context);
        // The DAO lookup is keyed by the account uid, while the URL's userid uses the puid; both
        // come from the same current account.
        String teacherPersonId = courseDao.findTeacherPersonId(instance.getAccount().getUid(), courseId);
        // String.format fills the three %s slots in order: course id, puid, teacher person id. A
        // null teacher id is written as the text null. The fields list asks for course fields plus
        // its classes, and parseCourseJson reads the classes back from clazz.data.
        String url = String.format(DomainConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&personid=%s" +
                "&fields=id,role,name,charge,bbsid,imageurl,chatid,teacherfactor," +
                "clazz.fields(id,name,chatid,bbsid,studentcount,invitecode,indexorder).rankid(2)" +
                "&view=json", courseId, instance.getAccount().getPuid(), teacherPersonId);

        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Course>(context, owner, callback) {
                    @Override
                    public Course convert(String json) throws IOException {
                        return parseCourseJson(json);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        return courseApi.fetchCourseByUrl(url);
    }

    /**
     * Returns null for empty input, unparseable JSON, or a missing or empty data array. Otherwise
     * it copies the first course's fields with opt defaults. For example,
     * {"data":[{"id":"5","role":1}]} gives id "5" and role 1, empty strings for the other text
     * fields, and 0 for charge.
     */
    public final Course parseCourseJson(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        JSONArray array;
        JSONObject course;
        try {
            // 提取课程信息
            JSONObject jsonRoot = new JSONObject(json);
            array = jsonRoot.optJSONArray("data");
            if (array == null || array.length() <= 0) {
                return null;
            }
            // Only the first entry of data is read; any later entries are ignored.
            course = (JSONObject) array.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        if (course == null) {
            return null;
        }

        Course courseDetail = new Course();

        courseDetail.id = course.optString("id");
        courseDetail.role = course.optInt("role");
        courseDetail.bbsid = course.optString("bbsid");
        courseDetail.name = course.optString("name");
        courseDetail.charge = course.optInt("charge");
        courseDetail.imageurl = course.optString("imageurl");
        courseDetail.teacherfactor = course.optString("teacherfactor");

        // 提取班级列表
        JSONObject clazzObject = course.optJSONObject("clazz");
        // If clazz is absent, clazzList is left as Course sets it. If clazz is present, clazzList
        // is always a non-null list, which is empty when Gson returns null, for example when clazz
        // has no data string and optString gives "".
        if (clazzObject != null) {
            List<Clazz> clazzList = GsonHolder.gson().fromJson(clazzObject.optString("data"),
                    new TypeToken<List<Clazz>>() {
                    }.getType());
            if (clazzList == null) {
                clazzList = new ArrayList<>();
            }
            // A new ArrayList is assigned and filled, so clazzList is a separate list from the one
            // Gson built.
            courseDetail.clazzList = new ArrayList<>();
            courseDetail.clazzList.addAll(clazzList);
        }

        return courseDetail;
    }

    /**
     * Sends deleteClass for this course and class, with the teacher person id found for the
     * current account.
     */
    public LiveData<Resource2<CourseBaseResponse>> fetchCourseDetail(
            String courseId, String classId, LifecycleOwner owner, VerificationCallback callback) {
        String teacherPersonId = CourseResourceDao.getInstance(context)
                .findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(context, owner, callback) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        return courseApi.deleteClass(courseId, classId, teacherPersonId);
    }

    /**
     * Sends updateClassFiled with the looked-up teacher person id and a fixed 0 as the last
     * argument.
     */
    public LiveData<Resource2<CourseBaseResponse>> fetchCourseStatus(
            String courseId, String classId, LifecycleOwner owner, VerificationCallback callback) {
        String teacherPersonId = CourseResourceDao.getInstance(context)
                .findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(context, owner, callback) {
                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        return courseApi.updateClassFiled(courseId, classId, teacherPersonId, 0);
    }

}
