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

import http.ApiParam;
import http.BodyParam;
import http.FormEncoded;
import http.FormParam;
import http.GetRequest;
import http.ParamMap;
import http.PostRequest;

import java.util.HashMap;

import okhttp3.MultipartBody;
import retrofit2.Call;

/**
 * Retrofit-style endpoint declarations. Each call returns LiveData wrapping Resource2, except
 * endLive, which returns a Call that the caller must execute or enqueue.
 */
public interface MeetingService {
    /**
     * All helper calls in MeetingApiHelper resolve relative paths against this base.
     * specialPackUrl is not used by anything in this interface.
     */
    String baseUrl = "https://meeting-api.example/";
    String specialPackUrl = "https://package-api.example/";

    /**
     * The ext value is sent under the query key "ext".
     */
    @GetRequest("apis/meet/getMeeting")
    LiveData<Resource2<TData<MeetingBean>>> getMeeting(@ApiParam("puid") String puid, @ApiParam("uuid") String uuid, @ApiParam("classid") String classid, @ApiParam("qrcode") String qrcode, @ApiParam("ext") String extParam);

    @GetRequest("apis/meet/getMeetingRoomid")
    LiveData<Resource2<TData<String>>> getMeetingRoomId(@ApiParam("puid") String puid, @ApiParam("qrcode") String qrcode);

    @GetRequest("apis/sensitive/sendViolationNotice")
    LiveData<Resource2<TData<String>>> sendViolationNotice(@ApiParam("puid") String puid, @ApiParam("violationIdStr") String violationIdStr);

    /**
     * isBan is an int flag passed straight to the server; its allowed values are set by the
     * server.
     */
    @GetRequest("apis/meet/delClazzUser")
    LiveData<Resource2<TData<String>>> delClazzUser(@ApiParam("puid") String puid, @ApiParam("memberPuid") String memberPuid, @ApiParam("classId") String classId, @ApiParam("uuid") String uuid, @ApiParam("isBan") int isBan);


    /**
     * Shares its path with endMeeting; the two differ only in how the parameters are supplied.
     */
    @GetRequest("apis/meet/endMeeting")
    LiveData<Resource2<TData<String>>> endMeetingWithStatus(@ApiParam("puid") String puid, @ApiParam("uuid") String uuid, @ApiParam("endStatus") String endStatus);

    /** 结束会议，参数以查询参数表传入 */
    @GetRequest("apis/meet/endMeeting")
    LiveData<Resource2<TData<String>>> endMeeting(@ParamMap HashMap<String,String> stringStringHashMap);

    /**
     * startTime and endTime are longs sent as query values; their unit is whatever the server
     * expects.
     */
    @GetRequest("apis/meet/createMeeting")
    LiveData<Resource2<TData<String>>> createMeeting(@ApiParam("puid") String puid, @ApiParam("title") String title, @ApiParam("type") int type, @ApiParam("startTime") long startTime, @ApiParam("endTime") long endTime, @ApiParam("uuid") String uuid);


    /** 上报日志 */
    @PostRequest("apis/log/uploadLog")
    LiveData<Resource2<TData<String>>> uploadLog(@BodyParam MultipartBody multipartBody);

    /**
     * The path points at an .html resource, yet the response is still parsed as TData<String>.
     */
    @GetRequest("res/html/ypoint.html")
    LiveData<Resource2<TData<String>>> reportYPoint(@ApiParam("meetid") int meetid, @ApiParam("meetcode") String meetcode, @ApiParam("puid") String puid, @ApiParam("level") int level);

    /**
     * The key names "createid" and "out" are the literal parameters the server reads; renaming
     * them changes the request.
     */
    @GetRequest("res/html/gpoint.html")
    LiveData<Resource2<TData<String>>> reportGPoint(@ApiParam("puid") String puid, @ApiParam("meetcode")String meetcode, @ApiParam("meetid")int meetId, @ApiParam("createid")String createId, @ApiParam("join") int join, @ApiParam("out")int out);

    @GetRequest("apis/group/queryDetailGroup")
    LiveData<Resource2<TData<LessonGroupData>>> queryDetailGroup(@ApiParam("meet_uuid") String meet_uuid, @ApiParam("meet_classId") String meet_classId, @ApiParam("activityId") String activityId, @ApiParam("type") int type);

    /**
     * This path uses the "pc/meet" prefix rather than "apis/", but it still resolves against the
     * same baseUrl.
     */
    @GetRequest("pc/meet/group/managerGroup")
    LiveData<Resource2<TData<String>>> manageGroup(@ApiParam("meet_uuid") String meet_uuid, @ApiParam("activityId") String activityId, @ApiParam("groupId")long groupId, @ApiParam("userAttendIds")String userAttendIds, @ApiParam("opt")int opt);

    /**
     * The query key is "classId" although the parameter is named meet_classId.
     */
    @GetRequest("apis/group/stopGroupActivity")
    LiveData<Resource2<TData<String>>> stopGroupActivity(@ApiParam("meet_uuid") String meet_uuid, @ApiParam("classId") String meet_classId, @ApiParam("activityId") String activityId);

    /**
     * Same path as setMeetParams, but as a GET with query parameters instead of a form POST.
     */
    @GetRequest("apis/meet/meetSet")
    LiveData<Resource2<TData<String>>> setMeetOption(@ApiParam("puid") String puid, @ApiParam("uuid") String uuid, @ApiParam("type") String type, @ApiParam("value") int value);

    @GetRequest("apis/meet/getTeachers")
    LiveData<Resource2<TData<CourseTeacherData>>> getTeachers(@ApiParam("courseId") String courseId,@ApiParam("uuid")String uuid,@ApiParam("qrcode")String qrcode);

    @GetRequest("apis/meet/getWatermarkInfo")
    LiveData<Resource2<TDataListNew<String>>> getWatermarkInfo(@ApiParam("uuid") String uuid, @ApiParam("puid") String puid, @ApiParam("name") String name, @ApiParam("fid") String fid, @ApiParam("schoolName") String schoolname, @ApiParam("phone") String phone, @ApiParam("aliasName") String aliasname);

    @GetRequest("apis/meet/getMeetingSetting")
    LiveData<Resource2<TData<MeetExtend>>> getMeetingSetting(@ApiParam("puid") String puid, @ApiParam("uuid") String uuid);

    @FormEncoded
    @PostRequest("apis/meet/shareScreenPointer")
    LiveData<Resource2<TData<ContactPersonInfo>>> shareScreenPointer(@FormParam("shareUid") String shareUid, @FormParam("uuid") String uuid, @FormParam("isEnd") int isEnd, @FormParam("channelId") String channelId,@FormParam("openVideoPeople") String openVideoPeople, @FormParam("tag") int tag, @FormParam("groupId") String groupId, @FormParam("activityId") String activityId);

    @FormEncoded
    @PostRequest("apis/meet/meetSet")
    LiveData<Resource2<TData<String>>> setMeetParams(@FormParam("puid") String puid, @FormParam("uuid") String uuid, @FormParam("params") String meetParams);

    @FormEncoded
    @PostRequest("apis/sensitive/superDunCheckImg")
    LiveData<Resource2<TData<String>>> checkImageViolation(@FormParam("imgUrl") String imgUrl, @FormParam("checkConUuid") String checkConUuid, @FormParam("meetUuid") String meetUuid, @FormParam("puid") String puid, @FormParam("checkType") int checkType);

    @GetRequest("apis/meet/getMeetRoomBg")
    LiveData<Resource2<TData<MeetRoomBgData>>> getMeetRoomBg(@ApiParam("puid") String puid, @ApiParam("uuid") String uuid);

    @GetRequest("apis/meet/getVirtualBg")
    LiveData<Resource2<TDataListNew<VirtureBgBean>>> getVirtualBg(@ApiParam("puid") String puid);

    @GetRequest("apis/meet/addVirtualBg")
    LiveData<Resource2<TData<String>>> addVirtualBg(@ApiParam("puid") String puid, @ApiParam("url") String url);

    @GetRequest("apis/meet/delVirtualBg")
    LiveData<Resource2<TData<String>>> delVirtualBg(@ApiParam("puid") String puid, @ApiParam("url") String url);

    /**
     * roomId is sent under the key "idCode".
     */
    @GetRequest("apis/meet/addClientActiveLog")
    LiveData<Resource2<TData<String>>> addClientActiveLog(@ApiParam("puid") String puid,@ApiParam("idCode") String roomId,@ApiParam("type") int type);

    @FormEncoded
    @PostRequest("apis/record/startRecord")
    LiveData<Resource2<TData<MeetRecordData>>> startRecord(@FormParam("puid") String puid,@FormParam("uuid") String uuid,@FormParam("shareUid") String shareUid,@FormParam("openVideoPeople") String openVideoPeople,@FormParam("openAudioPeople") String openAudioPeople,@FormParam("tag") int tag);

    /**
     * "recoding_id" is the exact field name the server expects; correcting its spelling would send
     * a key the server does not read. The same applies to every record endpoint.
     */
    @FormEncoded
    @PostRequest("apis/record/continueRecord")
    LiveData<Resource2<TData<MeetRecordData>>> continueRecord(@FormParam("viewMaxUid") int viewMaxUid,@FormParam("meet_uuid") String meet_uuid,@FormParam("recoding_id") String recoding_id,@FormParam("openVideoPeople") String openVideoPeople,@FormParam("openAudioPeople") String openAudioPeople,@FormParam("tag") int tag);

    @GetRequest("apis/record/pauseRecord")
    LiveData<Resource2<TData<String>>> pauseRecord(@ApiParam("meet_uuid") String meet_uuid,@ApiParam("recoding_id") String recoding_id,@ApiParam("resourceId") String resourceId,@ApiParam("sid") String sid);

    /**
     * viewMaxUid is a String here but an int in continueRecord; both become the same text on the
     * wire.
     */
    @FormEncoded
    @PostRequest("apis/record/updateRecordLayout")
    LiveData<Resource2<TData<String>>> updateRecordLayout(@FormParam("puid") String puid, @FormParam("uuid") String uuid, @FormParam("recoding_id") String recoding_id,@FormParam("resourceId") String resourceId,@FormParam("sid") String sid,@FormParam("viewMaxUid") String viewMaxUid, @FormParam("viewMaxState") String viewMaxState,@FormParam("openVideoPeople") String openVideoPeople,@FormParam("openAudioPeople") String openAudioPeople,@FormParam("tag") int tag);

    @FormEncoded
    @PostRequest("apis/record/queryRecord")
    LiveData<Resource2<TData<String>>> queryRecord(@FormParam("puid") String puid, @FormParam("uuid") String uuid,@FormParam("recoding_id") String recoding_id,@FormParam("resourceId") String resourceId,@FormParam("sid") String sid,@FormParam("shareUid") String shareUid,@FormParam("openVideoPeople") String openVideoPeople, @FormParam("openAudioPeople") String openAudioPeople, @FormParam("tag") int tag);

    @GetRequest("apis/record/endRecord")
    LiveData<Resource2<TData<String>>> endRecord(@ApiParam("puid") String puid,@ApiParam("uuid") String uuid,@ApiParam("recoding_id") String recoding_id,@ApiParam("resourceId") String resourceId,@ApiParam("sid") String sid);

    /**
     * Unlike every other method, this returns a Call. Nothing happens until it is executed, and
     * any failure appears through the Call rather than through Resource2.
     */
    @GetRequest("apis/live/endLive")
    Call<TData<String>> endLive(@ApiParam("puid") String puid, @ApiParam("liveId") String liveId);
}
