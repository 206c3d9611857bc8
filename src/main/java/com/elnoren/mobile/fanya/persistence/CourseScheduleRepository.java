/*
 * Wraps lesson, meeting, class and bottom-panel requests. Each method creates a Retrofit service
 * for its base URL and returns the call's LiveData of Resource2. Most methods use
 * createTokenRetrofit against one of two hosts, and the two bottom-panel methods use the token
 * client on the mobile-learn URL. fetchClassTasks is the only method that installs a converter; it
 * reads the raw body into a Result and hands it to DataParser. The stored context is used only by
 * that converter.
 */
package com.elnoren.mobile.fanya.persistence;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import api.service.ChapterApi;

import app.course.api.CourseApi;

import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.courseschedule.CourseScheduleApi;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;

import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class CourseScheduleRepository {

    public Context context;
    public CourseScheduleRepository(Context context) {
        this.context = context;
    }

    /**
     * Sends postNewChapterActive with the three arguments unchanged. The result is a Result
     * carrying the raw text, processed by DataParser.parseObject with the stored context and
     * ClassTask.class.
     */
    public LiveData<Resource2<Result>> fetchClassTasks(String courseId, String clazzId, String chapterData) {
        ChapterApi chapterApi = new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        Result result = new Result();
                        // ResponseBody.string() consumes the stream, so the text is captured once
                        // here, before DataParser runs.
                        result.setRawData(body.string());
                        DataParser.parseObject(context, result, ClassTask.class);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://study-api.example/")
                .create(ChapterApi.class);
        return chapterApi.postNewChapterActive(courseId, clazzId, chapterData);
    }

    /**
     * Sends updateLessonConfig with the lesson ids and the note cid.
     */
    public LiveData<Resource2<String>> fetchLessonNote(String puid, String lessonId, String lessonConfigUuid, String courseNoteCid, String curriculumId){
        CourseScheduleApi courseScheduleApi = RetrofitProvider.createTokenRetrofit("https://kb.example/").create(CourseScheduleApi.class);
        // TextUtils.isEmpty treats null and "" alike, so a null curriculumId is sent as an empty
        // string. queryCurriculum, queryZhiBoStatus, updateLessonLocation and updateTeachPlan use
        // the same guard.
        return courseScheduleApi.updateLessonConfig(puid, lessonId, lessonConfigUuid, courseNoteCid, TextUtils.isEmpty(curriculumId) ? "" : curriculumId);
    }

    public LiveData<Resource2<TData<String>>> fetchUserFolder(String puid, String fid){
        CourseScheduleApi courseScheduleApi = RetrofitProvider.createTokenRetrofit("https://k.example/").create(CourseScheduleApi.class);
        return courseScheduleApi.getTencentMeetingBind(puid, fid);
    }

    /**
     * Sends createCxMeet with the class details and puid, and types the answer as TData of
     * ElnoRenClass.
     */
    public LiveData<Resource2<TData<ElnoRenClass>>> queryClassInfo(String courseId, String classId, String className, String puid){
        CourseScheduleApi queryClassInfoImpl = RetrofitProvider.createTokenRetrofit("https://kb.example/").create(CourseScheduleApi.class);
        return queryClassInfoImpl.createCxMeet(courseId, classId, className, puid);
    }

    public LiveData<Resource2<TData<TecentMeeting>>> queryMeetingList(String className, String puid){
        CourseScheduleApi queryClassInfoImpl = RetrofitProvider.createTokenRetrofit("https://k.example/").create(CourseScheduleApi.class);
        // The time window runs from now to 86,400,000 ms later, both values in whole seconds: at
        // 1,000,000 ms the start is 1,000 and the end is 87,400. The leading 1 and the account's
        // fid are set here, not by the caller.
        return queryClassInfoImpl.createTencentMeeting(1, className, puid, System.currentTimeMillis() / 1000, (System.currentTimeMillis() + 86400000) / 1000,
                AccountManager.getInstance().getAccount().getFid());
    }

    public LiveData<Resource2<String>> updateLessonLocation(String puid, String lessonId, String lessonConfigUuid, String location, String onlineLocation, String meetCode, int updateLocationType, String curriculumId){
        CourseScheduleApi updateLessonLocationImpl = RetrofitProvider.createTokenRetrofit("https://kb.example/").create(CourseScheduleApi.class);
        // All location fields and updateLocationType are forwarded unchanged.
        return updateLessonLocationImpl.updateLessonLocation(puid, lessonId, lessonConfigUuid, location, onlineLocation, meetCode, updateLocationType,
                TextUtils.isEmpty(curriculumId) ? "" : curriculumId);
    }

    public LiveData<Resource2<String>> updateTeachPlan(String puid, String lessonId, String lessonConfigUuid, String teachPlanPPTObjectId, String teachPlanId, String teachPlanName, String curriculumId){
        CourseScheduleApi updateTeachPlanImpl = RetrofitProvider.createTokenRetrofit("https://kb.example/").create(CourseScheduleApi.class);
        return updateTeachPlanImpl.updateTeachPlan(puid, lessonId, lessonConfigUuid, teachPlanPPTObjectId, teachPlanId, teachPlanName,
                TextUtils.isEmpty(curriculumId) ? "" : curriculumId);
    }

    /**
     * Both bottom-panel methods set no converter on the builder. This one also passes
     * mappingCourse to getActivePanelForClassSpace.
     */
    public LiveData<Resource2<TData<CourseBottomPanel>>> fetchCourseBottomPanel(String courseId, String clazzId , String mappingCourse) {
        CourseApi activeApi = new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(CourseApi.class);
        return activeApi.getActivePanelForClassSpace(courseId, clazzId , mappingCourse);
    }

    public LiveData<Resource2<TData<CourseBottomPanel>>> fetchCourseBottomPanelByClazz(String courseId, String clazzId) {
        CourseApi activeApi = new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(CourseApi.class);
        // Same host and client as fetchCourseBottomPanel, but calls getActivePanel with no mapping
        // value.
        return activeApi.getActivePanel(courseId, clazzId);
    }

    public LiveData<Resource2<TMsg<Curriculum>>> queryCurriculum(String puid, String lessonConfigUuid, String lessonId, String curriculumId){
        CourseScheduleApi updateTeachPlanImpl = RetrofitProvider.createTokenRetrofit("https://kb.example/").create(CourseScheduleApi.class);
        // getLesson takes lessonConfigUuid before lessonId, the same order as this method's
        // parameters.
        return updateTeachPlanImpl.getLesson(puid, lessonConfigUuid, lessonId, TextUtils.isEmpty(curriculumId) ? "" : curriculumId);
    }


    public LiveData<Resource2<TData<ZhiBoStatus>>> queryZhiBoStatus(String lessonConfigUuid, String lessonId, String curriculumId){
        CourseScheduleApi courseScheduleApi = RetrofitProvider.createTokenRetrofit("https://kb.example/").create(CourseScheduleApi.class);
        // Only the lesson keys are sent here; no puid is passed.
        return courseScheduleApi.getZhiboStatus(lessonConfigUuid, lessonId, TextUtils.isEmpty(curriculumId) ? "" : curriculumId);
    }


    /**
     * The caller's map is sent as-is to updateLessonConfigMap. The raw TData type leaves the
     * payload untyped.
     */
    public LiveData<Resource2<TData>> queryByParams(HashMap<String, String> map){
        CourseScheduleApi queryClassInfoImpl = RetrofitProvider.createTokenRetrofit("https://kb.example/").create(CourseScheduleApi.class);
        return queryClassInfoImpl.updateLessonConfigMap(map);
    }

}
