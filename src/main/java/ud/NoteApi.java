/*
 * Declares the Retrofit endpoints that the note features call. They cover collaboration, note
 * detail variants, the recycle bin, note drafts, notebook praise, activity feeds and
 * recommendations, resource cooperators, user groups, notebook creation, rich-text export,
 * replies, teachplans and recommendation analysis. Retrofit builds the implementation from the
 * annotations: each method turns its arguments into query parameters, form fields or a raw body,
 * and returns a LiveData of a Resource2 wrapping the decoded response. Every path is relative and
 * resolves against the base URL of the Retrofit instance that creates the interface. Methods
 * taking @Url replace that address entirely. The interface holds no state beyond its string
 * constants.
 */
package ud;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDraft;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateNoteMembers;
import com.elnoren.mobile.note.bean.CooperateResource;
import com.elnoren.mobile.note.bean.HeJiResult;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.bean.TDataPageOffListNew;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataPageOffList;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.HashMap;

import okhttp3.RequestBody;

/**
 * Every method returns LiveData<Resource2<...>>, which plain Retrofit cannot return alone. The
 * Retrofit instance that creates this interface therefore needs a call adapter factory for
 * LiveData, and converters for every declared body type, or method creation fails at runtime.
 */
public interface NoteApi {
    /**
     * Base URLs for Retrofit, each ending in '/' as Retrofit requires of a base URL, so a relative
     * path such as apis/note_note/uploadNote is appended straight after the slash. As interface
     * fields these are implicitly public static final compile-time constants.
     */
    String noteHost = "https://note.service.example/";
    String groupHost = "https://group.service.example/";
    String commendHost = "https://commend.service.example/";
    String mobileHost = "https://mobile.service.example/";
    String exportHost = "https://export.service.example/";
    String cooperateHost = "https://cooperate.service.example/";
    String recHost = "https://rec.service.example/";
    String dataHost = "https://data.service.example/";
    String learnHost = "https://learn.service.example/";


    //协作

    @GET("apis/cooperate/generateOrCleanInviteSign")
    LiveData<Resource2<TData<String>>> generateOrCleanInviteSign(@Query("cid") String cid,
                                                                 @Query("method") String method,
                                                                 @Query("puid") String puid);


    /**
     * The Java name differs from the path: the request goes to getCooperateResourceInviteSign. It
     * decodes into the same CooperateResource model as getCooperateResource.
     */
    @GET("apis/cooperate/getCooperateResourceInviteSign")
    LiveData<Resource2<TData<CooperateResource>>> getResourceInviteSign(@Query("cid") String cid,
                                                                        @Query("puid") String puid);

    @FormUrlEncoded
    @POST("apis/cooperate/addCooperator")
    LiveData<Resource2<TData<String>>> addCooperator(@Field("cid") String cid,
                                                     @Field("puids") String puids,
                                                     @Query("createrPuid") String createrPuid);

    /**
     * Pages by a String updateTime plus pageSize rather than by a page number. The int parameters
     * are always written, so pageSize 20 appears as pageSize=20. A null updateTime or kw is
     * dropped from the URL altogether rather than sent empty.
     */
    @GET("apis/cooperate/getCooperateNotes")
    LiveData<Resource2<TDataPageOffList<NoteInfo>>> getCooperateNotes(@Query("puid") String puid,
                                                                      @Query("updateTime") String updateTime,
                                                                      @Query("pageSize") int pageSize,
                                                                      @Query("maxW") int maxW,
                                                                      @Query("kw") String kw);

    /**
     * The query key here is noteCid, while the sibling collaboration endpoints use cid; Retrofit
     * sends keys exactly as written, so the two are not interchangeable.
     */
    @GET("apis/cooperate/getCooperators")
    LiveData<Resource2<TData<CooperateNoteMembers>>> getCooperators(@Query("noteCid") String noteCid, @Query("puid") String puid);

    /**
     * A GET with all three values in the query string, unlike addCooperator, which posts cid in a
     * form body. Retrofit emits the parameters in declaration order: cid, puid, createrPuid. All
     * three are Strings, so swapping two arguments still compiles.
     */
    @GET("apis/cooperate/deleteCooperator")
    LiveData<Resource2<TData<String>>> deleteCooperator(@Query("cid") String cid, @Query("puid") String puid, @Query("createrPuid") String createrPuid);

    /**
     * Takes only cid, with no puid, and decodes into the same CooperateResource type as
     * getResourceInviteSign.
     */
    @GET("apis/cooperate/getCooperateResource")
    LiveData<Resource2<TData<CooperateResource>>> getCooperateResource(@Query("cid") String cid);

    //note

    @FormUrlEncoded
    @POST("apis/note_note/uploadNote")
    LiveData<Resource2<TData<String>>> uploadNote(@Field("cid") String cid, @Field("delete") int delete,
                                                  @Field("puid") String puid);

    /**
     * Of the eight query parameters, six are ints and are always present in the URL; only puid and
     * cid can be left out by passing null. version is written as a plain integer, so 3 becomes
     * version=3.
     */
    @GET("apis/note_note/getOpenedNote")
    LiveData<Resource2<TData<NoteInfo>>> getOpenedNote(@Query("puid") String puid,
                                                       @Query("cid") String cid,
                                                       @Query("from") int from,
                                                       @Query("anonymous") int anonymous,
                                                       @Query("version") int version,
                                                       @Query("maxW") int maxW,
                                                       @Query("needCoopResource") int needCoopResource,
                                                       @Query("checkCooperate") int checkCooperate);

    /**
     * A note's detail by its cid, in a TMsg envelope (the draft screen reads the saved note this way).
     */
    @GET("apis/note_note/getNoteInfo")
    LiveData<Resource2<TMsg<NoteInfo>>> getNoteInfo(@Query("puid") String puid,
                                                    @Query("cid") String cid,
                                                    @Query("needCoopResource") int needCoopResource);

    /**
     * A note's detail by its cid as the given note category shows it (images at most maxW wide).
     */
    @GET("apis/note_note/getNoteByCategory")
    LiveData<Resource2<TData<NoteInfo>>> getNoteByCategory(@Query("puid") String puid,
                                                           @Query("maxW") int maxW,
                                                           @Query("cid") String cid,
                                                           @Query("category") int category);

    /**
     * Lives under the pc/ prefix instead of apis/ and is typed as a raw String. The body is
     * therefore handed over undecoded rather than as TData<NoteInfo>, and this depends on the
     * Retrofit instance having a converter able to produce String.
     */
    @GET("pc/note_note/getNoteDetail")
    LiveData<Resource2<String>> getNoteDetailPc(@Query("puid") String puid,
                                                @Query("cid") String cid,
                                                @Query("needCoopResource") int needCoopResource,
                                                @Query("checkCooperate") int checkCooperate);

    /**
     * Same note_note path family as the detail calls, but the body decodes into HeJiResult rather
     * than NoteInfo.
     */
    @GET("apis/note_note/getNoteCollection")
    LiveData<Resource2<TData<HeJiResult>>> getNoteCollection(@Query("puid") String puid,
                                                             @Query("cid") String cid);


    /**
     * The Java name is getUpdatedNote, but the path is getUpdateNote, without the d, so searching
     * by path needs the shorter spelling. The body decodes into DynamicDataInfo, the model the
     * activity feeds use, inside a TMsg envelope instead of TData.
     */
    @GET("apis/note_note/getUpdateNote")
    LiveData<Resource2<TMsg<DynamicDataInfo>>> getUpdatedNote(@Query("puid") String puid,
                                                              @Query("resId") String resId,
                                                              @Query("type") int type,
                                                              @Query("maxW") int maxW);

    //回收站
    @GET("apis/recyclebin/getResource")
    LiveData<Resource2<TDataList<RecycleBean>>> getRecycleResources(@Query("puid") String puid,
                                                                    @Query("offsetValue") String offsetValue,
                                                                    @Query("pageSize") int pageSize,
                                                                    @Query("contSize") int contSize,
                                                                    @Query("maxW") int maxW,
                                                                    @Query("kw") String kw);

    /**
     * cids is one String holding every id to restore. Because this is a GET, the whole list is
     * URL-encoded into the query string, and the URL grows with each id added.
     */
    @GET("apis/recyclebin/restore")
    LiveData<Resource2<TData<String>>> restoreResource(@Query("puid") String puid,
                                                       @Query("cids") String cids);

    /**
     * Parameter order is puid, maxW, cid, matching getNoteByCategory's first three. Java binds
     * arguments by position, so swapping puid and cid (both Strings) compiles silently and sends
     * each value under the other key, while swapping maxW and cid fails to compile.
     */
    @GET("apis/recyclebin/getNoteDetail")
    LiveData<Resource2<TData<NoteInfo>>> getRecycleNoteDetail(@Query("puid") String puid,
                                                              @Query("maxW") int maxW,
                                                              @Query("cid") String cid);

    /**
     * Like restoreResource, cids packs all ids into one String. clearData is an int flag and is
     * sent on every call, so 0 goes out explicitly as clearData=0.
     */
    @GET("apis/recyclebin/deleteResource")
    LiveData<Resource2<TData<String>>> deleteResource(@Query("puid") String puid,
                                                      @Query("cids") String cids,
                                                      @Query("clearData") int clearData);

    //笔记草稿
    @FormUrlEncoded
    @POST("apis/draft/uploadNoteDraft")
    LiveData<Resource2<TData<String>>> uploadNoteDraft(@Field("puid") String puid,
                                                       @Field("cid") String cid,
                                                       @Field("noteCid") String noteCid,
                                                       @Field("notebookCid") String notebookCid,
                                                       @Field("title") String title,
                                                       @Field("content") String content,
                                                       @Field("files_url") String files_url,
                                                       @Field("attachment") String attachment,
                                                       @Field("rtf_content") String rtf_content,
                                                       @Field("isRtf") int isRtf,
                                                       @Field("delete") int delete,
                                                       @Field("category") int category,
                                                       @Field("extension") String extension,
                                                       @Field("isNewNote") int isNewNote,
                                                       @Field("coopResource") String coopResource,
                                                       @Field("isCover") int isCover);

    /**
     * Looks a draft up by noteCid and returns TData. getMyNoteDraft below takes noteDraftCid and
     * returns TMsg, so the two cannot be swapped without changing both the key and the envelope
     * the caller unwraps.
     */
    @GET("apis/draft/getNoteDraft")
    LiveData<Resource2<TData<NoteInfo>>> getNoteDraft(@Query("puid") String puid,
                                                      @Query("maxW") int maxW,
                                                      @Query("noteCid") String noteCid,
                                                      @Query("category") int category);

    /**
     * needCoopResource is the same int flag that getOpenedNote and getNoteInfo send. As a
     * primitive it cannot be omitted, so every request carries a value for it.
     */
    @GET("apis/draft/getMyNoteDraft")
    LiveData<Resource2<TMsg<NoteInfo>>> getMyNoteDraft(@Query("puid") String puid,
                                                       @Query("noteDraftCid") String noteDraftCid,
                                                       @Query("needCoopResource") int needCoopResource);

    /**
     * Sends only puid; no cid narrows the request.
     */
    @GET("apis/draft/clearNoteDraft")
    LiveData<Resource2<TData<String>>> clearNoteDraft(@Query("puid") String puid);

    /**
     * updateTime is a long here, while getCooperateNotes takes a String under the same key. With
     * Retrofit's default conversion the long is written in decimal, so 123456789L becomes
     * updateTime=123456789. Because it is primitive, it is never omitted the way a null String
     * would be.
     */
    @GET("apis/draft/getNoteDraftList")
    LiveData<Resource2<TDataList<NoteDraft>>> getNoteDraftList(@Query("puid") String puid,
                                                               @Query("kw") String kw,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("updateTime") long updateTime,
                                                               @Query("maxW") int maxW,
                                                               @Query("needCoopResource") int needCoopResource);

    //点赞

    @GET("apis/praise/addNotebookPraise")
    LiveData<Resource2<TData<PraiseResult>>> addNotebookPraise(@Query("puid") String puid,
                                                               @Query("relationId") String relationId);

    /**
     * Same two query parameters and the same PraiseResult model as addNotebookPraise; only the
     * path differs.
     */
    @GET("apis/praise/cancelNotebookPraise")
    LiveData<Resource2<TData<PraiseResult>>> cancelNotebookPraise(@Query("puid") String puid,
                                                                  @Query("relationId") String relationId);

    //全部动态和好友动态
    @GET("apis/activity/getActivitys_all")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getAllActivities(@Query("puid") String puid,
                                                                            @Query("pageSize") int pageSize,
                                                                            @Query("kw") String kw,
                                                                            @Query("maxW") int maxW,
                                                                            @Query("index_updateTime") String index_updateTime,
                                                                            @Query("index_Id") String index_Id);

    /**
     * Paging is positional: the request carries index_updateTime and index_Id instead of a page
     * number, and either is dropped when null. On top of getAllActivities' parameters it adds the
     * int flags queryPrivate and unitPrivate, which are always sent.
     */
    @GET("apis/activity/getActivitys_attention")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getAttentionActivities(@Query("puid") String puid,
                                                                                  @Query("pageSize") int pageSize,
                                                                                  @Query("kw") String kw,
                                                                                  @Query("maxW") int maxW,
                                                                                  @Query("index_updateTime") String index_updateTime,
                                                                                  @Query("index_Id") String index_Id,
                                                                                  @Query("queryPrivate") int queryPrivate,
                                                                                  @Query("unitPrivate") int unitPrivate
    );

    /**
     * Same parameters as getAllActivities, with fid added as the second argument. Callers moving
     * from one to the other must shift their positional arguments.
     */
    @GET("apis/activity/getActivitys_unit")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getUnitActivities(@Query("puid") String puid,
                                                                             @Query("fid") String fid,
                                                                             @Query("pageSize") int pageSize,
                                                                             @Query("kw") String kw,
                                                                             @Query("maxW") int maxW,
                                                                             @Query("index_updateTime") String index_updateTime,
                                                                             @Query("index_Id") String index_Id);

    /**
     * Adds friendsGroupId in the second position; otherwise it matches getUnitActivities' shape
     * and returns the same TDataDynamicList<DynamicDataInfo> type.
     */
    @GET("apis/activity/getActivitys_friendsGroup")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getFriendsGroupActivities(@Query("puid") String puid,
                                                                                     @Query("friendsGroupId") String friendsGroupId,
                                                                                     @Query("pageSize") int pageSize,
                                                                                     @Query("kw") String kw,
                                                                                     @Query("maxW") int maxW,
                                                                                     @Query("index_updateTime") String index_updateTime,
                                                                                     @Query("index_Id") String index_Id);

    /**
     * Same parameters in the same order as getAllActivities, so the two can be exchanged with
     * identical arguments.
     */
    @GET("apis/activity/getActivitys_me")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getMyActivities(@Query("puid") String puid,
                                                                           @Query("pageSize") int pageSize,
                                                                           @Query("kw") String kw,
                                                                           @Query("maxW") int maxW,
                                                                           @Query("index_updateTime") String index_updateTime,
                                                                           @Query("index_Id") String index_Id);
    // 推荐动态
    @GET("apis/commend/randCommend")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getRandomCommend(@Query("type") String type,
                                                                            @Query("duration") String duration,
                                                                            @Query("number") String number,
                                                                            @Query("tags") String tags,
                                                                            @Query("tagnumber") String tagnumber,
                                                                            @Query("client") int client,
                                                                            @Query("maxW") int maxW,
                                                                            @Query("unitPrivate") int unitPrivate);
    /**
     * Shares its path and every parameter with getCommendDynamicRecommends below; only the
     * declared response type differs. The same endpoint is therefore decoded either as
     * TDataDynamicList<DynamicDataInfo> or as TDynamicRecommendData<DynamicRecommend>, and a
     * change to its parameters has to be made in both methods. It pages by page and pageSize
     * rather than by a cursor.
     */
    @GET("apis/commend/queryCommend")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> queryCommendDynamics(@Query("puid") String puid,
                                                                                @Query("cpuid") String cpuid,
                                                                                @Query("pageSize") int pageSize,
                                                                                @Query("page") int page,
                                                                                @Query("keyword") String keyword,
                                                                                @Query("maxW") int maxW,
                                                                                @Query("type") String type,
                                                                                @Query("relationId") String relationId,
                                                                                @Query("tags") String tags);

    // 推荐动态
    @GET("apis/commend/queryCommend")
    LiveData<Resource2<TDynamicRecommendData<DynamicRecommend>>> getCommendDynamicRecommends(@Query("puid") String puid,
                                                                                             @Query("cpuid") String cpuid,
                                                                                             @Query("pageSize") int pageSize,
                                                                                             @Query("page") int page,
                                                                                             @Query("keyword") String keyword,
                                                                                             @Query("maxW") int maxW,
                                                                                             @Query("type") String type,
                                                                                             @Query("relationId") String relationId,
                                                                                             @Query("tags") String tags);
    //用户权限操作
    @GET("apis/relation/checkIsCooperator")
    LiveData<Resource2<TData<HashMap<String, Integer>>>> checkIsCooperator(@Query("cooperatorPuid") String cooperatorPuid,
                                                                           @Query("resourceCid") String resourceCid,
                                                                           @Query("resourceCids") String resourceCids);

    /**
     * Unlike addCooperator in the collaboration block, this is a GET under apis/relation. Every
     * value, including the cooperatorPuids list string, goes into the query string.
     */
    @GET("apis/relation/addCooperator")
    LiveData<Resource2<TData<String>>> addResourceCooperator(@Query("puid") String puid,
                                                             @Query("resourceCid") String resourceCid,
                                                             @Query("cooperatorPuids") String cooperatorPuids);

    /**
     * Names a single cooperatorPuid, while addResourceCooperator takes the plural cooperatorPuids.
     * One call therefore carries exactly one id.
     */
    @GET("apis/relation/deleteCooperator")
    LiveData<Resource2<TData<String>>> deleteResourceCooperator(@Query("puid") String puid,
                                                                @Query("resourceCid") String resourceCid,
                                                                @Query("cooperatorPuid") String cooperatorPuid);

    //分组
    @GET("apis/friend/updateFollowTopsign")
    LiveData<Resource2<TMsg<String>>> updateFollowTopSign(@Query("puid") String puid,
                                                          @Query("uid") String uid,
                                                          @Query("followedPuid") String followedPuid,
                                                          @Query("followedUid") String followedUid,
                                                          @Query("topsign") int topsign);

    //关注班级

    @GET("apis/usersgroup/getGroupUsers")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getGroupUsers(@Query("puid") String puid,
                                                                    @Query("usersGroupId") String usersGroupId,
                                                                    @Query("page") int page,
                                                                    @Query("pageSize") int pageSize);

    /**
     * Every form field comes from the map, so its keys must be exactly the form names the server
     * reads. Retrofit throws IllegalArgumentException for a null map or for any null key or value
     * when building the request. An absent value must therefore be left out of the map rather than
     * stored as null. HashMap iteration order is unspecified, so the field order in the body is
     * too.
     */
    @FormUrlEncoded
    @POST("apis/usersgroup/addUsersGroup")
    LiveData<Resource2<TData<String>>> addUsersGroup(@FieldMap HashMap<String,String> map);

    /**
     * Decodes straight into TShareNoteDataList with no TData envelope, the same type that
     * NoteBookApi.getOpenedNoteList returns. Here the values travel as GET query parameters
     * instead of form fields.
     */
    @GET("apis/activity/noteActivity")
    LiveData<Resource2<TShareNoteDataList>> getNoteActivities(@Query("puid") String puid,
                                                              @Query("fpuid") String fpuid,
                                                              @Query("notebookCid") String notebookCid,
                                                              @Query("friendsGroupId") String friendsGroupId,
                                                              @Query("kw") String kw,
                                                              @Query("contSize") int contSize,
                                                              @Query("maxW") int maxW,
                                                              @Query("page") int page,
                                                              @Query("pageSize") int pageSize);

    /**
     * Sends eighteen form fields. sort is a double, so with default conversion 3 is written as 3.0
     * and 2.5 as 2.5. delete is an int, whereas NoteBookApi.uploadNotebook sends a boolean under
     * the same key, giving delete=1 in one and delete=true in the other. category is a String,
     * though the note endpoints take it as int. Null String fields are left out; int and double
     * fields are always written.
     */
    @FormUrlEncoded
    @POST("apis/note_notebook/addNotebook")
    LiveData<Resource2<TData<NoteBook>>> addNotebook(@Field("puid") String puid,
                                                     @Field("cid") String cid,
                                                     @Field("name") String name,
                                                     @Field("pcid") String pcid,
                                                     @Field("openedState") int openedState,
                                                     @Field("top") int top,
                                                     @Field("sort") double sort,
                                                     @Field("delete") int delete,
                                                     @Field("friendsGroupIds") String friendsGroupIds,
                                                     @Field("circleGroupIds") String circleGroupIds,
                                                     @Field("version") int version,
                                                     @Field("introduce") String introduce,
                                                     @Field("usersGroupId") String usersGroupId,
                                                     @Field("deptIds") String deptIds,
                                                     @Field("tag") String tag,
                                                     @Field("logo") String logo,
                                                     @Field("authorname") String authorname,
                                                     @Field("category") String category);

    //导出

    @GET("apis/export/richTextExport")
    LiveData<Resource2<TData<DalneTiaFile1>>> exportRichText(@Query("puid") String puid,
                                                              @Query("cid") String cid,
                                                              @Query("type") String type,
                                                              @Query("sync") String sync);

    @GET("")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> fetchDynamicsByUrl(@Url String fullUrl);

    //评论列表
    @GET("apis/invitation/getNoteReplysWithPoff")
    LiveData<Resource2<TDataList<TopicReply>>> getNoteReplies(@Query("noteCid") String noteCid,
                                                              @Query("puid") String puid,
                                                              @Query("maxW") int maxW,
                                                              @Query("lastValue") String lastValue,
                                                              @Query("pageSize") int pageSize,
                                                              @Query("order") int order,
                                                              @Query("from") int from);

    //多行评论列表
    @GET("comm/apis/reply/getCommonReply")
    LiveData<Resource2<TDataPageOffListNew<CooperateNoteReply>>> getCommonReplies(@Query("sid1") String sid1,
                                                                                  @Query("sid2") String sid2,
                                                                                  @Query("puid") String puid,
                                                                                  @Query("offsetValue") String offsetValue,
                                                                                  @Query("pageSize") int pageSize,
                                                                                  @Query("order") int order,
                                                                                  @Query("enc") String enc,
                                                                                  @Query("userShard") int userShard,
                                                                                  @Query("productName") String productName,
                                                                                  @Query("maxW") int maxW,
                                                                                  @Query("fromReplyMe") int fromReplyMe);

    /**
     * Under comm/apis like getCommonReplies and keyed by the same sid1. It accepts both replyId
     * and replyUuid; whichever is null is left out of the URL.
     */
    @GET("comm/apis/reply/curReply")
    LiveData<Resource2<TData<ReplyPosition>>> getCurrentReply(@Query("puid") String puid,
                                                              @Query("sid1") String sid1,
                                                              @Query("replyId") String replyId,
                                                              @Query("replyUuid") String replyUuid);

    //置顶评论
    @GET("apis/invitation/setOrCancelReplyTop")
    LiveData<Resource2<TData<String>>> setReplyTop(@Query("top") int top,
                                                   @Query("puid") String puid,
                                                   @Query("replyUuid") String replyUuid,
                                                   @Query("relationId") String relationId);

    //设置评论精华
    @GET("apis/invitation/setOrCancelReplyChoice")
    LiveData<Resource2<TData<String>>> setReplyChoice(@Query("choice") int choice,
                                                      @Query("puid") String puid,
                                                      @Query("replyUuid") String replyUuid,
                                                      @Query("relationId") String relationId);

    /**
     * Sends uid, not puid, as the user key. attention is an int and is always present.
     */
    @GET("apis/cmem/attentionCircle")
    LiveData<Resource2<TMsg<String>>> setCircleAttention(@Query("circleId") String circleId,
                                                         @Query("uid") String uid,
                                                         @Query("attention") int attention);

    /**
     * A form POST under widget/apis, so title and content go into the body and are form-encoded
     * rather than lengthening the URL. isPublic is an int and is always written.
     */
    @FormUrlEncoded
    @POST("widget/apis/ppt/insertTeachplan")
    LiveData<Resource2<TData<String>>> insertTeachplan(@Field("courseId") String courseId,
                                                       @Field("parentFolderId") String parentFolderId,
                                                       @Field("title") String title,
                                                       @Field("content") String content,
                                                       @Field("isPublic") int isPublic);


    /**
     * version is a String here, though other endpoints send version as an int, so any value passes
     * through unchanged. updateOrCover is an int and is always sent; id is the same key
     * getTeachplanContent takes.
     */
    @FormUrlEncoded
    @POST("widget/apis/ppt/updateTeachplan")
    LiveData<Resource2<TData<String>>> updateTeachplan(@Field("id") String id,
                                                       @Field("title") String title,
                                                       @Field("content") String content,
                                                       @Field("version") String version,
                                                       @Field("updateOrCover") int updateOrCover);

    /**
     * Only id is sent, and the body decodes into LessonPlan inside TData.
     */
    @GET("widget/apis/ppt/getTeachplanContent")
    LiveData<Resource2<TData<LessonPlan>>> getTeachplanContent(@Query("id") String id);

    /**
     * Sends a single rid. getRecommendsBatch sends rids to the plural path with the same f, u and
     * enc keys, so the two share everything except the id parameter and the path.
     */
    @GET("analysis/recommend")
    LiveData<Resource2<TData<String>>> getRecommendAnalysis(@Query("f") String f,
                                                            @Query("rid") String rid,
                                                            @Query("u") String u,
                                                            @Query("enc") String enc);

    /**
     * rids is one String, so several ids must be joined into it before the call.
     */
    @GET("analysis/recommends")
    LiveData<Resource2<TData<String>>> getRecommendsBatch(@Query("f") String f,
                                                          @Query("rids") String rids,
                                                          @Query("u") String u,
                                                          @Query("enc") String enc);

    @POST
    LiveData<Resource2<TData<String>>> postBodyByUrl(@Url String url,
                                                     @Body RequestBody body);

    /**
     * Uses the api/v1 prefix and decodes into RecommendResponse4Note with no TData envelope. All
     * five parameters are Strings and are omitted when null.
     */
    @GET("api/v1/recommend/related")
    LiveData<Resource2<RecommendResponse4Note>> getRelatedRecommend(@Query("resourceId") String resourceId,
                                                                    @Query("resourceType") String resourceType,
                                                                    @Query("source") String source,
                                                                    @Query("uid") String uid,
                                                                    @Query("sn") String sn);

    /**
     * time is a long and is always written in decimal; the body is returned as a raw String.
     */
    @GET("api/v1/recommend/getvoiceurl")
    LiveData<Resource2<String>> getVoiceUrl(@Query("source") String source,
                                            @Query("resourceId") String resourceId,
                                            @Query("enc") String enc,
                                            @Query("time") long time);

    @GET("")
    LiveData<Resource2<TData<PraiseResult>>> fetchPraiseByUrl(@Url String url);

    @FormUrlEncoded
    @POST
    LiveData<Resource2<TData<String>>> postFormByUrl(@Url String url,
                                                     @FieldMap HashMap<String,String> formMap);

    /**
     * Same request shape as postFormByUrl; only the response differs, delivered as a raw String
     * instead of TData<String>.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<String>> postStringByUrl(@Url String url,
                                                @FieldMap HashMap<String,String> formMap);

}
