/*
 * Declares the Retrofit endpoints for chat groups, class members, course exit, user lookup, robots
 * and related chat features. Methods returning LiveData<Resource2<...>> rely on a LiveData call
 * adapter registered on the Retrofit instance, while those returning Call send nothing until the
 * caller executes or enqueues them. GET methods send each parameter as a query value; form posts
 * use @FieldMap so the caller chooses every field name.
 */
package app.chat3;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.bean.ClientInfoBean;
import com.elnoren.mobile.chat.bean.CodeData;
import com.elnoren.mobile.chat.bean.CustomerServiceInfo;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.chat.bean.SettingPermissionSuBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Chat group, course-group and customer-service endpoints; each caller builds the Retrofit for
 * the host that serves the call.
 */
public interface CustomerServiceApi {

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null groupId sends the
     * request without it.
     */
    @GET("apis/chatgroup/dismiss")
    LiveData<Resource2<TData<String>>> dismissGroup(@Query("groupId") String groupId);

    @GET("apis/chatgroup/syncAdmin")
    LiveData<Resource2<TData<String>>> syncChatGroupAdmin(@Query("groupId") String groupId);

    @GET("apis/chatgroup/notice")
    LiveData<Resource2<TData<ChatGroupPublicBean>>> loadGroupNotice(@Query("chatId") String chatId);

    @GET("apis/chatgroup/publicDialog")
    LiveData<Resource2<TData<ChatGroupPublicBean>>> getPublicDialog(@Query("uid") String uid, @Query("groupId") String groupId);

    /**
     * The body arrives as a raw String, so the Retrofit instance needs a converter that can
     * produce strings.
     */
    @GET("apis/chatgroup/getQuitSwitch")
    LiveData<Resource2<String>> getQuitSwitch(@Query("groupId") String groupId);

    @GET("apis/chatgroup/setQuitSwitch")
    LiveData<Resource2<String>> setQuitSwitch(@Query("groupId") String groupId, @Query("allowQuit") String allowQuit);

    @GET("apis/chatgroup/jobHuntChats")
    LiveData<Resource2<TDataList<GroupChatInfo>>> getJobHuntGroupChats(@Query("puid") String puid, @Query("chatId") String chatId);

    @GET("apis/chatgroup/apps")
    LiveData<Resource2<TDataList<ChatAppBean>>> getChatApps(@Query("puid") String puid, @Query("groupId") String groupId);

    /**
     * A Call runs once, through execute or enqueue; running the same Call a second time needs
     * clone.
     */
    @GET("apis/chatgroup/removeMembers")
    Call<TData<String>> removeGroupMembers(@Query("groupId") String groupId, @Query("uids") String uids);

    @GET("apis/chatgroup/removeCourseMembers")
    Call<TData<String>> removeCourseGroupMembers(@Query("groupId") String groupId, @Query("uids") String uids);

    /**
     * These two name the group by groupName, where the remove calls above take groupId.
     */
    @GET("apis/chatgroup/kickOut")
    Call<TData<String>> kickOutMembers(@Query("groupName") String groupName, @Query("uids") String uids);

    @GET("apis/chatgroup/kickOutClass")
    Call<TData<String>> kickOutClassMembers(@Query("groupName") String groupName, @Query("uids") String uids);

    @FormUrlEncoded
    @POST("apis/class/preKickOut")
    Call<String> preKickOut(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/class/removeMember")
    Call<String> removeClassMember(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/class/setMemberRole")
    Call<String> setMemberRole(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/class/updateMemberRole")
    Call<String> updateMemberRole(@FieldMap Map<String, String> params);

    @GET("apis/course/exit")
    Call<String> exitCourse(@Query("courseId") String courseId, @Query("classId") String classId, @Query("type") String type);

    @GET("apis/chat/leave")
    Call<String> leaveChat(@Query("chatId") String chatId);

    /**
     * page and pageSize are ints, sent as their decimal text, e.g. page 2 becomes page=2.
     */
    @GET("apis/user/search")
    Call<TDataList<ContactPersonInfo>> searchUsers(@Query("keyword") String keyword, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("apis/user/clientInfo")
    Call<TData<ClientInfoBean>> getClientInfo(@Query("puid") String puid, @Query("uid") String uid);

    @GET("apis/rtc/token")
    Call<String> getRtcToken(@Query("puid") String puid, @Query("channelId") String channelId);

    /**
     * status is an int sent as query text beside the two uuid strings.
     */
    @GET("apis/screen/updateStuShowRecord")
    Call<String> updateStuShowRecord(@Query("puid") String puid, @Query("status") int status, @Query("uuid") String uuid,
                                     @Query("requestUuid") String requestUuid);

    /**
     * enc is supplied by the caller; nothing here computes it.
     */
    @GET("apis/robot/list")
    LiveData<Resource2<TData<List<CustomerServiceInfo>>>> getRobotList(@Query("puid") String puid, @Query("groupId") String groupId,
                                                                        @Query("enc") String enc);

    @GET("apis/robot/question")
    Call<String> sendQuestion(@Query("question") String question, @Query("puid") String puid, @Query("cid") String cid,
                              @Query("name") String name, @Query("atDoctor") String atDoctor, @Query("robotUid") String robotUid,
                              @Query("extra") String extra);

    /**
     * The response is returned as unparsed text, so the observer does its own parsing.
     */
    @GET("apis/gpt/window")
    LiveData<Resource2<String>> getGptWindow(@Query("value") String value, @Query("imUserName") String imUserName,
                                             @Query("puid") String puid, @Query("fid") String fid);

    /**
     * page and pageSize are Strings here, unlike searchUsers, so the caller formats them.
     */
    @GET("apis/mission/list")
    LiveData<Resource2<MissionStatusBean>> getMissionList(@Query("puid") String puid, @Query("type") String type,
                                                          @Query("page") String page, @Query("pageSize") String pageSize);

    @GET("apis/space/settingPermission")
    LiveData<Resource2<CodeData<SettingPermissionSuBean>>> getSettingPermission(@Query("sid") String sid, @Query("appId") String appId,
                                                                                @Query("time") String time);

    @GET("apis/live/noFinishActive")
    Call<String> getNoFinishActiveInfo(@Query("activeId") String activeId, @Query("uid") String uid);

    @GET("apis/live/chatLiveList")
    Call<String> getChatLiveList(@Query("chatId") String chatId);

    @GET("apis/chat/attachments")
    Call<TData<List<Attachment>>> getAttachments(@Query("chatId") String chatId);

    @GET("apis/chat/messages")
    Call<String> getMessages(@Query("chatId") String chatId, @Query("pageSize") String pageSize, @Query("page") String page);

    @GET("apis/chat/openClassInfo")
    Call<Result<OpenClassInfo>> getOpenClassInfo(@Query("courseId") String courseId, @Query("chatId") String chatId);

    /**
     * Map values are Objects; Retrofit turns each into text with its string converter, by default
     * toString.
     */
    @FormUrlEncoded
    @POST("apis/chatgroup/createClassChat")
    Call<String> createClassGroupChat(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("apis/chatgroup/create")
    Call<String> createGroupChat(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("apis/chatgroup/createDeptChat")
    Call<String> createDeptGroupChat(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("apis/chatgroup/createTypedDeptChat")
    Call<String> createTypedDeptGroupChat(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("apis/chatgroup/createFromGroup")
    Call<String> createGroupChatFromGroup(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("apis/chatgroup/verifyAddMembers")
    Call<String> verifyAddMembers(@FieldMap Map<String, Object> params);

    /**
     * groupId and type go into the URL query, while the map goes into the form body of the same
     * POST.
     */
    @FormUrlEncoded
    @POST("apis/chatgroup/addMembers")
    Call<TData<String>> addMembers(@Query("groupId") String groupId, @Query("type") String type, @FieldMap Map<String, Object> params);

    /**
     * Same split as addMembers: query values in the URL, map entries as form fields.
     */
    @FormUrlEncoded
    @POST("apis/chatgroup/addMembersAfterVerify")
    Call<TData<String>> addMembersAfterVerify(@Query("groupId") String groupId, @Query("type") String type, @FieldMap Map<String, Object> params);

    /**
     * Joining is a GET with chatId as its only parameter, returned as a Call for the caller to
     * run.
     */
    @GET("apis/chatgroup/join")
    Call<TData<String>> joinGroup(@Query("chatId") String chatId);
}
