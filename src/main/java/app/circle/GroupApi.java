/*
 * Declares the Retrofit endpoints for circles, topics, comments, labels, reasons, reminders,
 * drafts, activities and the recycle bin, as relative paths under apis/ plus a bare upload path.
 * Nothing here runs by itself: a Retrofit instance, built from one of the base URL constants,
 * turns each method into an HTTP request and resolves its path against that base. Methods
 * returning Call leave execution to the caller, and each Call can be executed or enqueued only
 * once. Methods returning LiveData need a matching call adapter registered on that Retrofit
 * instance. Most calls pass a puid, either as a form field or as a query value, next to a map the
 * caller builds.
 */
package app.circle;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.CommModuleSetupBean;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupManagerList;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.GroupAdMapBean;
import com.elnoren.mobile.group.bean.GroupAdMapList;
import com.elnoren.mobile.group.bean.GroupAuthorityBean;
import com.elnoren.mobile.group.bean.TGroupAuthority;
import com.elnoren.mobile.group.bean.TPageOffTopicList;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.branch.TopicVideoTagList;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.participate.TopicListLong;
import com.elnoren.mobile.group.participate.ireply.TopicListReply;
import com.elnoren.mobile.group.participate.replyme.TopicListReplyMe;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

import okhttp3.MultipartBody;

/**
 * Each method's annotations fix the HTTP verb, the path and where each argument goes: URL query,
 * form field or raw body. The paths have no leading slash, so they are appended to the base URL's
 * path, and Retrofit requires that base URL to end in a slash.
 */
public interface GroupApi {
    /**
     * The base URLs are plain constants that the interface never binds to. Which host a method
     * reaches depends only on the Retrofit instance it was created from.
     */
    String X_BASE_URL = "https://x.studyapp.example/";
    String GROUP_BASE_URL = "https://group.studyapp.example/";
    /**
     * Holds exactly the same value as GROUP_BASE_URL, so clients built from either constant reach
     * the same host.
     */
    String GROUP_MIRROR_BASE_URL = "https://group.studyapp.example/";

    String GROUP2_BASE_URL = "https://group2.studyapp.example/";
    String LC_BASE_URL = "https://lc.studyapp.example/";

    /**
     * A POST with both values in the URL query string and no form body. Retrofit drops a null
     * content from the URL rather than sending it empty.
     */
    @POST("apis/literacy/addLiteracyContent")
    LiveData<Resource2<Result>> addLiteracyContent(@Query("puid") String puid,
                                                   @Query("content") String content);

    /**
     * The floats are form-encoded from their string form, so a zoom of 1.5f is sent as
     * zoomTimes=1.5. The capitalised keys Xmove and Ymove are sent exactly as written.
     */
    @FormUrlEncoded
    @POST("apis/resControl/imageControlByGes")
    LiveData<Resource2<Result>> imageControlByGesture(@Field("imgUrl") String imgUrl,
                                                      @Field("zoomTimes") float zoomTimes,
                                                      @Field("Xmove") float xMove,
                                                      @Field("Ymove") float yMove);

    /**
     * Uses the same path as updateCircleExtend but has no separate puid field, so any user id must
     * travel inside the map. Each map value is converted to a string, and a null key or value
     * makes Retrofit throw while building the request.
     */
    @FormUrlEncoded
    @POST("apis/circle/updateCircleExtend")
    LiveData<Resource2<TData>> updateCircleExtendLive(
            @FieldMap Map<String, Object> map);

    /**
     * puid is written as its own form field before the map entries. If the map also holds a puid
     * key, both copies are sent.
     */
    @FormUrlEncoded
    @POST("apis/circle/updateCircleExtend")
    Call<TData<String>> updateCircleExtend(@Field("puid") String puid,
                                           @FieldMap Map<String, Object> map);

    /**
     * Only the map's entries form the body, so every key the server needs must be put in the map
     * by the caller.
     */
    @FormUrlEncoded
    @POST("apis/cmem/quitCircle")
    LiveData<Resource2<TData>> quitCircle(
            @FieldMap Map<String, Object> map);

    /**
     * Shares its path with updateCircle and updateCircleLogo, and sends nothing but the map's
     * entries.
     */
    @FormUrlEncoded
    @POST("apis/circle/updateCircle")
    LiveData<Resource2<TData>> updateCircleLive(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/circle/updateCircle")
    Call<TData<String>> updateCircle(@Field("puid") String puid,
                                     @FieldMap Map<String, Object> map);

    /**
     * Posts to the same updateCircle path as the form variants, but as a caller-assembled
     * multipart body. The part names therefore decide what the server receives.
     */
    @POST("apis/circle/updateCircle")
    LiveData<Resource2<Result>> updateCircleLogo(@Body MultipartBody body);

    /**
     * The multipart body is sent unchanged, with its own boundary and content type.
     */
    @POST("apis/circle/uploadCircleLogo")
    LiveData<Resource2<Result>> uploadCircleLogo(@Body MultipartBody body);

    /**
     * A POST whose three values all go in the query string. A null lastValue is left out of the
     * URL.
     */
    @POST("apis/reason/getDelReasonList")
    Call<TData<TopicRecycleList>> getDelReasonList(@Query("puid") String puid,
                                                   @Query("bbsid") String bbsid,
                                                   @Query("lastValue") String lastValue);

    /**
     * Returns TDataListNew rather than the TData wrapper used by the other reason calls, so its
     * result is read through a different type.
     */
    @FormUrlEncoded
    @POST("apis/reason/getReasonList")
    Call<TDataListNew<TopicTagsInfo>> getReasonList(@FieldMap Map<String, Object> map);

    /**
     * The form body carries puid first, followed by the map entries in the map's own iteration
     * order.
     */
    @FormUrlEncoded
    @POST("apis/reason/delReason")
    Call<TData<String>> deleteReason(@Field("puid") String puid,
                                     @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/reason/addReason")
    Call<TData<TopicTagsInfo>> addReason(@Field("puid") String puid,
                                         @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/reason/updateReason")
    Call<TData<TopicTagsInfo>> updateReason(@Field("puid") String puid,
                                            @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/data/updateData")
    Call<TData<String>> updateData(@Field("puid") String puid,
                                   @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/data/addData")
    Call<TData<String>> addData(@Field("puid") String puid,
                                @FieldMap Map<String, Object> map);

    /**
     * The result is nested three levels deep: TData, then TopicParseList, then GroupManagerList
     * entries.
     */
    @FormUrlEncoded
    @POST("apis/cmem/getManagerList")
    Call<TData<TopicParseList<GroupManagerList>>> getManagerList(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/remind/addCheckRemind")
    Call<TData<String>> addCheckRemind(@Field("puid") String puid,
                                       @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/remind/updateCheckRemind")
    Call<TData<String>> updateCheckRemind(@Field("puid") String puid,
                                          @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/remind/deleteCheckRemind")
    Call<TData<String>> deleteCheckRemind(@Field("puid") String puid,
                                          @FieldMap Map<String, Object> map);

    /**
     * The puid field and the map share one form body, so any paging or filter keys go in the map.
     */
    @FormUrlEncoded
    @POST("apis/remind/getRemindList")
    Call<TData<TopicParseList<RemindListBean>>> getRemindList(@Field("puid") String puid,
                                                              @FieldMap Map<String, Object> map);

    //草稿列表
    @FormUrlEncoded
    @POST("apis/draft/gelDraftList")
    Call<TData<TPageOffTopicList<Topic>>> getDraftList(@Field("puid") String puid,
                                                       @FieldMap Map<String, Object> map);

    //草稿箱删除 批量删除
    @FormUrlEncoded
    @POST("apis/draft/delDraftList")
    Call<TData<String>> deleteDraftList(@Field("puid") String puid,
                                        @FieldMap Map<String, Object> map);

    /**
     * Returns TopicEditResult, the same type as addTopic and updateTopic, so saving a draft and
     * editing a topic share one result type.
     */
    @FormUrlEncoded
    @POST("apis/draft/addDraft")
    Call<TData<TopicEditResult>> addDraft(@Field("puid") String puid,
                                          @FieldMap Map<String, Object> map);

    /**
     * uuid and puid are written before the map entries. A map key repeating either name is sent a
     * second time.
     */
    @FormUrlEncoded
    @POST("apis/topic/updateCheckRefuseTopic")
    Call<TData<TopicEditResult>> updateCheckRefuseTopic(@Field("uuid") String uuid,
                                                        @Field("puid") String puid,
                                                        @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/topic/updateTopic")
    Call<TData<TopicEditResult>> updateTopic(@Field("uuid") String uuid,
                                             @Field("puid") String puid,
                                             @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/topic/addTopic")
    Call<TData<TopicEditResult>> addTopic(@Field("puid") String puid,
                                          @FieldMap Map<String, Object> map);

    /**
     * A GET whose folderIds value packs several ids into one string built by the caller. pid is a
     * primitive int, so it is always in the URL, even when it is 0.
     */
    @GET("apis/topic_folder/batchMoveTopicFolder")
    LiveData<Resource2<Result>> batchMoveTopicFolder(@Query("puid") String puid,
                                                     @Query("bbsid") String bbsid,
                                                     @Query("folderIds") String uuids,
                                                     @Query("pid") int pid);

    /**
     * delAll can never be null, so it is likewise always sent.
     */
    @GET("apis/topic_folder/batchDeleteTopicFolder")
    LiveData<Resource2<Result>> batchDeleteTopicFolder(@Query("puid") String puid,
                                                       @Query("bbsid") String bbsid,
                                                       @Query("folderIds") String uuids,
                                                       @Query("delAll") int delAll);

    //获取审核列表
    @POST("apis/topic/getMyCheckList")
    Call<TData<TopicParseList<Topic>>> getMyCheckList(@Query("puid") String puid,
                                                      @Query("bbsid") String bbsid,
                                                      @Query("lastValue") String lastValue);

    //获取拒绝列表
    @POST("apis/topic/getMyCheckRefuseList")
    Call<TData<TopicParseList<Topic>>> getMyCheckRefuseList(@Query("puid") String puid,
                                                            @Query("bbsid") String bbsid,
                                                            @Query("lastValue") String lastValue);

    /**
     * uuids is a single string field, so several ids must already be joined into it before the
     * call.
     */
    @FormUrlEncoded
    @POST("apis/topic/deleteMyCheckingTopic")
    Call<TData<String>> deleteMyCheckingTopic(@Field("puid") String puid,
                                              @Field("uuids") String uuids);

    @FormUrlEncoded
    @POST("apis/topic/deleteMyCheckRefuseTopic")
    Call<TData<String>> deleteMyCheckRefuseTopic(@Field("puid") String puid,
                                                 @Field("uuids") String uuids);

    /**
     * Unlike the two checking deletes above, this also sends bbsid in the form body.
     */
    @FormUrlEncoded
    @POST("apis/topic/deleteMyTopicByBatch")
    Call<TData<String>> deleteMyTopicByBatch(@Field("puid") String puid,
                                             @Field("bbsid") String bbsid,
                                             @Field("uuids") String uuids);

    /**
     * Form POST with puid as its own field. The comment's other values come only from the map.
     */
    @FormUrlEncoded
    @POST("apis/comment/addComment")
    Call<TData<String>> addComment(@Field("puid") String puid,
                                   @FieldMap Map<String, Object> map);

    /**
     * Returns TDataList, so the list is read through a different wrapper than the TData-based
     * calls.
     */
    @FormUrlEncoded
    @POST("apis/comment/getCommentList")
    Call<TDataList<ReplyInfoBean>> getCommentList(@Field("puid") String puid,
                                                  @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/comment/getTopCommentList")
    Call<TDataList<ReplyInfoBean>> getTopCommentList(@Field("puid") String puid,
                                                     @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/comment/deleteComment")
    Call<TData<String>> deleteComment(@Field("puid") String puid,
                                      @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/comment/commentSetTop")
    Call<TData<String>> setCommentTop(@Field("puid") String puid,
                                      @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/comment/commentCancelTop")
    Call<TData<String>> cancelCommentTop(@Field("puid") String puid,
                                         @FieldMap Map<String, Object> map);

    /**
     * The user id is sent under the key mypuid here, not puid. A puid key placed in the map would
     * go out as a separate parameter.
     */
    @FormUrlEncoded
    @POST("apis/circle/getGroupAuthority")
    Call<TData<TGroupAuthority<GroupAuthorityBean>>> getGroupAuthority(@Field("mypuid") String puid,
                                                                       @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/circle/insertOrUpdateGroupAuthority")
    Call<TData<String>> insertOrUpdateGroupAuthority(@Field("mypuid") String puid,
                                                     @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/praise/addCommentPraise")
    Call<TData<String>> addCommentPraise(@Field("puid") String puid,
                                         @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/praise/cancelCommentPraise")
    Call<TData<String>> cancelCommentPraise(@Field("puid") String puid,
                                            @FieldMap Map<String, Object> map);

    /**
     * The activity calls take Map<String, String>, so the caller must turn values into strings
     * first. Results arrive as TMsg around TData, inside Resource2.
     */
    @FormUrlEncoded
    @POST("apis/circle/addOrUpdateCircleActivity")
    LiveData<Resource2<TMsg<TData<GroupAdMapBean>>>> addOrUpdateCircleActivity(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("apis/circle/checkCircleActivity")
    LiveData<Resource2<TMsg<TData<String>>>> checkCircleActivity(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("apis/circle/getCircleActivityList")
    LiveData<Resource2<TMsg<TData<GroupAdMapList>>>> getCircleActivityList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("apis/circle/deleteActivity")
    LiveData<Resource2<TMsg<TData<String>>>> deleteActivity(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("apis/circle/sortCircleActivity")
    LiveData<Resource2<TMsg<TData<String>>>> sortCircleActivity(@FieldMap Map<String, String> map);

    /**
     * All four values are separate form fields. A null one is omitted from the body rather than
     * sent empty.
     */
    @FormUrlEncoded
    @POST("apis/topic_folder/addTopicToFolderByBatch")
    Call<TData<String>> addTopicToFolderByBatch(@Field("bbsid") String bbsid,
                                                @Field("puid") String puid,
                                                @Field("uuids") String uuids,
                                                @Field("folder_uuid") String folder_uuid
    );

    /**
     * Same query layout as getDelReasonList: puid, bbsid and a lastValue string that is dropped
     * when null.
     */
    @POST("apis/recycle/getRecycleDataList")
    Call<TData<TopicRecycleList>> getRecycleDataList(@Query("puid") String puid,
                                                     @Query("bbsid") String bbsid,
                                                     @Query("lastValue") String lastValue);

    @POST("apis/recycle/getRecycleInvitationDataList")
    Call<TData<TopicRecycleList>> getRecycleInvitationDataList(@Query("puid") String puid,
                                                               @Query("bbsid") String bbsid,
                                                               @Query("lastValue") String lastValue);

    /**
     * Sends only puid and bbsid in the query string. No id selects particular items.
     */
    @POST("apis/recycle/clearTopicAndFolder")
    Call<TData<String>> clearTopicAndFolder(@Query("puid") String puid,
                                            @Query("bbsid") String bbsid
    );

    /**
     * bbsid comes before puid here, unlike the clear calls. Each query key is fixed by its
     * annotation, so swapping the arguments at a call site sends each value under the wrong key.
     */
    @POST("apis/recycle/recoveryTopic")
    Call<TData<String>> recoveryTopic(@Query("bbsid") String bbsid,
                                      @Query("puid") String puid,
                                      @Query("recycleId") String recycleId
    );

    @POST("apis/recycle/clearRecycleBin")
    Call<TData<String>> clearRecycleBin(@Query("puid") String puid,
                                        @Query("bbsid") String bbsid
    );

    @POST("apis/recycle/clearInvitation")
    Call<TData<String>> clearRecycleInvitation(@Query("puid") String puid,
                                               @Query("bbsid") String bbsid
    );

    @POST("apis/recycle/recoveryInvitation")
    Call<TData<String>> recoveryInvitation(@Query("bbsid") String bbsid,
                                           @Query("puid") String puid,
                                           @Query("recycleId") String recycleId
    );

    @POST("apis/recycle/recoveryTopicFolder")
    Call<TData<String>> recoveryTopicFolder(@Query("bbsid") String bbsid,
                                            @Query("puid") String puid,
                                            @Query("recycleId") String recycleId
    );

    /**
     * There is no bbsid here; the request carries only the user id and resourceId.
     */
    @POST("apis/recycle/getResource")
    Call<TData<TopicBody>> getRecycleResource(@Query("puid") String puid,
                                              @Query("resourceId") String resourceId
    );

    /**
     * Unlike the other recycle calls this one is form-encoded, so its values go in the body.
     * resourceIds packs several ids into one string.
     */
    @FormUrlEncoded
    @POST("apis/recycle/deleteResource")
    Call<TData<String>> deleteResource(@Field("puid") String puid,
                                       @Field("bbsid") String bbsid,
                                       @Field("resourceIds") String resourceIds
    );

    /**
     * uid, bbsId and lastValue go in the form body, while maxW is appended to the URL query. The
     * form key is bbsId with a capital I, not the bbsid used elsewhere.
     */
    @FormUrlEncoded
    @POST("apis/pp/invitation_MyReplys")
    LiveData<Resource2<TData<TopicListReply>>> getMyReplys(@Field("uid") String uid,
                                                           @Query("maxW") int maxW,
                                                           @Field("bbsId") String bbsId,
                                                           @Field("lastValue") String lastValue);

    /**
     * lastValue is a primitive long placed in the query string, so it is always sent, even as 0.
     * puid and bbsid travel in the form body.
     */
    @FormUrlEncoded
    @POST("apis/pp/invitation_getReplysToMeWithPoff")
    LiveData<Resource2<TData<TopicListReplyMe>>> getReplysToMeWithPoff(@Field("puid") String puid,
                                                                       @Field("bbsid") String bbsId,
                                                                       @Query("lastValue") long lastValue);

    /**
     * Hits the same path as getMyTopicListPaged, but form-encoded, with no lastValue, and parsed
     * into TopicListLong.
     */
    @FormUrlEncoded
    @POST("apis/pp/topic_getMyTopicListWithPoff")
    LiveData<Resource2<TData<TopicListLong>>> getMyTopicListWithPoffLive(@Field("puid") String puid,
                                                                         @Field("bbsid") String bbsId);

    /**
     * Hits the same endpoint as getMyTopicListWithPoffLive, but puts its values in the query
     * string, adds lastValue and parses into TopicParseList of Topic.
     */
    @POST("apis/pp/topic_getMyTopicListWithPoff")
    Call<TData<TopicParseList<Topic>>> getMyTopicListPaged(@Query("puid") String puid,
                                                           @Query("bbsid") String bbsId,
                                                           @Query("lastValue") String lastValue);

    /**
     * Shares its path with getLabelListAll. This GET version sends getChild as a string query
     * value and parses a TopicVideoTagList.
     */
    @GET("apis/label/getLabelList")
    Call<TData<TopicVideoTagList>> getLabelList(
            @Query("puid") String puid,
            @Query("bbsid") String bbsId,
            @Query("getChild") String getChild);

    /**
     * maxW is an int form field, so it is always present. The map adds any further keys after it.
     */
    @FormUrlEncoded
    @POST("apis/topic/getTopic")
    Call<TData<TopicBody>> getTopic(@Field("puid") String puid,
                                    @Field("maxW") int maxW,
                                    @FieldMap Map<String, Object> map);

    /**
     * The fixed query keys come first, then each map entry is appended as another query parameter.
     * A null key or value in the map makes Retrofit throw.
     */
    @GET("apis/circle/getCircle")
    LiveData<Resource2<TData<Group>>> getCircle(@Query("puid") String puid,
                                                @Query("bbsid") String bbsId,
                                                @Query("maxW") int maxW,
                                                @QueryMap Map<String, Object> map);

    /**
     * Carries two paging styles at once. The lastJoinTime and lastId strings are dropped when
     * null, while page and pageSize are ints and always sent.
     */
    @GET("apis/circle/circleMems2")
    LiveData<Resource2<TData<MemberData<GroupMember>>>> getCircleMembers(@Query("bbsid") String bbsId,
                                                                         @Query("circleId") String circleId,
                                                                         @Query("puid") String puid,
                                                                         @Query("lastJoinTime") String lastJoinTime,
                                                                         @Query("lastId") String lastId,
                                                                         @Query("page") int page,
                                                                         @Query("pageSize") int pageSize);

    /**
     * bbsid, puid and maxW precede the map entries in the form body. A map entry reusing one of
     * those keys is sent twice.
     */
    @FormUrlEncoded
    @POST("apis/topic/getTopicListWithPoff")
    Call<TData<TopicList>> getTopicListWithPoff(@Field("bbsid") String bbsId,
                                                @Field("puid") String puid,
                                                @Field("maxW") int maxW,
                                                @FieldMap Map<String, Object> map);

    /**
     * Returns entries of CommModuleSetupBean wrapped in TopicParseList inside TData.
     */
    @FormUrlEncoded
    @POST("apis/lc/getExtendItem")
    Call<TData<TopicParseList<CommModuleSetupBean>>> getExtendItem(@Field("puid") String puid,
                                                                   @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/lc/updateExtendItem")
    Call<TData<String>> updateExtendItem(@Field("puid") String puid,
                                         @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/label/updateLabel")
    Call<TData<TopicTagsInfo>> updateLabel(@Field("puid") String puid,
                                           @FieldMap Map<String, Object> map);

    /**
     * A form POST to the getLabelList path that sends only puid and bbsid, with no getChild, and
     * returns TDataListNew.
     */
    @FormUrlEncoded
    @POST("apis/label/getLabelList")
    Call<TDataListNew<TopicTagsInfo>> getLabelListAll(@Field("puid") String puid,
                                                      @Field("bbsid") String bbsid);

    @FormUrlEncoded
    @POST("apis/label/addLabel")
    Call<TData<TopicTagsInfo>> addLabel(@Field("puid") String puid,
                                        @FieldMap Map<String, Object> map);

    /**
     * The new order must be encoded into the map's values by the caller; only puid is a fixed
     * field.
     */
    @FormUrlEncoded
    @POST("apis/label/updateLabelSort")
    Call<TData<String>> updateLabelSort(@Field("puid") String puid,
                                        @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/label/deleteLabel")
    Call<TData<String>> deleteLabel(@Field("puid") String puid,
                                    @FieldMap Map<String, Object> map);

    /**
     * This path has no apis prefix but is still resolved against the base URL. The multipart body
     * is sent exactly as the caller built it.
     */
    @POST("upload")
    Call<TData<DalneTiaFile1>> uploadFile(@Body MultipartBody params);

    /**
     * topicId is a boxed Long, so null leaves it out of the URL. maxW, a primitive, is always
     * present.
     */
    @GET("apis/invitation/getTopicReplys")
    Call<TDataList<TopicReply>> getTopicReplys(@Query("puid") String puid,
                                               @Query("topicId") Long topicId,
                                               @Query("uuid") String uuid,
                                               @Query("maxW") int maxW,
                                               @QueryMap Map<String, Object> map);

    /**
     * A form POST to a different path than getTopicReplys, and its extra map is typed Map<String,
     * String>.
     */
    @FormUrlEncoded
    @POST("apis/invitation/getReplys2")
    Call<TDataList<TopicReply>> getReplys(@Field("puid") String puid,
                                          @Field("uuid") String uuid,
                                          @Field("maxW") int maxW,
                                          @FieldMap Map<String, String> map);

    //话题删除
    @FormUrlEncoded
    @POST("apis/topic/deleteTopic")
    Call<TData<String>> deleteTopic(@Field("circleId") String circleId,
                                    @Field("topicId") String topicUuid,
                                    @Field("puid") String puid,
                                    @FieldMap Map<String, String> map);

    //回复删除
    @GET("apis/invitation/deleteReply")
    Call<TData<String>> deleteReply(@Query("topicId") String topicId,
                                    @Query("replyId") String replyId,
                                    @Query("uid") String uid,
                                    @QueryMap Map<String, String> map);

    /**
     * A GET with uuid and puid in the query string. addPraise and cancelPraise share the
     * PraiseResult response type.
     */
    @GET("apis/praise/addPraise")
    Call<TData<PraiseResult>> addPraise(@Query("uuid") String uuid,
                                        @Query("puid") String puid);

    /**
     * Mirrors addPraise on the cancel path, with the same two query keys.
     */
    @GET("apis/praise/cancelPraise")
    Call<TData<PraiseResult>> cancelPraise(@Query("uuid") String uuid,
                                           @Query("puid") String puid);

    //批量删除话题
    @POST("apis/topic/deleteTopicByBatch")
    @FormUrlEncoded
    Call<TData<String>> deleteTopicByBatch(@Field("bbsid") String bbsid,
                                           @Field("puid") String puid,
                                           @Field("uuids") String uuids);

}
