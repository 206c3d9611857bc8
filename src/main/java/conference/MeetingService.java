/*
 * Declares the Retrofit interface for the meeting backend. Each method maps one HTTP endpoint,
 * resolved against the base URL given to the Retrofit builder, and binds its arguments as query
 * parameters, form fields, a query map or a multipart body. Every method but endLive returns
 * LiveData of a Resource2 wrapper, so the Retrofit instance needs a call adapter that produces
 * that type. MeetingApiHelper builds its client from baseUrl and calls a subset of these methods.
 */
package conference;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.conferencesw.bean.CourseTeacherData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetRoomBgData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.VirtureBgBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import app.net2.Resource2;

import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.POST;

import java.util.HashMap;

import okhttp3.MultipartBody;
import retrofit2.Call;

public interface MeetingService {
    /**
     * MeetingApiHelper uses this base URL for every request it sends. The relative paths below
     * resolve against it, which is why it keeps its trailing slash, as Retrofit requires.
     */
    String baseUrl = "https://meeting-api.example/";
    String specialPackUrl = "https://package-api.example/";

    @GET("apis/meet/getMeeting")
    LiveData<Resource2<TData<MeetingBean>>> getMeeting(@Query("puid") String puid, @Query("uuid") String uuid, @Query("classid") String classid, @Query("qrcode") String qrcode, @Query("ext") String extParam);

    @GET("apis/meet/getMeetingRoomid")
    LiveData<Resource2<TData<String>>> getMeetingRoomId(@Query("puid") String puid, @Query("qrcode") String qrcode);

    @GET("apis/sensitive/sendViolationNotice")
    LiveData<Resource2<TData<String>>> sendViolationNotice(@Query("puid") String puid, @Query("violationIdStr") String violationIdStr);

    /**
     * The class key is spelled classId here, whereas getMeeting sends classid.
     */
    @GET("apis/meet/delClazzUser")
    LiveData<Resource2<TData<String>>> delClazzUser(@Query("puid") String puid, @Query("memberPuid") String memberPuid, @Query("classId") String classId, @Query("uuid") String uuid, @Query("isBan") int isBan);


    /**
     * Shares its path with endMeeting. This method binds three fixed keys, while endMeeting sends
     * whatever entries its map holds.
     */
    @GET("apis/meet/endMeeting")
    LiveData<Resource2<TData<String>>> endMeetingWithStatus(@Query("puid") String puid, @Query("uuid") String uuid, @Query("endStatus") String endStatus);

    /** 结束会议，参数以查询参数表传入 */
    @GET("apis/meet/endMeeting")
    LiveData<Resource2<TData<String>>> endMeeting(@QueryMap HashMap<String,String> stringStringHashMap);

    /**
     * startTime and endTime are longs, sent as decimal values in the query string.
     */
    @GET("apis/meet/createMeeting")
    LiveData<Resource2<TData<String>>> createMeeting(@Query("puid") String puid, @Query("title") String title, @Query("type") int type, @Query("startTime") long startTime, @Query("endTime") long endTime, @Query("uuid") String uuid);


    /** 上报日志 */
    @POST("apis/log/uploadLog")
    LiveData<Resource2<TData<String>>> uploadLog(@Body MultipartBody multipartBody);

    /**
     * This method and reportGPoint target an html resource path instead of an apis path, yet are
     * declared with the same TData<String> result.
     */
    @GET("res/html/ypoint.html")
    LiveData<Resource2<TData<String>>> reportYPoint(@Query("meetid") int meetid, @Query("meetcode") String meetcode, @Query("puid") String puid, @Query("level") int level);

    @GET("res/html/gpoint.html")
    LiveData<Resource2<TData<String>>> reportGPoint(@Query("puid") String puid, @Query("meetcode")String meetcode, @Query("meetid")int meetId, @Query("createid")String createId, @Query("join") int join, @Query("out")int out);

    /**
     * Keys carry the meet_ prefix, unlike stopGroupActivity, which sends the class id as classId.
     */
    @GET("apis/group/queryDetailGroup")
    LiveData<Resource2<TData<LessonGroupData>>> queryDetailGroup(@Query("meet_uuid") String meet_uuid, @Query("meet_classId") String meet_classId, @Query("activityId") String activityId, @Query("type") int type);

    /**
     * This is the only path under pc rather than apis. groupId is a long here but a String in
     * shareScreenPointer.
     */
    @GET("pc/meet/group/managerGroup")
    LiveData<Resource2<TData<String>>> manageGroup(@Query("meet_uuid") String meet_uuid, @Query("activityId") String activityId, @Query("groupId")long groupId, @Query("userAttendIds")String userAttendIds, @Query("opt")int opt);

    @GET("apis/group/stopGroupActivity")
    LiveData<Resource2<TData<String>>> stopGroupActivity(@Query("meet_uuid") String meet_uuid, @Query("classId") String meet_classId, @Query("activityId") String activityId);

    /**
     * Sends a GET to meetSet with one type and value pair. setMeetParams posts to the same path
     * with a single params field instead.
     */
    @GET("apis/meet/meetSet")
    LiveData<Resource2<TData<String>>> setMeetOption(@Query("puid") String puid, @Query("uuid") String uuid, @Query("type") String type, @Query("value") int value);

    @GET("apis/meet/getTeachers")
    LiveData<Resource2<TData<CourseTeacherData>>> getTeachers(@Query("courseId") String courseId,@Query("uuid")String uuid,@Query("qrcode")String qrcode);

    /**
     * Returns a TDataListNew of strings, the list-shaped wrapper, where most endpoints return a
     * single TData.
     */
    @GET("apis/meet/getWatermarkInfo")
    LiveData<Resource2<TDataListNew<String>>> getWatermarkInfo(@Query("uuid") String uuid, @Query("puid") String puid, @Query("name") String name, @Query("fid") String fid, @Query("schoolName") String schoolname, @Query("phone") String phone, @Query("aliasName") String aliasname);

    @GET("apis/meet/getMeetingSetting")
    LiveData<Resource2<TData<MeetExtend>>> getMeetingSetting(@Query("puid") String puid, @Query("uuid") String uuid);

    @FormUrlEncoded
    @POST("apis/meet/shareScreenPointer")
    LiveData<Resource2<TData<ContactPersonInfo>>> shareScreenPointer(@Field("shareUid") String shareUid, @Field("uuid") String uuid, @Field("isEnd") int isEnd, @Field("channelId") String channelId,@Field("openVideoPeople") String openVideoPeople, @Field("tag") int tag, @Field("groupId") String groupId, @Field("activityId") String activityId);

    @FormUrlEncoded
    @POST("apis/meet/meetSet")
    LiveData<Resource2<TData<String>>> setMeetParams(@Field("puid") String puid, @Field("uuid") String uuid, @Field("params") String meetParams);

    @FormUrlEncoded
    @POST("apis/sensitive/superDunCheckImg")
    LiveData<Resource2<TData<String>>> checkImageViolation(@Field("imgUrl") String imgUrl, @Field("checkConUuid") String checkConUuid, @Field("meetUuid") String meetUuid, @Field("puid") String puid, @Field("checkType") int checkType);

    @GET("apis/meet/getMeetRoomBg")
    LiveData<Resource2<TData<MeetRoomBgData>>> getMeetRoomBg(@Query("puid") String puid, @Query("uuid") String uuid);

    /**
     * Returns a list wrapper of VirtureBgBean. addVirtualBg and delVirtualBg take the same puid
     * and name an entry by its url.
     */
    @GET("apis/meet/getVirtualBg")
    LiveData<Resource2<TDataListNew<VirtureBgBean>>> getVirtualBg(@Query("puid") String puid);

    @GET("apis/meet/addVirtualBg")
    LiveData<Resource2<TData<String>>> addVirtualBg(@Query("puid") String puid, @Query("url") String url);

    @GET("apis/meet/delVirtualBg")
    LiveData<Resource2<TData<String>>> delVirtualBg(@Query("puid") String puid, @Query("url") String url);

    /**
     * The roomId argument is sent under the query name idCode.
     */
    @GET("apis/meet/addClientActiveLog")
    LiveData<Resource2<TData<String>>> addClientActiveLog(@Query("puid") String puid,@Query("idCode") String roomId,@Query("type") int type);

    /**
     * The later record calls identify the recording by the key recoding_id, sent exactly as
     * spelled. pauseRecord, updateRecordLayout, queryRecord and endRecord also take resourceId and
     * sid.
     */
    @FormUrlEncoded
    @POST("apis/record/startRecord")
    LiveData<Resource2<TData<MeetRecordData>>> startRecord(@Field("puid") String puid,@Field("uuid") String uuid,@Field("shareUid") String shareUid,@Field("openVideoPeople") String openVideoPeople,@Field("openAudioPeople") String openAudioPeople,@Field("tag") int tag);

    /**
     * viewMaxUid is an int here but a String in updateRecordLayout.
     */
    @FormUrlEncoded
    @POST("apis/record/continueRecord")
    LiveData<Resource2<TData<MeetRecordData>>> continueRecord(@Field("viewMaxUid") int viewMaxUid,@Field("meet_uuid") String meet_uuid,@Field("recoding_id") String recoding_id,@Field("openVideoPeople") String openVideoPeople,@Field("openAudioPeople") String openAudioPeople,@Field("tag") int tag);

    /**
     * Like continueRecord, this method keys the meeting as meet_uuid and sends no puid.
     */
    @GET("apis/record/pauseRecord")
    LiveData<Resource2<TData<String>>> pauseRecord(@Query("meet_uuid") String meet_uuid,@Query("recoding_id") String recoding_id,@Query("resourceId") String resourceId,@Query("sid") String sid);

    @FormUrlEncoded
    @POST("apis/record/updateRecordLayout")
    LiveData<Resource2<TData<String>>> updateRecordLayout(@Field("puid") String puid, @Field("uuid") String uuid, @Field("recoding_id") String recoding_id,@Field("resourceId") String resourceId,@Field("sid") String sid,@Field("viewMaxUid") String viewMaxUid, @Field("viewMaxState") String viewMaxState,@Field("openVideoPeople") String openVideoPeople,@Field("openAudioPeople") String openAudioPeople,@Field("tag") int tag);

    @FormUrlEncoded
    @POST("apis/record/queryRecord")
    LiveData<Resource2<TData<String>>> queryRecord(@Field("puid") String puid, @Field("uuid") String uuid,@Field("recoding_id") String recoding_id,@Field("resourceId") String resourceId,@Field("sid") String sid,@Field("shareUid") String shareUid,@Field("openVideoPeople") String openVideoPeople, @Field("openAudioPeople") String openAudioPeople, @Field("tag") int tag);

    @GET("apis/record/endRecord")
    LiveData<Resource2<TData<String>>> endRecord(@Query("puid") String puid,@Query("uuid") String uuid,@Query("recoding_id") String recoding_id,@Query("resourceId") String resourceId,@Query("sid") String sid);

    /**
     * Returns a plain Retrofit Call rather than LiveData, so nothing is sent until the caller
     * executes or enqueues it.
     */
    @GET("apis/live/endLive")
    Call<TData<String>> endLive(@Query("puid") String puid, @Query("liveId") String liveId);
}
