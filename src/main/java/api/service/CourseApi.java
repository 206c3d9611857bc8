/*
 * Declares a Retrofit service for course, class, group, teaching-plan and activity requests, and
 * keeps no state beyond the constant strings. Retrofit builds the implementation at runtime from
 * the annotations, one HTTP request per method. Relative paths resolve against the base URL of the
 * Retrofit instance that creates the service, while an @Url parameter supplies the address per
 * call. LiveData of Resource2 return types need a matching call adapter registered on that
 * instance. Methods returning retrofit2.Call send nothing until the caller runs execute or
 * enqueue, and each Call object runs once (clone it to repeat). GET methods put @Query values in
 * the query string, and @FormUrlEncoded posts put @Field and @FieldMap values in an url-encoded
 * body.
 */
package api.service;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.mobile.course.bean.CourseChat;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.bean.CourseMoocResponse;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseAuthorityResponse;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.CourseWeightResponse;
import com.elnoren.mobile.fanya.model.CreatePptFolderResponse;
import com.elnoren.mobile.fanya.model.SyncClassRoomResponse;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.fanya.model.WeiXinSetting;
import com.elnoren.mobile.main.Model.LastLive;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.bean.CourseUnitDataList;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public interface CourseApi {

    String appcdBaseUrl = "https://appcd.learning.example/";
    String studyApiBaseUrl = "https://study-api.learning.example/";
    String mobileLearnBaseUrl = "https://mobilelearn.learning.example/";
    String dataBaseUrl = "https://data-xxt.analytics.example/";
    String keBaseUrl = "https://ke.learning.example/";
    String v1BaseUrl = "https://v1.learning.example/";
    String cvBaseUrl = "https://cv-p.learning.example/";

    @GET
    retrofit2.Call<Result> fetchUrlResult(@Url String url);

    /**
     * FieldMap entries become the url-encoded body in map order, so a map holding a=1 and b=2
     * sends a=1&b=2 for a map that keeps that order. A null map, key or value makes Retrofit throw
     * IllegalArgumentException while building the request, so callers must drop such entries
     * first.
     */
    @FormUrlEncoded
    @POST("mycourse/batchMove")
    retrofit2.Call<Result> batchMoveCourses(@FieldMap Map<String, String> params);

    /**
     * Query keys come from the annotations, not from the Java names, so this sends courseid in
     * lower case. For example chatId c1, courseId 9 and enc e gives ?chatId=c1&courseid=9&enc=e. A
     * null argument leaves that key out of the query instead of sending it empty.
     */
    @GET(value = "classSpace/delSyncCourse")
    LiveData<Resource2<TData<String>>> deleteSyncCourse(
            @Query(value = "chatId") String chatId,
            @Query(value = "courseid") String courseId,
            @Query(value = "enc") String enc);

    /**
     * The keys are courseId, clazzId and cpi exactly as annotated. Values are URL-encoded, so
     * characters such as & or space inside an id cannot break the query apart.
     */
    @GET(value = "clazz/getinvitationcode")
    LiveData<Resource2<TData<CourseQrCode>>> getInvitationCode(
            @Query(value = "courseId") String courseId,
            @Query(value = "clazzId") String clazzId,
            @Query(value = "cpi") String cpi);

    /**
     * page, pageSize and withTeachplan are primitives, so they can never be omitted and go out as
     * decimal text. For example page 2 and pageSize 20 give page=2&pageSize=20. Only a null
     * parentFolderId drops out of the query.
     */
    @GET(value = "widget/teachingPlan/getPPTFileList")
    LiveData<Resource2<ClassTaskData>> getPptFileList(
            @Query(value = "courseId") String courseId,
            @Query(value = "classId") String classId,
            @Query(value = "page") int page,
            @Query(value = "pageSize") int pageSize,
            @Query(value = "parentFolderId") String parentFolderId,
            @Query(value = "withTeachplan") int withTeachplan);

    @FormUrlEncoded
    @POST(value = "widget/pptSource/copyPPTSource")
    LiveData<Resource2<CourseBaseResponse>> copyPptSource(
            @Field(value = "dcourseId") String destCourseId,
            @Field(value = "pptIds") String pptIds);

    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/deleteStu")
    LiveData<Resource2<CourseBaseResponse>> deleteClassStudent(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "personId") String personId);

    /**
     * A generic form post to a caller-chosen URL. Each Object value is turned into text by the
     * Retrofit instance's string converter, by default toString, so an Integer 3 is sent as 3.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<CourseBaseResponse>> postCourseUrlData(
            @Url String url,
            @FieldMap Map<String, Object> params);

    /**
     * The int isfiled is always present in the body. Unlike updateClassFiled, this posts to the
     * updateClassState path and sends no cpi.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassManage/updateClassState")
    LiveData<Resource2<CourseBaseResponse>> updateClassState(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "isfiled") int isFiled);

    @GET
    LiveData<Resource2<Result>> fetchDynamicLiveResult(@Url String url);

    /**
     * The whole create request comes from the map, so every key and value must be a non-null
     * String.
     */
    @FormUrlEncoded
    @POST(value = "phone/coursecontroller/create")
    LiveData<Resource2<Result>> createPhoneCourse(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<Result>> fetchUrlStatus(@Url String url);

    /**
     * teachPlanData is one url-encoded value. Any & or = inside it is escaped and cannot split it
     * into extra fields.
     */
    @FormUrlEncoded
    @POST(value = "v2/apis/active/createTeachPlanActive")
    LiveData<Resource2<Result>> createTeachPlanActive(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "teachPlanData") String teachPlanData);

    /**
     * Same shape as postCourseUrlData, but the reply is parsed into Result instead of
     * CourseBaseResponse.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<Result>> postActiveUrlData(
            @Url String url,
            @FieldMap Map<String, Object> params);

    @GET
    LiveData<Resource2<Result>> fetchActiveUrlResult(@Url String url);

    /**
     * Resource2<String> hands the raw reply to the caller, which needs a converter on the Retrofit
     * instance able to produce String.
     */
    @GET(value = "apis/synclassroom/overSynClassroom")
    LiveData<Resource2<String>> overSyncClassroom(
            @Query(value = "synClassroomId") String synClassroomId);

    /**
     * pptData is sent whole as one url-encoded value alongside activeId.
     */
    @FormUrlEncoded
    @POST(value = "widget/teachingPlan/updatePPT")
    LiveData<Resource2<CourseBaseResponse>> updatePptData(
            @Field(value = "activeId") String activeId,
            @Field(value = "pptData") String pptData);

    /**
     * The path string is sent exactly as written, so it must match the server route character for
     * character. Of the four keys, only a null one is left out.
     */
    @GET(value = "teachingClassPhoneManage/phone/deletelazzcgroupplan")
    LiveData<Resource2<Result>> deleteBrivoTiaPlan(
            @Query(value = "courseId") String courseId,
            @Query(value = "clazzId") String clazzId,
            @Query(value = "cpi") String cpi,
            @Query(value = "brivoTiaPlanId") String brivoTiaPlanId);

    /**
     * pushToWeixin is an int, so 0 is sent as pushToWeixin=0 rather than omitted. The reply is
     * read as Data of WeiXinSetting, the same type getClassConfig reads.
     */
    @GET(value = "widget/courseClassConfig/setPushToWeixin")
    LiveData<Resource2<Data<WeiXinSetting>>> setPushToWeixin(
            @Query(value = "classId") String classId,
            @Query(value = "pushToWeixin") int pushToWeixin,
            @Query(value = "uid") String uid);

    /**
     * topsign is an int sent as decimal text, so topSign 1 gives topsign=1 in the body.
     * parentFolderId names the folder level the request applies to.
     */
    @FormUrlEncoded
    @POST(value = "widget/teachingPlan/fileSetTop")
    LiveData<Resource2<CourseBaseResponse>> setFileTop(
            @Field(value = "courseId") String courseId,
            @Field(value = "activeId") String activeId,
            @Field(value = "topsign") int topSign,
            @Field(value = "parentFolderId") String parentFolderId);

    /**
     * The Java parameter ifPptList goes out as ifPPTList. Both page ints are always sent, while a
     * null puid is dropped.
     */
    @GET(value = "widget/teachingPlan/getClassroonPlans")
    LiveData<Resource2<ClassTaskData>> getClassroomPlans(
            @Query(value = "courseId") String courseId,
            @Query(value = "classId") String classId,
            @Query(value = "puid") String puid,
            @Query(value = "page") int page,
            @Query(value = "pageSize") int pageSize,
            @Query(value = "ifPPTList") int ifPptList);

    /**
     * Takes no parameters, so the request is the bare path under the base URL. The reply is parsed
     * into LastLive.
     */
    @GET(value = "apis/live/whetherExistNoClassRoomLiving")
    retrofit2.Call<LastLive> checkNoClassroomLiving();

    /**
     * activeId is the only key, and a null one sends the path with no query at all.
     */
    @GET(value = "apis/active/common/endActive")
    LiveData<Resource2<Result>> endActive(
            @Query(value = "activeId") String activeId);

    /**
     * The key here is chatid in lower case, while most other keys in this interface use camel
     * case. Query keys are matched as written.
     */
    @GET(value = "teachingClassPhoneManage/phone/create-clazz-chatid")
    LiveData<Resource2<Result>> createClazzChatId(
            @Query(value = "courseId") String courseId,
            @Query(value = "chatid") String chatId,
            @Query(value = "cpi") String cpi,
            @Query(value = "clazzName") String clazzName);

    /**
     * A raw-text GET that returns a Call. fetchUrlHtml, fetchUrlPlain, fetchUrlBody and
     * fetchUrlBytes share this exact shape, and all of them read the body as a String.
     */
    @GET
    retrofit2.Call<String> fetchUrlText(@Url String url);

    /**
     * The reply is read as TData of CourseChat. Like the other class-chat calls, the class key is
     * spelled clazzId.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/create-clazz-chat")
    LiveData<Resource2<TData<CourseChat>>> createClazzChat(
            @Field(value = "courseId") String courseId,
            @Field(value = "clazzId") String clazzId,
            @Field(value = "groupChatName") String groupChatName,
            @Field(value = "cpi") String cpi);

    /**
     * The reply is parsed straight into CourseResourceDataListResponse, with no Result wrapper.
     */
    @GET
    LiveData<Resource2<CourseResourceDataListResponse>> fetchResourceList(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchUrlAction(@Url String url);

    /**
     * The body is parsed straight into Knowledge, so the URL must point at a reply of that shape.
     */
    @GET
    LiveData<Resource2<Knowledge>> fetchKnowledge(@Url String url);

    /**
     * groupId is a long sent as decimal text, so 42 gives groupId=42. updateGroupWithPlan posts to
     * the same path with an extra groupPlanId.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/updateGroup")
    LiveData<Resource2<CourseBaseResponse>> updateGroup(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "userId") String userId,
            @Field(value = "groupId") long groupId);

    /**
     * The activity is chosen by the single id key, and the reply is read loosely as Result.
     */
    @GET(value = "widget/active/getActiveInfo")
    LiveData<Resource2<Result>> getActiveInfo(
            @Query(value = "id") String id);

    /**
     * Sends the new plan name as a query value, which is URL-encoded, so spaces or non-ASCII names
     * survive. A null name is dropped from the query rather than sent empty.
     */
    @GET(value = "teachingClassPhoneManage/phone/creategourpplan")
    LiveData<Resource2<Result>> createGroupPlan(
            @Query(value = "courseId") String courseId,
            @Query(value = "clazzId") String clazzId,
            @Query(value = "cpi") String cpi,
            @Query(value = "groupPlanName") String groupPlanName);

    /**
     * This path is also declared as getAuthorities, which omits cpi and view and returns a Call of
     * CourseBaseResponse. The same server reply is therefore parsed into different types depending
     * on which method is used.
     */
    @GET(value = "teachingClassPhoneManage/phone/getteacherpower")
    LiveData<Resource2<CourseAuthorityResponse>> getTeacherPower(
            @Query(value = "courseId") String courseId,
            @Query(value = "personId") String personId,
            @Query(value = "cpi") String cpi,
            @Query(value = "view") String view);

    /**
     * Pairs with setCourseManageStatus, which adds an int status on the sibling set path. Both
     * read the reply as SyncClassRoomResponse.
     */
    @GET(value = "widget/courseClassConfig/getCourseManageStatus")
    LiveData<Resource2<SyncClassRoomResponse>> getCourseManageStatus(
            @Query(value = "courseId") String courseId,
            @Query(value = "uid") String uid);

    @GET
    retrofit2.Call<String> fetchUrlHtml(@Url String url);

    /**
     * fid joins courseId, classId and pptData in the same body, and the reply is read as Result
     * instead of CourseBaseResponse.
     */
    @FormUrlEncoded
    @POST(value = "widget/teachingPlan/createPPT")
    LiveData<Resource2<Result>> createPpt(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "pptData") String pptData,
            @Field(value = "fid") String fid);

    /**
     * sortmax and sortmin are Strings, so numeric bounds must be formatted by the caller. cPlanids
     * carries the whole id list as one value.
     */
    @FormUrlEncoded
    @POST(value = "widget/CWareDataController/sortCPlans")
    LiveData<Resource2<CourseBaseResponse>> sortCPlans(
            @Field(value = "sortmax") String sortMax,
            @Field(value = "sortmin") String sortMin,
            @Field(value = "cPlanids") String cPlanIds,
            @Field(value = "parentFolderId") String parentFolderId);

    /**
     * Sends isfiled as an int together with cpi. updateClassFiledState and updateClassFiledStatus
     * instead send isfiled as a String to the teachingClassPhoneManage path.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassManage/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiled(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "cpi") String cpi,
            @Field(value = "isfiled") int isFiled);

    /**
     * TData is used without a type argument, so the payload is left untyped for callers.
     */
    @GET(value = "teachingClassPhoneManage/phone/check-clazz-chat")
    LiveData<Resource2<TData>> checkClazzChat(
            @Query(value = "courseId") String courseId,
            @Query(value = "clazzId") String clazzId);

    /**
     * Result is parameterized with List of CourseData, so the converter builds typed entries.
     * getSyncClassByChat reads the same type from another path with chatId only.
     */
    @GET(value = "classSpace/getSyncClass")
    LiveData<Resource2<Result<List<CourseData>>>> getSyncClass(
            @Query(value = "chatId") String chatId,
            @Query(value = "enc") String enc);

    /**
     * A Call, so the caller chooses between execute and enqueue. This route takes teacherId, while
     * deleteAssistantOrTeacher takes userId on a different path.
     */
    @GET(value = "teachingClassPhoneManage/phone/deleteAssistantOrTeacher2")
    retrofit2.Call<CourseBaseResponse> deleteAssistant(
            @Query(value = "courseId") String courseId,
            @Query(value = "teacherId") String teacherId);

    @GET(value = "v2/apis/activePlan/getCourseWareList?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<ClassTaskData>> getCourseWareList(
            @Query(value = "courseId") String courseId,
            @Query(value = "classId") String classId,
            @Query(value = "page") int page,
            @Query(value = "pageSize") int pageSize,
            @Query(value = "parentFolderId") String parentFolderId);

    /**
     * No arguments. The reply is read as TData of CourseUnitDataList.
     */
    @GET(value = "mycourse/phone/createcoufidlist")
    LiveData<Resource2<TData<CourseUnitDataList>>> createCourseUnitList();

    /**
     * userid is lower case while teacherId is camel case. needBackStage and view are Strings, so
     * null ones are left out.
     */
    @GET(value = "teachingClassPhoneManage/phone/courseManage-permissionSettings")
    LiveData<Resource2<CourseAuthority>> getCoursePermissionSettings(
            @Query(value = "courseId") String courseId,
            @Query(value = "teacherId") String teacherId,
            @Query(value = "userid") String userId,
            @Query(value = "needBackStage") String needBackStage,
            @Query(value = "view") String view);

    /**
     * Mixes flag types: isfidios goes out as the caller's String, and iscourseIos as an int's
     * decimal text. clazzIds carries all classes in one value.
     */
    @FormUrlEncoded
    @POST(value = "ppt/taskAPI/addIosUnint")
    retrofit2.Call<Result> addIosUnit(
            @Field(value = "fid") String fid,
            @Field(value = "courseId") String courseId,
            @Field(value = "uid") String uid,
            @Field(value = "isfidios") String isFidIos,
            @Field(value = "iscourseIos") int isCourseIos,
            @Field(value = "clazzIds") String clazzIds);

    /**
     * status is an int and always present, for example 1 gives status=1 after courseId and uid.
     */
    @GET(value = "widget/courseClassConfig/setCourseManageStatus")
    LiveData<Resource2<SyncClassRoomResponse>> setCourseManageStatus(
            @Query(value = "courseId") String courseId,
            @Query(value = "uid") String uid,
            @Query(value = "status") int status);

    /**
     * The body is parsed directly into Course. fetchCourseByUrl has the same shape.
     */
    @GET
    LiveData<Resource2<Course>> fetchUrlOutcomeCourse(@Url String url);

    /**
     * The catalog form map must hold only non-null Strings. The reply comes back unparsed as a
     * String.
     */
    @FormUrlEncoded
    @POST(value = "mycourse/createCataLog")
    retrofit2.Call<String> createCataLog(@FieldMap Map<String, String> params);

    /**
     * The key order here is classId then courseId, which only changes the order in the query
     * string.
     */
    @GET(value = "scoreAnalysis/phone/getweights")
    LiveData<Resource2<CourseWeightResponse>> getWeights(
            @Query(value = "classId") String classId,
            @Query(value = "courseId") String courseId);

    @GET
    LiveData<Resource2<Result>> fetchResultRaw(@Url String url);

    /**
     * Named fields and the FieldMap go into one body, and Retrofit appends rather than merges. A
     * map key equal to courseId, isPhoneAuthSetting, assistantIds or view therefore sends that key
     * twice. Map values are Objects turned to text by the string converter.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassManage/assistantAuthSetting")
    LiveData<Resource2<Result>> setAssistantAuth(
            @Field(value = "courseId") String courseId,
            @Field(value = "isPhoneAuthSetting") String isPhoneAuthSetting,
            @Field(value = "assistantIds") String assistantIds,
            @Field(value = "view") String view,
            @FieldMap Map<String, Object> params);

    /**
     * onlyOneCls is a String flag, so the caller decides its exact text. A null one is omitted
     * from the body.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/createTeachingClass")
    LiveData<Resource2<Result>> createTeachingClass(
            @Field(value = "courseId") String courseId,
            @Field(value = "teachingClassName") String teachingClassName,
            @Field(value = "onlyOneCls") String onlyOneCls);

    /**
     * Uses the inter/classSpace route with courseid, chatId and clazzid keys. addSyncClassByChat
     * instead calls classSpace/addSyncClass with only chatId and courseid.
     */
    @GET(value = "inter/classSpace/addSycnClass")
    LiveData<Resource2<String>> addSyncClass(
            @Query(value = "courseid") String courseId,
            @Query(value = "chatId") String chatId,
            @Query(value = "clazzid") String clazzId);

    @GET
    LiveData<Resource2<Result>> fetchUrlOutcome(@Url String url);

    /**
     * The single-letter keys u and m and the enc value are sent as given. The reply is returned as
     * a raw String.
     */
    @GET(value = "analysis/tab")
    LiveData<Resource2<String>> getAnalysisTab(
            @Query(value = "u") String u,
            @Query(value = "m") String m,
            @Query(value = "enc") String enc);

    /**
     * clsInnerGroupId is a long. disMissClassInnerGroupPlan posts to the same path with an extra
     * groupPlanId.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/disMissClsInnerGroup")
    LiveData<Resource2<CourseBaseResponse>> disMissClassInnerGroup(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "clsInnerGroupId") long clsInnerGroupId);

    /**
     * Three methods post to phone/data/forwardData: this one adds unitId, forwardSwiftData adds
     * the boolean swiftcourse, and forwardDataBasic sends only the three shared fields.
     */
    @FormUrlEncoded
    @POST(value = "phone/data/forwardData")
    retrofit2.Call<String> forwardData(
            @Field(value = "courseId") String courseId,
            @Field(value = "rootId") String rootId,
            @Field(value = "dataStr") String dataStr,
            @Field(value = "unitId") String unitId);

    /**
     * Same path as deleteAssistantOrTeacherWithSelf, but it sends only courseId and userId and
     * reads the reply as a plain String.
     */
    @GET(value = "teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    retrofit2.Call<String> deleteAssistantOrTeacher(
            @Query(value = "courseId") String courseId,
            @Query(value = "userId") String userId);

    /**
     * The map parameter is declared as HashMap, so callers must pass that type. Its entries are
     * appended after the named fields, and isPPTLibrary goes out as int text, for example 0.
     */
    @FormUrlEncoded
    @POST(value = "apis/active/common/saveActiveByBatch")
    LiveData<Resource2<CourseBaseResponse>> saveActiveByBatch(
            @Field(value = "activeIds") String activeIds,
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "isPPTLibrary") int isPptLibrary,
            @FieldMap HashMap<String, String> params);

    /**
     * Like fetchQrCodeStatus, but as a Call instead of LiveData. Both parse into CourseQrCode.
     */
    @GET
    retrofit2.Call<CourseQrCode> fetchQrCode(@Url String url);

    /**
     * The fixed strategy query stays ahead of the appended courseId, page, pageSize and folderId.
     * A null folderId is dropped.
     */
    @GET(value = "v2/apis/activePlan/getTeachingPlanFolderList?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<ClassTaskData>> getTeachingPlanFolderList(
            @Query(value = "courseId") String courseId,
            @Query(value = "page") int page,
            @Query(value = "pageSize") int pageSize,
            @Query(value = "folderId") String folderId);

    /**
     * Only non-null String entries are allowed in the map. The reply is returned unparsed.
     */
    @FormUrlEncoded
    @POST(value = "mycourse/batchDelete")
    retrofit2.Call<String> batchDeleteCourses(@FieldMap Map<String, String> params);

    /**
     * No arguments. The body comes back as a raw String for the caller to interpret.
     */
    @GET(value = "apis/synclassroom/getUserUnfinishedClassroomLive")
    LiveData<Resource2<String>> getUserUnfinishedClassroomLive();

    /**
     * Reads CreatePptFolderResponse, as createPptFolder and createTeachingPlanFolder do. shareType
     * is an int and always sent.
     */
    @FormUrlEncoded
    @POST(value = "widget/teachingPlan/updatePPTFolderStatus")
    LiveData<Resource2<CreatePptFolderResponse>> updatePptFolderStatus(
            @Field(value = "folderId") String folderId,
            @Field(value = "shareType") int shareType,
            @Field(value = "parentFolderId") String parentFolderId,
            @Field(value = "name") String name);

    @POST(value = "phone/uploadfile")
    LiveData<Resource2<Result>> uploadFile(@Body MultipartBody multipartBody);

    @GET
    retrofit2.Call<Result> fetchRawResult(@Url String url);

    /**
     * A Boolean reply needs a converter on the Retrofit instance that can read a boolean from the
     * body.
     */
    @GET
    retrofit2.Call<Boolean> fetchBooleanResult(@Url String url);

    /**
     * The body is read as a bare JSON list of CourseAuthority, not wrapped in Result.
     */
    @GET
    LiveData<Resource2<List<CourseAuthority>>> fetchAuthorityList(@Url String url);

    /**
     * Sends only chatId and courseid. A null chatId drops that key from the query instead of
     * failing.
     */
    @GET(value = "classSpace/addSyncClass")
    LiveData<Resource2<String>> addSyncClassByChat(
            @Query(value = "chatId") String chatId,
            @Query(value = "courseid") String courseId);

    /**
     * There are no named fields, so the map alone fills the body. An empty map yields an empty
     * body, while null entries make Retrofit throw.
     */
    @FormUrlEncoded
    @POST(value = "coursedata/update/update-read-count")
    retrofit2.Call<String> updateReadCount(@FieldMap HashMap<String, Object> params);

    /**
     * The key is activePrimaryId, unlike the activeId used by endActive.
     */
    @GET(value = "widget/active/restartActive")
    LiveData<Resource2<Result>> restartActive(
            @Query(value = "activePrimaryId") String activePrimaryId);

    /**
     * resourceArray is one form value, so any array must be serialized into this string by the
     * caller.
     */
    @FormUrlEncoded
    @POST(value = "apis/active/resource/newResourceActive")
    LiveData<Resource2<Result>> createNewResourceActive(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "resourceArray") String resourceArray);

    /**
     * A GET with four keys. removeGroupLeader sends the same key set to the remove path.
     */
    @GET(value = "teachingClassPhoneManage/phone/set-group-leader")
    LiveData<Resource2<CourseBaseResponse>> setGroupLeader(
            @Query(value = "groupId") String groupId,
            @Query(value = "personId") String personId,
            @Query(value = "classId") String classId,
            @Query(value = "courseId") String courseId);

    /**
     * The key is courseid in lower case. data is a single url-encoded value.
     */
    @FormUrlEncoded
    @POST(value = "phone/data/addztchapter")
    LiveData<Resource2<String>> addZtChapter(
            @Field(value = "courseid") String courseId,
            @Field(value = "data") String data);

    /**
     * retire is an int sent as decimal text alongside courseId and classId.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassManage/updateRetire?")
    LiveData<Resource2<CourseBaseResponse>> updateRetire(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "retire") int retire);

    /**
     * The full form with the int checkGroupName and groupPlanId. createClsInnerGroupSimple posts
     * to the same path without groupPlanId, so a null groupPlanId here yields the same body.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/createClsInnerGroup")
    LiveData<Resource2<Result>> createClsInnerGroup(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "clsInnerGroupName") String clsInnerGroupName,
            @Field(value = "checkGroupName") int checkGroupName,
            @Field(value = "groupPlanId") String groupPlanId);

    /** The id of the course's class named clazzName (a course chat's class), result 1 with the class in data. */
    @GET(value = "gas/clazz/clazzid-by-name")
    LiveData<Resource2<Result>> getClazzIdByName(
            @Query(value = "courseid") String courseId,
            @Query(value = "chatid") String chatId,
            @Query(value = "personid") String personId,
            @Query(value = "name") String clazzName);

    /** A task's statistic report (which entry of the task list was opened); the sign covers the encoded label. */
    @GET(value = "statistics/course-task")
    retrofit2.Call<String> reportStatistics(
            @Query(value = "from") String from,
            @Query(value = "typeCode") String typeCode,
            @Query(value = "typeLabel") String typeLabel,
            @Query(value = "sign") String sign,
            @Query(value = "uid") String uid,
            @Query(value = "classId") String classId,
            @Query(value = "courseId") String courseId);

    /**
     * The reply is raw text in a Resource2. fetchPlainText and fetchUrlText2 have the same shape.
     */
    @GET
    LiveData<Resource2<String>> fetchUrlString(@Url String url);

    /**
     * Parses whatever the URL returns into CourseBaseResponse.
     */
    @GET
    LiveData<Resource2<CourseBaseResponse>> fetchCourseBaseStatus(@Url String url);

    /**
     * ut is sent as given. fetchClsDetailByPlan adds groupPlanId on the same path.
     */
    @GET(value = "teachingClassPhoneManage/phone/fetchClsDetail_client")
    LiveData<Resource2<Result>> fetchClsDetail(
            @Query(value = "courseId") String courseId,
            @Query(value = "classId") String classId,
            @Query(value = "ut") String ut);

    /**
     * allowSelfDelete is an int and always present, so 1 gives allowSelfDelete=1. Both personId
     * and userId are sent, along with cpi.
     */
    @GET(value = "teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    retrofit2.Call<CourseBaseResponse> deleteAssistantOrTeacherWithSelf(
            @Query(value = "courseId") String courseId,
            @Query(value = "personId") String personId,
            @Query(value = "userId") String userId,
            @Query(value = "allowSelfDelete") int allowSelfDelete,
            @Query(value = "cpi") String cpi);

    /**
     * Reads CourseMoocResponse, the same type editCourse returns.
     */
    @GET(value = "teaching/getCourseStatus")
    LiveData<Resource2<CourseMoocResponse>> getCourseStatus(
            @Query(value = "courseId") String courseId);

    @GET(value = "punch-class/api/punch/{classId}/count")
    LiveData<Resource2<String>> getPunchCount(
            @Path(value = "classId") String classId);

    /**
     * Sends isfiled as a String, for example "1". updateClassFiledStatus repeats this exact path
     * and fields.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiledState(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "isfiled") String isFiled);

    /**
     * status is an int and always sent with courseId.
     */
    @GET(value = "teaching/courseEdit")
    LiveData<Resource2<CourseMoocResponse>> editCourse(
            @Query(value = "courseId") String courseId,
            @Query(value = "status") int status);

    /**
     * The body is read as Result parameterized with ListData.
     */
    @GET
    LiveData<Resource2<Result<ListData>>> fetchListData(@Url String url);

    /**
     * Sends the new groupPlanName together with brivoTiaPlanId. updateGroupPlanName uses the same
     * five keys on its own path.
     */
    @GET(value = "teachingClassPhoneManage/phone/copygourpplan")
    LiveData<Resource2<Result>> copyGroupPlan(
            @Query(value = "courseId") String courseId,
            @Query(value = "clazzId") String clazzId,
            @Query(value = "cpi") String cpi,
            @Query(value = "groupPlanName") String groupPlanName,
            @Query(value = "brivoTiaPlanId") String brivoTiaPlanId);

    /**
     * Same path as createClsInnerGroup, without groupPlanId.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/createClsInnerGroup")
    LiveData<Resource2<Result>> createClsInnerGroupSimple(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "clsInnerGroupName") String clsInnerGroupName,
            @Field(value = "checkGroupName") int checkGroupName);

    @GET
    LiveData<Resource2<CourseQrCode>> fetchQrCodeStatus(@Url String url);

    /**
     * The rename form map must hold non-null Strings. The reply is an unparsed String.
     */
    @FormUrlEncoded
    @POST(value = "mycourse/cataLogReName")
    retrofit2.Call<String> renameCataLog(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<String>> fetchPlainText(@Url String url);

    /**
     * The batch reorder map is posted as-is, and the reply is read as text.
     */
    @FormUrlEncoded
    @POST(value = "mycourse/batchReOrder")
    retrofit2.Call<String> reorderBatch(@FieldMap Map<String, String> params);

    /**
     * analysisWeight is one String that the caller formats. flag is an int, for example 1 gives
     * flag=1.
     */
    @FormUrlEncoded
    @POST(value = "scoreAnalysis/phone/setWeights")
    LiveData<Resource2<CourseBaseResponse>> setWeights(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "analysisWeight") String analysisWeight,
            @Field(value = "flag") int flag);

    /**
     * The Java parameter maxWidth goes out as mMaxW and keyword as kw. page and pageSize are ints
     * and always present.
     */
    @GET(value = "apis/notice/myNotices")
    LiveData<Resource2<String>> getNoticeList(
            @Query(value = "type") String type,
            @Query(value = "mMaxW") int maxWidth,
            @Query(value = "kw") String keyword,
            @Query(value = "tag") String tag,
            @Query(value = "page") int page,
            @Query(value = "pageSize") int pageSize,
            @Query(value = "puid") String puid);

    /**
     * courseid is an int here, unlike the String course ids elsewhere, so it is never omitted.
     */
    @GET(value = "api/xxt/delXXTCourse")
    retrofit2.Call<CourseBaseResponse> deleteXxtCourse(
            @Query(value = "courseid") int courseId);

    /**
     * The boolean swiftCourse is written as swiftcourse=true or swiftcourse=false.
     */
    @FormUrlEncoded
    @POST(value = "phone/data/forwardData")
    retrofit2.Call<String> forwardSwiftData(
            @Field(value = "courseId") String courseId,
            @Field(value = "rootId") String rootId,
            @Field(value = "dataStr") String dataStr,
            @Field(value = "swiftcourse") boolean swiftCourse);

    /**
     * Adds groupPlanId to the fetchClsDetail request on the same path.
     */
    @GET(value = "teachingClassPhoneManage/phone/fetchClsDetail_client")
    LiveData<Resource2<Result>> fetchClsDetailByPlan(
            @Query(value = "courseId") String courseId,
            @Query(value = "classId") String classId,
            @Query(value = "ut") String ut,
            @Query(value = "groupPlanId") String groupPlanId);

    @GET
    LiveData<Resource2<Result>> fetchResultCheck(@Url String url);

    /**
     * Restarting a course is driven entirely by the map entries, which must be non-null Strings.
     */
    @FormUrlEncoded
    @POST(value = "course/phone/start-again")
    LiveData<Resource2<Result>> startCourseAgain(@FieldMap Map<String, String> params);

    /**
     * Uses inter/classSpace/getSycnClass with chatId only.
     */
    @GET(value = "inter/classSpace/getSycnClass")
    LiveData<Resource2<Result<List<CourseData>>>> getSyncClassByChat(
            @Query(value = "chatId") String chatId);

    /**
     * All five keys are Strings, and null ones are skipped. enc is passed in ready-made.
     */
    @GET(value = "course/coursecopysingle")
    LiveData<Resource2<CourseBaseResponse>> copyCourseSingle(
            @Query(value = "newCourseId") String newCourseId,
            @Query(value = "userId") String userId,
            @Query(value = "stringDataIds") String stringDataIds,
            @Query(value = "enc") String enc,
            @Query(value = "copyType") String copyType);

    @GET
    LiveData<Resource2<Course>> fetchCourseByUrl(@Url String url);

    /**
     * Moves the activities in activeIds from fromFileId to toFileId within courseId, all sent as
     * Strings.
     */
    @FormUrlEncoded
    @POST(value = "widget/teachingPlan/movePPTFiles")
    LiveData<Resource2<CourseBaseResponse>> movePptFiles(
            @Field(value = "activeIds") String activeIds,
            @Field(value = "fromFileId") String fromFileId,
            @Field(value = "toFileId") String toFileId,
            @Field(value = "courseId") String courseId);

    @GET
    LiveData<Resource2<Result>> fetchResultVerify(@Url String url);

    /**
     * cpi travels with courseId and classId. The reply is read as CourseBaseResponse.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassManage/deleteClass")
    LiveData<Resource2<CourseBaseResponse>> deleteClass(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "cpi") String cpi);

    /**
     * The body is read as a bare list of CourseManageItem. getTeacherCourseManage reads the same
     * path into TeacherCourseManageResponse.
     */
    @GET(value = "teachingClassPhoneManage/phone/getTeacher")
    retrofit2.Call<List<CourseManageItem>> getTeacherList(
            @Query(value = "courseId") String courseId);

    /** The person's rights in the course, as a Call (getTeacherPower is the LiveData form). */
    @GET(value = "teachingClassPhoneManage/phone/getteacherpower")
    retrofit2.Call<CourseBaseResponse> getAuthorities(
            @Query(value = "courseId") String courseId,
            @Query(value = "personId") String personId);

    @GET
    LiveData<Resource2<String>> fetchUrlText2(@Url String url);

    /**
     * Same keys as copyGroupPlan, so a null brivoTiaPlanId is simply left out of the query.
     */
    @GET(value = "teachingClassPhoneManage/phone/updategourpplanname")
    LiveData<Resource2<Result>> updateGroupPlanName(
            @Query(value = "courseId") String courseId,
            @Query(value = "clazzId") String clazzId,
            @Query(value = "cpi") String cpi,
            @Query(value = "groupPlanName") String groupPlanName,
            @Query(value = "brivoTiaPlanId") String brivoTiaPlanId);

    /**
     * Forwards with only courseId, rootId and dataStr, without unitId or swiftcourse.
     */
    @FormUrlEncoded
    @POST(value = "phone/data/forwardData")
    retrofit2.Call<String> forwardDataBasic(
            @Field(value = "courseId") String courseId,
            @Field(value = "rootId") String rootId,
            @Field(value = "dataStr") String dataStr);

    @GET
    LiveData<Resource2<Result>> fetchUrlResult2(@Url String url);

    /**
     * pptData and parentFolderId go in the body. The reply is read as CourseBaseResponse.
     */
    @FormUrlEncoded
    @POST(value = "widget/teachingPlan/getPPTSameNameCount")
    LiveData<Resource2<CourseBaseResponse>> getPptSameNameCount(
            @Field(value = "courseId") String courseId,
            @Field(value = "pptData") String pptData,
            @Field(value = "parentFolderId") String parentFolderId);

    @GET
    retrofit2.Call<String> fetchUrlBody(@Url String url);

    /**
     * The score is a String, so the caller controls its format, and classid and the other ids are
     * lower case.
     */
    @GET(value = "apis/active/courseintegral/changeScore")
    LiveData<Resource2<CourseBaseResponse>> changeScore(
            @Query(value = "classid") String classId,
            @Query(value = "fid") String fid,
            @Query(value = "tid") String tid,
            @Query(value = "uid") String uid,
            @Query(value = "score") String score);

    /**
     * cPlanIds holds every id to delete in one value.
     */
    @FormUrlEncoded
    @POST(value = "widget/CWareDataController/deleteCPlansById")
    LiveData<Resource2<CourseBaseResponse>> deleteCPlans(
            @Field(value = "cPlanIds") String cPlanIds);

    /**
     * memberInfo is one form value, and the reply comes back as a raw String.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/addClsMultiMember")
    retrofit2.Call<String> addClsMultiMember(
            @Field(value = "classId") String classId,
            @Field(value = "courseId") String courseId,
            @Field(value = "memberType") String memberType,
            @Field(value = "memberInfo") String memberInfo);

    /**
     * clsInnerGroupId is a long and checkGroupName an int, both always sent.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/clsGroupSetting")
    LiveData<Resource2<CourseBaseResponse>> setClsGroup(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "clsGroupName") String clsGroupName,
            @Field(value = "clsInnerGroupId") long clsInnerGroupId,
            @Field(value = "checkGroupName") int checkGroupName);

    /**
     * Reads the class's group plans through three query keys into Result.
     */
    @GET(value = "teachingClassPhoneManage/phone/getclazzgroupplan")
    LiveData<Resource2<Result>> getBrivoTiaPlan(
            @Query(value = "courseId") String courseId,
            @Query(value = "clazzId") String clazzId,
            @Query(value = "cpi") String cpi);

    /**
     * type is an int. infoData is a single url-encoded String.
     */
    @FormUrlEncoded
    @POST(value = "apis/vclass/createVClass")
    retrofit2.Call<String> createVClass(
            @Field(value = "puid") String puid,
            @Field(value = "uuid") String uuid,
            @Field(value = "type") int type,
            @Field(value = "title") String title,
            @Field(value = "infoData") String infoData);

    /**
     * A ResponseBody return needs no converter. The caller must close the body after reading it,
     * or the connection is not released.
     */
    @GET
    retrofit2.Call<ResponseBody> fetchResponseBody(@Url String url);

    /**
     * Reads the same Data of WeiXinSetting shape that setPushToWeixin returns.
     */
    @GET(value = "widget/courseClassConfig/getClassConfig")
    LiveData<Resource2<Data<WeiXinSetting>>> getClassConfig(
            @Query(value = "classId") String classId);

    /**
     * A duplicate of updateClassFiledState with the same path and fields, differing only by name.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiledStatus(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "isfiled") String isFiled);

    /**
     * The cover update is built entirely from the map, which must hold non-null Strings.
     */
    @FormUrlEncoded
    @POST(value = "phone/coursecontroller/updateCourseCover_client?")
    LiveData<Resource2<Result>> updateCourseCover(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<Result>> fetchUrlAck(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchUrlReply(@Url String url);

    /**
     * onlyClassName is a String flag sent with the new className.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/clsSetting")
    LiveData<Resource2<Result>> setClassName(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "className") String className,
            @Field(value = "onlyClassName") String onlyClassName);

    /**
     * sign and enc are passed in ready-made, since nothing here computes them. The reply is
     * returned as raw text.
     */
    @GET(value = "analysis/course/tab")
    retrofit2.Call<String> fetchAnalysisCourseTab(
            @Query(value = "u") String u,
            @Query(value = "sign") String sign,
            @Query(value = "description") String description,
            @Query(value = "enc") String enc,
            @Query(value = "personid") String personId,
            @Query(value = "classid") String classId,
            @Query(value = "courseid") String courseId);

    /**
     * A generic form post with String values to any URL.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<Result>> postUrlEntries(
            @Url String url,
            @FieldMap Map<String, String> params);

    /**
     * shareType is an int. The reply is read as CreatePptFolderResponse.
     */
    @FormUrlEncoded
    @POST(value = "widget/teachingPlan/createPPTFolder")
    LiveData<Resource2<CreatePptFolderResponse>> createPptFolder(
            @Field(value = "courseId") String courseId,
            @Field(value = "name") String name,
            @Field(value = "shareType") int shareType,
            @Field(value = "parentFolderId") String parentFolderId);

    /**
     * The fixed strategy query stays in the URL while the six fields go in the form body. isUpdate
     * is a String flag.
     */
    @FormUrlEncoded
    @POST(value = "v2/apis/activePlan/createCourseware?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<CourseBaseResponse>> createCourseware(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "pptData") String pptData,
            @Field(value = "fid") String fid,
            @Field(value = "isUpdate") String isUpdate,
            @Field(value = "parentFolderId") String parentFolderId);

    /**
     * Mirrors setGroupLeader's four keys on the remove path.
     */
    @GET(value = "teachingClassPhoneManage/phone/remove-group-leader")
    LiveData<Resource2<CourseBaseResponse>> removeGroupLeader(
            @Query(value = "groupId") String groupId,
            @Query(value = "personId") String personId,
            @Query(value = "classId") String classId,
            @Query(value = "courseId") String courseId);

    /**
     * chatid is lower case. The reply is plain text.
     */
    @FormUrlEncoded
    @POST(value = "widget/CWareDataController/overFeedback")
    retrofit2.Call<String> overFeedback(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "activeId") String activeId,
            @Field(value = "chatid") String chatId);

    @GET
    retrofit2.Call<String> fetchUrlPlain(@Url String url);

    /**
     * A paged folder listing with int page and pageSize. A null folderId is dropped.
     */
    @GET(value = "widget/teachingPlan/getFolderList")
    LiveData<Resource2<ClassTaskData>> getFolderList(
            @Query(value = "courseId") String courseId,
            @Query(value = "page") int page,
            @Query(value = "pageSize") int pageSize,
            @Query(value = "folderId") String folderId);

    /**
     * Adds groupPlanId to disMissClassInnerGroup's body on the same path.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/disMissClsInnerGroup")
    LiveData<Resource2<CourseBaseResponse>> disMissClassInnerGroupPlan(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "clsInnerGroupId") long clsInnerGroupId,
            @Field(value = "groupPlanId") String groupPlanId);

    /**
     * A strategy-query path like createCourseware, and it reads CreatePptFolderResponse.
     */
    @FormUrlEncoded
    @POST(value = "v2/apis/activePlan/createTeachingPlanFolder?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<CreatePptFolderResponse>> createTeachingPlanFolder(
            @Field(value = "courseId") String courseId,
            @Field(value = "name") String name,
            @Field(value = "shareType") int shareType,
            @Field(value = "parentFolderId") String parentFolderId);

    /**
     * Same as updateGroup plus groupPlanId.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/updateGroup")
    LiveData<Resource2<CourseBaseResponse>> updateGroupWithPlan(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "userId") String userId,
            @Field(value = "groupId") long groupId,
            @Field(value = "groupPlanId") String groupPlanId);

    /**
     * defaultplan is a String, so its exact text is the caller's choice.
     */
    @GET(value = "teachingClassPhoneManage/phone/setgroupdefaultplan")
    LiveData<Resource2<Result>> setGroupDefaultPlan(
            @Query(value = "courseId") String courseId,
            @Query(value = "clazzId") String clazzId,
            @Query(value = "cpi") String cpi,
            @Query(value = "groupPlanId") String groupPlanId,
            @Query(value = "defaultplan") String defaultPlan);

    /**
     * Same path as getTeacherList, read here as TeacherCourseManageResponse.
     */
    @GET(value = "teachingClassPhoneManage/phone/getTeacher")
    LiveData<Resource2<TeacherCourseManageResponse>> getTeacherCourseManage(
            @Query(value = "courseId") String courseId);

    /**
     * type is an int and always sent with classId.
     */
    @GET(value = "teachingClassPhoneManage/phone/intoClassInvitecode")
    LiveData<Resource2<CourseBaseResponse>> intoClassInviteCode(
            @Query(value = "classId") String classId,
            @Query(value = "type") int type);

    /**
     * Sends pptData with activeId and reads CourseBaseResponse.
     */
    @FormUrlEncoded
    @POST(value = "widget/teachingPlan/checkPPTInfo")
    LiveData<Resource2<CourseBaseResponse>> checkPptInfo(
            @Field(value = "activeId") String activeId,
            @Field(value = "pptData") String pptData);

    /**
     * teachingClassName is url-encoded in the body.
     */
    @FormUrlEncoded
    @POST(value = "teachingClassPhoneManage/phone/checkClazzNameExists")
    LiveData<Resource2<CourseBaseResponse>> checkClazzNameExists(
            @Field(value = "courseId") String courseId,
            @Field(value = "teachingClassName") String teachingClassName);

    /**
     * Despite the name, the body is read as a String, not as bytes.
     */
    @GET
    retrofit2.Call<String> fetchUrlBytes(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchResultStatus(@Url String url);

    /** A class discussion activity's detail ({result, data}), as ActiveRepository reads it. */
    @GET(value = "widget/apis/discuss/getDiscussDetail")
    LiveData<Resource2<Result>> getActiveStatus(@Query(value = "activeId") String activeId);

    /** Whether the class is open for review after it ended; the path is updateRetire's sibling. */
    @FormUrlEncoded
    @POST(value = "teachingClassManage/updateReview?")
    LiveData<Resource2<CourseBaseResponse>> updateReview(
            @Field(value = "courseId") String courseId,
            @Field(value = "classId") String classId,
            @Field(value = "review") int review);

    /** The class-tool logs of a session (a JSON array), under the session's hashed id. */
    @FormUrlEncoded
    @POST(value = "apis/log/submitLogs")
    retrofit2.Call<String> submitLogs(
            @Field(value = "puid") String puid,
            @Field(value = "uniqueId") String uniqueId,
            @Field(value = "type") int type,
            @Field(value = "source") String source,
            @Field(value = "logs") String logs);
}
