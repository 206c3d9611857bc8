/*
 * Declares the Retrofit endpoints the course schedule feature calls, each returning a LiveData of
 * Resource2 so callers observe the outcome rather than getting a value back. GET methods send
 * their arguments as query parameters, while the POST methods are form-encoded and send each
 * argument as a named form field. Four methods post to the same lesson-configuration path, each
 * with its own field set. CourseScheduleManager builds this interface against kbBaseUrl to poll
 * for schedule plugin updates.
 */
package com.elnoren.mobile.courseschedule;

import androidx.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.to.TMsg;

import app.net2.Resource2;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.HashMap;

/**
 * Relative paths in the annotations resolve against the base URL the Retrofit instance was built
 * with; both constants below end in a slash, which Retrofit needs for that resolution.
 */
public interface CourseScheduleApi {

    String kbBaseUrl = "https://kb.schedule.example/";
    String kBaseUrl = "https://k.schedule.example/";

    /**
     * Polls for the schedule package: pluginVersion carries the locally saved version as a decimal
     * string, clamped to 0 by the caller, so a saved -1 is sent as "0". The response's version and
     * download URL decide whether a new package is fetched.
     */
    @GET("apis/curriculum/getSchedulePlugin")
    LiveData<Resource2<Data<EditorUpdateResponse>>> getSchedulePlugin(
            @Query("puid") String puid,
            @Query("pluginVersion") String version
    );

    @GET
    LiveData<Resource2<TData<String>>> queryCurriculum(
            @Url String url,
            @Query("puid") String puid,
            @Query("curriculumCode") String curriculumCode,
            @Query("lessonCode") String lessonCode,
            @Query("queryType") String queryType
    );

    /**
     * Identifies the lesson by configuration uuid, lesson id and curriculum id together; unlike
     * most calls here, the result comes wrapped in TMsg rather than TData.
     */
    @GET("apis/curriculum/getLesson")
    LiveData<Resource2<TMsg<Curriculum>>> getLesson(@Query("puid") String puid,
                                                    @Query("lessonConfigUuid") String lessonConfigUuid,
                                                    @Query("lessonId") String lessonId,
                                                    @Query("curriculumId") String curriculumId);


    /**
     * 获取直播状态
     */
    @GET("apis/curriculum/getZhiboktStatus")
    LiveData<Resource2<TData<ZhiBoStatus>>> getZhiboStatus(@Query("lessonConfigUuid") String lessonConfigUuid,
                                                               @Query("lessonId") String lessonId,
                                                               @Query("curriculumId") String curriculumId);

    /**
     * @param courseNoteCid    课程笔记夹id
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<String>> updateLessonConfig(@Field("puid") String puid,
                                                   @Field("lessonId") String lessonId,
                                                   @Field("lessonConfigUuid") String lessonConfigUuid,
                                                   @Field("courseNoteCid") String courseNoteCid,
                                                   @Field("curriculumId") String curriculumId
    );

    /**
     * 更新上课地址
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<String>> updateLessonLocation(@Field("puid") String puid,
                                                     @Field("lessonId") String lessonId,
                                                     @Field("lessonConfigUuid") String lessonConfigUuid,
                                                     @Field("location") String location,
                                                     @Field("onlineLocation") String onlineLocation,
                                                     @Field("meetCode") String meetCode,
                                                     @Field("updateLocationType") int flag,
                                                     @Field("curriculumId") String curriculumId
    );

    /**
     * meeting_type=0 is fixed in the path, so it travels in the URL while the other arguments go
     * in the form body; startTime and endTime are sent as plain numbers in whatever unit the
     * caller passes.
     */
    @FormUrlEncoded
    @POST("apis/meet/createOtherMeeting?meeting_type=0")
    LiveData<Resource2<TData<TecentMeeting>>> createTencentMeeting(@Field("isOAuth") int isOAuth,
                                                                       @Field("title") String title,
                                                                       @Field("puid") String puid,
                                                                       @Field("startTime") long startTime,
                                                                       @Field("endTime") long endTime,
                                                                       @Field("fid") String fid);

    /**
     * Creates a meeting tied to a course and class and returns it as an ElnoRenClass inside the
     * TData envelope.
     */
    @FormUrlEncoded
    @POST("apis/curriculum/createCXMeet")
    LiveData<Resource2<TData<ElnoRenClass>>> createCxMeet(@Field("courseId") String courseId,
                                                               @Field("classId") String classId,
                                                               @Field("title") String title,
                                                               @Field("puid") String puid);

    /**
     * Although it reads binding state, this is a form POST carrying puid and fid, not a GET.
     */
    @FormUrlEncoded
    @POST("apis/tencent/getTencentMeetingBind")
    LiveData<Resource2<TData<String>>> getTencentMeetingBind(@Field("puid") String puid,
                                                                 @Field("fid") String fid);



    /**
     * Posts to the same updateLessonConfig path as updateLessonConfig, updateLessonLocation and
     * updateLessonConfigMap, each sending a different field set. A new field needs either another
     * variant like this one or an entry in the map given to updateLessonConfigMap.
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<String>> updateTeachPlan(@Field("puid") String puid,
                                                @Field("lessonId") String lessonId,
                                                @Field("lessonConfigUuid") String lessonConfigUuid,
                                                @Field("teachPlanPPTObjectId") String teachPlanPPTObjectId,
                                                @Field("teachPlanId") String teachPlanId,
                                                @Field("teachPlanName") String teachPlanName,
                                                @Field("curriculumId") String curriculumId
    );

    /**
     * 更新lesson 信息
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<TData>> updateLessonConfigMap(@FieldMap HashMap<String,String> params);

}
