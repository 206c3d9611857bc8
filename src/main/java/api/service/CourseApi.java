package api.service;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.library.data.DataModel;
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

import http.ApiParam;
import http.BodyParam;
import http.BookSyncTask;
import http.FormEncoded;
import http.FormField;
import http.FormFieldMap;
import http.GetRequest;
import http.PathParam;
import http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

/**
 * Declares the course endpoints. Each method is a request description, not code with a body. The
 * string inside each parameter annotation is the name sent to the server; the Java parameter name
 * is never sent. Renaming a Java parameter is therefore harmless, but changing an annotation value
 * changes the request. Spelling and case vary between endpoints ("courseid" vs "courseId",
 * "clazzId" vs "classId"), so each value must stay exactly as written.
 */
public interface CourseApi {

    String appcdBaseUrl = "https://appcd.learning.example/";
    String studyApiBaseUrl = "https://study-api.learning.example/";
    String mobileLearnBaseUrl = "https://mobilelearn.learning.example/";
    String dataBaseUrl = "https://data-xxt.analytics.example/";
    String keBaseUrl = "https://ke.learning.example/";
    String v1BaseUrl = "https://v1.learning.example/";
    String cvBaseUrl = "https://cv-p.learning.example/";

    /**
     * Two return styles appear throughout. retrofit2.Call is executed explicitly by the caller.
     * LiveData<Resource2<...>> is observed instead. Switching a method between the two styles
     * changes how every call site consumes it.
     */
    @GetRequest
    retrofit2.Call<Result> fetchUrlResult(@Url String url);

    /**
     * The keys in the map become the form field names one-to-one. The map must carry every field
     * this endpoint expects, because no fixed fields are declared here.
     */
    @FormEncoded
    @BookSyncTask("mycourse/batchMove")
    retrofit2.Call<Result> batchMoveCourses(@FormFieldMap Map<String, String> params);

    /**
     * "courseid" is lower case here, unlike most endpoints. The value must match the server key
     * exactly.
     */
    @GetRequest(value = "classSpace/delSyncCourse")
    LiveData<Resource2<TData<String>>> deleteSyncCourse(
            @ApiParam(value = "chatId") String chatId,
            @ApiParam(value = "courseid") String courseId,
            @ApiParam(value = "enc") String enc);

    @GetRequest(value = "clazz/getinvitationcode")
    LiveData<Resource2<DataModel<CourseQrCode>>> getInvitationCode(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "clazzId") String clazzId,
            @ApiParam(value = "cpi") String cpi);

    @GetRequest(value = "widget/teachingPlan/getPPTFileList")
    LiveData<Resource2<ClassTaskData>> getPptFileList(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "page") int page,
            @ApiParam(value = "pageSize") int pageSize,
            @ApiParam(value = "parentFolderId") String parentFolderId,
            @ApiParam(value = "withTeachplan") int withTeachplan);

    @FormEncoded
    @BookSyncTask(value = "widget/pptSource/copyPPTSource")
    LiveData<Resource2<CourseBaseResponse>> copyPptSource(
            @FormField(value = "dcourseId") String destCourseId,
            @FormField(value = "pptIds") String pptIds);

    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/deleteStu")
    LiveData<Resource2<CourseBaseResponse>> deleteClassStudent(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "personId") String personId);

    /**
     * The path comes entirely from the url argument. The same form body can therefore be posted to
     * any endpoint, and the map keys are the only field names sent.
     */
    @FormEncoded
    @BookSyncTask
    LiveData<Resource2<CourseBaseResponse>> postCourseUrlData(
            @Url String url,
            @FormFieldMap Map<String, Object> params);

    /**
     * "isfiled" is declared as an int here. updateClassFiledState and updateClassFiledStatus send
     * the same key as a String, so two callers can send the same flag with different Java types.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassManage/updateClassState")
    LiveData<Resource2<CourseBaseResponse>> updateClassState(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "isfiled") int isFiled);

    @GetRequest
    LiveData<Resource2<Result>> fetchDynamicLiveResult(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "phone/coursecontroller/create")
    LiveData<Resource2<Result>> createPhoneCourse(@FormFieldMap Map<String, String> params);

    @GetRequest
    LiveData<Resource2<Result>> fetchUrlStatus(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "v2/apis/active/createTeachPlanActive")
    LiveData<Resource2<Result>> createTeachPlanActive(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "teachPlanData") String teachPlanData);

    /**
     * This works like postCourseUrlData but deserialises into Result instead of
     * CourseBaseResponse. Pick the method by the response shape the target endpoint returns.
     */
    @FormEncoded
    @BookSyncTask
    LiveData<Resource2<Result>> postActiveUrlData(
            @Url String url,
            @FormFieldMap Map<String, Object> params);

    @GetRequest
    LiveData<Resource2<Result>> fetchActiveUrlResult(@Url String url);

    @GetRequest(value = "apis/synclassroom/overSynClassroom")
    LiveData<Resource2<String>> overSyncClassroom(
            @ApiParam(value = "synClassroomId") String synClassroomId);

    @FormEncoded
    @BookSyncTask(value = "widget/teachingPlan/updatePPT")
    LiveData<Resource2<CourseBaseResponse>> updatePptData(
            @FormField(value = "activeId") String activeId,
            @FormField(value = "pptData") String pptData);

    /**
     * The path spelling "deletelazzcgroupplan" is part of the server route and must be kept as
     * written.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/deletelazzcgroupplan")
    LiveData<Resource2<Result>> deleteBrivoTiaPlan(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "clazzId") String clazzId,
            @ApiParam(value = "cpi") String cpi,
            @ApiParam(value = "brivoTiaPlanId") String brivoTiaPlanId);

    @GetRequest(value = "widget/courseClassConfig/setPushToWeixin")
    LiveData<Resource2<Data<WeiXinSetting>>> setPushToWeixin(
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "pushToWeixin") int pushToWeixin,
            @ApiParam(value = "uid") String uid);

    @FormEncoded
    @BookSyncTask(value = "widget/teachingPlan/fileSetTop")
    LiveData<Resource2<CourseBaseResponse>> setFileTop(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "activeId") String activeId,
            @FormField(value = "topsign") int topSign,
            @FormField(value = "parentFolderId") String parentFolderId);

    /**
     * The path spelling "getClassroonPlans" is the server route. The parameter "ifPPTList" is an
     * int flag passed through unchanged.
     */
    @GetRequest(value = "widget/teachingPlan/getClassroonPlans")
    LiveData<Resource2<ClassTaskData>> getClassroomPlans(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "puid") String puid,
            @ApiParam(value = "page") int page,
            @ApiParam(value = "pageSize") int pageSize,
            @ApiParam(value = "ifPPTList") int ifPptList);

    /**
     * This call takes no parameters, so any user or course context has to come from outside this
     * call.
     */
    @GetRequest(value = "apis/live/whetherExistNoClassRoomLiving")
    retrofit2.Call<LastLive> checkNoClassroomLiving();

    @GetRequest(value = "apis/active/common/endActive")
    LiveData<Resource2<Result>> endActive(
            @ApiParam(value = "activeId") String activeId);

    @GetRequest(value = "teachingClassPhoneManage/phone/create-clazz-chatid")
    LiveData<Resource2<Result>> createClazzChatId(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "chatid") String chatId,
            @ApiParam(value = "cpi") String cpi,
            @ApiParam(value = "clazzName") String clazzName);

    @GetRequest
    retrofit2.Call<String> fetchUrlText(@Url String url);

    /**
     * createClazzChatId above uses the GET path "create-clazz-chatid", while this uses
     * "create-clazz-chat" as a form post. They are different endpoints with different parameter
     * sets.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/create-clazz-chat")
    LiveData<Resource2<DataModel<CourseChat>>> createClazzChat(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "clazzId") String clazzId,
            @FormField(value = "groupChatName") String groupChatName,
            @FormField(value = "cpi") String cpi);

    @GetRequest
    LiveData<Resource2<CourseResourceDataListResponse>> fetchResourceList(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> fetchUrlAction(@Url String url);

    @GetRequest
    LiveData<Resource2<Knowledge>> fetchKnowledge(@Url String url);

    /**
     * groupId is a long. Sending it as a String or int would change how the value is encoded only
     * if the conversion loses digits, so keep it a long to avoid truncating large ids.
     * updateGroupWithPlan posts to the same path with an added groupPlanId.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/updateGroup")
    LiveData<Resource2<CourseBaseResponse>> updateGroup(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "userId") String userId,
            @FormField(value = "groupId") long groupId);

    @GetRequest(value = "widget/active/getActiveInfo")
    LiveData<Resource2<Result>> getActiveInfo(
            @ApiParam(value = "id") String id);

    /**
     * The path spelling "creategourpplan" matches the server route. "copygourpplan" and
     * "updategourpplanname" below follow the same spelling.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/creategourpplan")
    LiveData<Resource2<Result>> createGroupPlan(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "clazzId") String clazzId,
            @ApiParam(value = "cpi") String cpi,
            @ApiParam(value = "groupPlanName") String groupPlanName);

    @GetRequest(value = "teachingClassPhoneManage/phone/getteacherpower")
    LiveData<Resource2<CourseAuthorityResponse>> getTeacherPower(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "personId") String personId,
            @ApiParam(value = "cpi") String cpi,
            @ApiParam(value = "view") String view);

    @GetRequest(value = "widget/courseClassConfig/getCourseManageStatus")
    LiveData<Resource2<SyncClassRoomResponse>> getCourseManageStatus(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "uid") String uid);

    @GetRequest
    retrofit2.Call<String> fetchUrlHtml(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "widget/teachingPlan/createPPT")
    LiveData<Resource2<Result>> createPpt(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "pptData") String pptData,
            @FormField(value = "fid") String fid);

    @FormEncoded
    @BookSyncTask(value = "widget/CWareDataController/sortCPlans")
    LiveData<Resource2<CourseBaseResponse>> sortCPlans(
            @FormField(value = "sortmax") String sortMax,
            @FormField(value = "sortmin") String sortMin,
            @FormField(value = "cPlanids") String cPlanIds,
            @FormField(value = "parentFolderId") String parentFolderId);

    @FormEncoded
    @BookSyncTask(value = "teachingClassManage/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiled(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "cpi") String cpi,
            @FormField(value = "isfiled") int isFiled);

    /**
     * DataModel is used without a type argument, so the payload is left untyped for callers.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/check-clazz-chat")
    LiveData<Resource2<DataModel>> checkClazzChat(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "clazzId") String clazzId);

    @GetRequest(value = "classSpace/getSyncClass")
    LiveData<Resource2<Result<List<CourseData>>>> getSyncClass(
            @ApiParam(value = "chatId") String chatId,
            @ApiParam(value = "enc") String enc);

    /**
     * "deleteAssistantOrTeacher2" is a separate route from deleteAssistantOrTeacher below, and it
     * keys the person as "teacherId" rather than "userId".
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/deleteAssistantOrTeacher2")
    retrofit2.Call<CourseBaseResponse> deleteAssistant(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "teacherId") String teacherId);

    /**
     * The fixed query pair DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId is embedded in the path.
     * Parameters added by the annotations are appended after it, so the embedded part must stay
     * valid query syntax. The same pair appears on getTeachingPlanFolderList, createCourseware and
     * createTeachingPlanFolder.
     */
    @GetRequest(value = "v2/apis/activePlan/getCourseWareList?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<ClassTaskData>> getCourseWareList(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "page") int page,
            @ApiParam(value = "pageSize") int pageSize,
            @ApiParam(value = "parentFolderId") String parentFolderId);

    @GetRequest(value = "mycourse/phone/createcoufidlist")
    LiveData<Resource2<DataModel<CourseUnitDataList>>> createCourseUnitList();

    @GetRequest(value = "teachingClassPhoneManage/phone/courseManage-permissionSettings")
    LiveData<Resource2<CourseAuthority>> getCoursePermissionSettings(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "teacherId") String teacherId,
            @ApiParam(value = "userid") String userId,
            @ApiParam(value = "needBackStage") String needBackStage,
            @ApiParam(value = "view") String view);

    /**
     * "isfidios" is sent as a String while "iscourseIos" is an int. clazzIds is a single String,
     * so several ids must already be joined by the caller.
     */
    @FormEncoded
    @BookSyncTask(value = "ppt/taskAPI/addIosUnint")
    retrofit2.Call<Result> addIosUnit(
            @FormField(value = "fid") String fid,
            @FormField(value = "courseId") String courseId,
            @FormField(value = "uid") String uid,
            @FormField(value = "isfidios") String isFidIos,
            @FormField(value = "iscourseIos") int isCourseIos,
            @FormField(value = "clazzIds") String clazzIds);

    @GetRequest(value = "widget/courseClassConfig/setCourseManageStatus")
    LiveData<Resource2<SyncClassRoomResponse>> setCourseManageStatus(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "uid") String uid,
            @ApiParam(value = "status") int status);

    @GetRequest
    LiveData<Resource2<Course>> fetchUrlOutcomeCourse(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "mycourse/createCataLog")
    retrofit2.Call<String> createCataLog(@FormFieldMap Map<String, String> params);

    @GetRequest(value = "scoreAnalysis/phone/getweights")
    LiveData<Resource2<CourseWeightResponse>> getWeights(
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "courseId") String courseId);

    @GetRequest
    LiveData<Resource2<Result>> fetchResultRaw(@Url String url);

    /**
     * This mixes fixed fields with a free map. Keys in params are added alongside courseId,
     * isPhoneAuthSetting, assistantIds and view, so the map should not repeat those names.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassManage/assistantAuthSetting")
    LiveData<Resource2<Result>> setAssistantAuth(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "isPhoneAuthSetting") String isPhoneAuthSetting,
            @FormField(value = "assistantIds") String assistantIds,
            @FormField(value = "view") String view,
            @FormFieldMap Map<String, Object> params);

    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/createTeachingClass")
    LiveData<Resource2<Result>> createTeachingClass(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "teachingClassName") String teachingClassName,
            @FormField(value = "onlyOneCls") String onlyOneCls);

    /**
     * Compare addSyncClassByChat: this path is under "inter/" and spelled "addSycnClass", while
     * the other is "classSpace/addSyncClass". The two routes also take different parameters.
     */
    @GetRequest(value = "inter/classSpace/addSycnClass")
    LiveData<Resource2<String>> addSyncClass(
            @ApiParam(value = "courseid") String courseId,
            @ApiParam(value = "chatId") String chatId,
            @ApiParam(value = "clazzid") String clazzId);

    @GetRequest
    LiveData<Resource2<Result>> fetchUrlOutcome(@Url String url);

    /**
     * "u", "m" and "enc" are the literal server key names. fetchAnalysisCourseTab uses a different
     * path with more keys.
     */
    @GetRequest(value = "analysis/tab")
    LiveData<Resource2<String>> getAnalysisTab(
            @ApiParam(value = "u") String u,
            @ApiParam(value = "m") String m,
            @ApiParam(value = "enc") String enc);

    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/disMissClsInnerGroup")
    LiveData<Resource2<CourseBaseResponse>> disMissClassInnerGroup(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "clsInnerGroupId") long clsInnerGroupId);

    /**
     * Four methods post to "phone/data/forwardData": forwardData (adds unitId), forwardSwiftData
     * (adds a boolean swiftcourse), and forwardDataBasic (only the three shared fields). Pick the
     * one whose extra field the request needs; the shared three must always be present.
     */
    @FormEncoded
    @BookSyncTask(value = "phone/data/forwardData")
    retrofit2.Call<String> forwardData(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "rootId") String rootId,
            @FormField(value = "dataStr") String dataStr,
            @FormField(value = "unitId") String unitId);

    /**
     * This route is also used by deleteAssistantOrTeacherWithSelf. That version adds personId,
     * allowSelfDelete and cpi, and parses the response as CourseBaseResponse rather than a raw
     * String.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    retrofit2.Call<String> deleteAssistantOrTeacher(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "userId") String userId);

    /**
     * activeIds is one String, so a batch is joined by the caller. The map is typed as HashMap,
     * not Map, so callers must pass a HashMap instance.
     */
    @FormEncoded
    @BookSyncTask(value = "apis/active/common/saveActiveByBatch")
    LiveData<Resource2<CourseBaseResponse>> saveActiveByBatch(
            @FormField(value = "activeIds") String activeIds,
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "isPPTLibrary") int isPptLibrary,
            @FormFieldMap HashMap<String, String> params);

    @GetRequest
    retrofit2.Call<CourseQrCode> fetchQrCode(@Url String url);

    /**
     * folderId selects the folder to list. The page and pageSize values are passed through as
     * given, with no range check here.
     */
    @GetRequest(value = "v2/apis/activePlan/getTeachingPlanFolderList?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<ClassTaskData>> getTeachingPlanFolderList(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "page") int page,
            @ApiParam(value = "pageSize") int pageSize,
            @ApiParam(value = "folderId") String folderId);

    @FormEncoded
    @BookSyncTask(value = "mycourse/batchDelete")
    retrofit2.Call<String> batchDeleteCourses(@FormFieldMap Map<String, String> params);

    @GetRequest(value = "apis/synclassroom/getUserUnfinishedClassroomLive")
    LiveData<Resource2<String>> getUserUnfinishedClassroomLive();

    @FormEncoded
    @BookSyncTask(value = "widget/teachingPlan/updatePPTFolderStatus")
    LiveData<Resource2<CreatePptFolderResponse>> updatePptFolderStatus(
            @FormField(value = "folderId") String folderId,
            @FormField(value = "shareType") int shareType,
            @FormField(value = "parentFolderId") String parentFolderId,
            @FormField(value = "name") String name);

    /**
     * This is the only method that sends a multipart body. It carries no form annotation, and the
     * MultipartBody must already contain all file and text parts.
     */
    @BookSyncTask(value = "phone/uploadfile")
    LiveData<Resource2<Result>> uploadFile(@BodyParam MultipartBody multipartBody);

    @GetRequest
    retrofit2.Call<Result> fetchRawResult(@Url String url);

    @GetRequest
    retrofit2.Call<Boolean> fetchBooleanResult(@Url String url);

    @GetRequest
    LiveData<Resource2<List<CourseAuthority>>> fetchAuthorityList(@Url String url);

    @GetRequest(value = "classSpace/addSyncClass")
    LiveData<Resource2<String>> addSyncClassByChat(
            @ApiParam(value = "chatId") String chatId,
            @ApiParam(value = "courseid") String courseId);

    /**
     * The parameter is typed as HashMap<String, Object>. Values are not Strings, so each is turned
     * into text when the form is encoded.
     */
    @FormEncoded
    @BookSyncTask(value = "coursedata/update/update-read-count")
    retrofit2.Call<String> updateReadCount(@FormFieldMap HashMap<String, Object> params);

    @GetRequest(value = "widget/active/restartActive")
    LiveData<Resource2<Result>> restartActive(
            @ApiParam(value = "activePrimaryId") String activePrimaryId);

    @FormEncoded
    @BookSyncTask(value = "apis/active/resource/newResourceActive")
    LiveData<Resource2<Result>> createNewResourceActive(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "resourceArray") String resourceArray);

    @GetRequest(value = "teachingClassPhoneManage/phone/set-group-leader")
    LiveData<Resource2<CourseBaseResponse>> setGroupLeader(
            @ApiParam(value = "groupId") String groupId,
            @ApiParam(value = "personId") String personId,
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "courseId") String courseId);

    @FormEncoded
    @BookSyncTask(value = "phone/data/addztchapter")
    LiveData<Resource2<String>> addZtChapter(
            @FormField(value = "courseid") String courseId,
            @FormField(value = "data") String data);

    /**
     * The path string ends in "?". Form fields go in the body, so they are not appended to it.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassManage/updateRetire?")
    LiveData<Resource2<CourseBaseResponse>> updateRetire(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "retire") int retire);

    /**
     * createClsInnerGroupSimple posts to the same path without groupPlanId. checkGroupName is an
     * int flag in both.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/createClsInnerGroup")
    LiveData<Resource2<Result>> createClsInnerGroup(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "clsInnerGroupName") String clsInnerGroupName,
            @FormField(value = "checkGroupName") int checkGroupName,
            @FormField(value = "groupPlanId") String groupPlanId);

    @GetRequest
    LiveData<Resource2<String>> fetchUrlString(@Url String url);

    @GetRequest
    LiveData<Resource2<CourseBaseResponse>> fetchCourseBaseStatus(@Url String url);

    @GetRequest(value = "teachingClassPhoneManage/phone/fetchClsDetail_client")
    LiveData<Resource2<Result>> fetchClsDetail(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "ut") String ut);

    /**
     * allowSelfDelete is an int flag. Both personId and userId are sent as separate keys.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    retrofit2.Call<CourseBaseResponse> deleteAssistantOrTeacherWithSelf(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "personId") String personId,
            @ApiParam(value = "userId") String userId,
            @ApiParam(value = "allowSelfDelete") int allowSelfDelete,
            @ApiParam(value = "cpi") String cpi);

    @GetRequest(value = "teaching/getCourseStatus")
    LiveData<Resource2<CourseMoocResponse>> getCourseStatus(
            @ApiParam(value = "courseId") String courseId);

    /**
     * "{classId}" is filled from the PathParam value. classId must therefore be non-null and must
     * not contain an unescaped "/" that would alter the route.
     */
    @GetRequest(value = "punch-class/api/punch/{classId}/count")
    LiveData<Resource2<String>> getPunchCount(
            @PathParam(value = "classId") String classId);

    /**
     * updateClassFiledState and updateClassFiledStatus are identical in path, fields and types.
     * teachingClassManage/updateClassFiled (an int isfiled plus cpi) is a different route.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiledState(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "isfiled") String isFiled);

    @GetRequest(value = "teaching/courseEdit")
    LiveData<Resource2<CourseMoocResponse>> editCourse(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "status") int status);

    @GetRequest
    LiveData<Resource2<Result<ListData>>> fetchListData(@Url String url);

    @GetRequest(value = "teachingClassPhoneManage/phone/copygourpplan")
    LiveData<Resource2<Result>> copyGroupPlan(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "clazzId") String clazzId,
            @ApiParam(value = "cpi") String cpi,
            @ApiParam(value = "groupPlanName") String groupPlanName,
            @ApiParam(value = "brivoTiaPlanId") String brivoTiaPlanId);

    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/createClsInnerGroup")
    LiveData<Resource2<Result>> createClsInnerGroupSimple(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "clsInnerGroupName") String clsInnerGroupName,
            @FormField(value = "checkGroupName") int checkGroupName);

    @GetRequest
    LiveData<Resource2<CourseQrCode>> fetchQrCodeStatus(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "mycourse/cataLogReName")
    retrofit2.Call<String> renameCataLog(@FormFieldMap Map<String, String> params);

    @GetRequest
    LiveData<Resource2<String>> fetchPlainText(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "mycourse/batchReOrder")
    retrofit2.Call<String> reorderBatch(@FormFieldMap Map<String, String> params);

    @FormEncoded
    @BookSyncTask(value = "scoreAnalysis/phone/setWeights")
    LiveData<Resource2<CourseBaseResponse>> setWeights(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "analysisWeight") String analysisWeight,
            @FormField(value = "flag") int flag);

    /**
     * The Java name maxWidth is sent as "mMaxW" and keyword as "kw". Only the annotation values
     * reach the server.
     */
    @GetRequest(value = "apis/notice/myNotices")
    LiveData<Resource2<String>> getNoticeList(
            @ApiParam(value = "type") String type,
            @ApiParam(value = "mMaxW") int maxWidth,
            @ApiParam(value = "kw") String keyword,
            @ApiParam(value = "tag") String tag,
            @ApiParam(value = "page") int page,
            @ApiParam(value = "pageSize") int pageSize,
            @ApiParam(value = "puid") String puid);

    /**
     * courseid is an int here, unlike the String course ids elsewhere. Ids beyond int range cannot
     * be passed to this method.
     */
    @GetRequest(value = "api/xxt/delXXTCourse")
    retrofit2.Call<CourseBaseResponse> deleteXxtCourse(
            @ApiParam(value = "courseid") int courseId);

    /**
     * The boolean is sent as the form text of its value, not as 0 or 1.
     */
    @FormEncoded
    @BookSyncTask(value = "phone/data/forwardData")
    retrofit2.Call<String> forwardSwiftData(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "rootId") String rootId,
            @FormField(value = "dataStr") String dataStr,
            @FormField(value = "swiftcourse") boolean swiftCourse);

    /**
     * This is the same path as fetchClsDetail, plus groupPlanId to select a group plan.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/fetchClsDetail_client")
    LiveData<Resource2<Result>> fetchClsDetailByPlan(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "ut") String ut,
            @ApiParam(value = "groupPlanId") String groupPlanId);

    @GetRequest
    LiveData<Resource2<Result>> fetchResultCheck(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "course/phone/start-again")
    LiveData<Resource2<Result>> startCourseAgain(@FormFieldMap Map<String, String> params);

    /**
     * Compare getSyncClass: this "inter/" route is spelled "getSycnClass" and takes no enc.
     */
    @GetRequest(value = "inter/classSpace/getSycnClass")
    LiveData<Resource2<Result<List<CourseData>>>> getSyncClassByChat(
            @ApiParam(value = "chatId") String chatId);

    /**
     * stringDataIds is a single String, so multiple ids are joined by the caller. All five keys
     * are sent as query parameters.
     */
    @GetRequest(value = "course/coursecopysingle")
    LiveData<Resource2<CourseBaseResponse>> copyCourseSingle(
            @ApiParam(value = "newCourseId") String newCourseId,
            @ApiParam(value = "userId") String userId,
            @ApiParam(value = "stringDataIds") String stringDataIds,
            @ApiParam(value = "enc") String enc,
            @ApiParam(value = "copyType") String copyType);

    @GetRequest
    LiveData<Resource2<Course>> fetchCourseByUrl(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "widget/teachingPlan/movePPTFiles")
    LiveData<Resource2<CourseBaseResponse>> movePptFiles(
            @FormField(value = "activeIds") String activeIds,
            @FormField(value = "fromFileId") String fromFileId,
            @FormField(value = "toFileId") String toFileId,
            @FormField(value = "courseId") String courseId);

    @GetRequest
    LiveData<Resource2<Result>> fetchResultVerify(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "teachingClassManage/deleteClass")
    LiveData<Resource2<CourseBaseResponse>> deleteClass(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "cpi") String cpi);

    /**
     * This path is shared with getTeacherCourseManage. That method returns
     * TeacherCourseManageResponse through LiveData, while this one parses a bare list.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/getTeacher")
    retrofit2.Call<List<CourseManageItem>> getTeacherList(
            @ApiParam(value = "courseId") String courseId);

    @GetRequest
    LiveData<Resource2<String>> fetchUrlText2(@Url String url);

    @GetRequest(value = "teachingClassPhoneManage/phone/updategourpplanname")
    LiveData<Resource2<Result>> updateGroupPlanName(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "clazzId") String clazzId,
            @ApiParam(value = "cpi") String cpi,
            @ApiParam(value = "groupPlanName") String groupPlanName,
            @ApiParam(value = "brivoTiaPlanId") String brivoTiaPlanId);

    @FormEncoded
    @BookSyncTask(value = "phone/data/forwardData")
    retrofit2.Call<String> forwardDataBasic(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "rootId") String rootId,
            @FormField(value = "dataStr") String dataStr);

    @GetRequest
    LiveData<Resource2<Result>> fetchUrlResult2(@Url String url);

    @FormEncoded
    @BookSyncTask(value = "widget/teachingPlan/getPPTSameNameCount")
    LiveData<Resource2<CourseBaseResponse>> getPptSameNameCount(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "pptData") String pptData,
            @FormField(value = "parentFolderId") String parentFolderId);

    @GetRequest
    retrofit2.Call<String> fetchUrlBody(@Url String url);

    /**
     * Every value, including score, is sent as a String query parameter. Formatting the number is
     * left to the caller.
     */
    @GetRequest(value = "apis/active/courseintegral/changeScore")
    LiveData<Resource2<CourseBaseResponse>> changeScore(
            @ApiParam(value = "classid") String classId,
            @ApiParam(value = "fid") String fid,
            @ApiParam(value = "tid") String tid,
            @ApiParam(value = "uid") String uid,
            @ApiParam(value = "score") String score);

    @FormEncoded
    @BookSyncTask(value = "widget/CWareDataController/deleteCPlansById")
    LiveData<Resource2<CourseBaseResponse>> deleteCPlans(
            @FormField(value = "cPlanIds") String cPlanIds);

    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/addClsMultiMember")
    retrofit2.Call<String> addClsMultiMember(
            @FormField(value = "classId") String classId,
            @FormField(value = "courseId") String courseId,
            @FormField(value = "memberType") String memberType,
            @FormField(value = "memberInfo") String memberInfo);

    /**
     * clsInnerGroupId is a long, matching disMissClassInnerGroup and disMissClassInnerGroupPlan.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/clsGroupSetting")
    LiveData<Resource2<CourseBaseResponse>> setClsGroup(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "clsGroupName") String clsGroupName,
            @FormField(value = "clsInnerGroupId") long clsInnerGroupId,
            @FormField(value = "checkGroupName") int checkGroupName);

    @GetRequest(value = "teachingClassPhoneManage/phone/getclazzgroupplan")
    LiveData<Resource2<Result>> getBrivoTiaPlan(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "clazzId") String clazzId,
            @ApiParam(value = "cpi") String cpi);

    /**
     * type is an int, and infoData is a pre-serialised String passed through unchanged.
     */
    @FormEncoded
    @BookSyncTask(value = "apis/vclass/createVClass")
    retrofit2.Call<String> createVClass(
            @FormField(value = "puid") String puid,
            @FormField(value = "uuid") String uuid,
            @FormField(value = "type") int type,
            @FormField(value = "title") String title,
            @FormField(value = "infoData") String infoData);

    /**
     * This returns the raw body without parsing. The caller must close the ResponseBody after
     * reading it.
     */
    @GetRequest
    retrofit2.Call<ResponseBody> fetchResponseBody(@Url String url);

    @GetRequest(value = "widget/courseClassConfig/getClassConfig")
    LiveData<Resource2<Data<WeiXinSetting>>> getClassConfig(
            @ApiParam(value = "classId") String classId);

    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/updateClassFiled")
    LiveData<Resource2<CourseBaseResponse>> updateClassFiledStatus(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "isfiled") String isFiled);

    /**
     * The path ends in "?", as with updateRetire. All fields come from the map.
     */
    @FormEncoded
    @BookSyncTask(value = "phone/coursecontroller/updateCourseCover_client?")
    LiveData<Resource2<Result>> updateCourseCover(@FormFieldMap Map<String, String> params);

    @GetRequest
    LiveData<Resource2<Result>> fetchUrlAck(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> fetchUrlReply(@Url String url);

    /**
     * onlyClassName is sent as a String flag next to the className value.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/clsSetting")
    LiveData<Resource2<Result>> setClassName(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "className") String className,
            @FormField(value = "onlyClassName") String onlyClassName);

    /**
     * Only the annotation values reach the server, so the Java name personId is sent as
     * "personid", classId as "classid" and courseId as "courseid".
     */
    @GetRequest(value = "analysis/course/tab")
    retrofit2.Call<String> fetchAnalysisCourseTab(
            @ApiParam(value = "u") String u,
            @ApiParam(value = "sign") String sign,
            @ApiParam(value = "description") String description,
            @ApiParam(value = "enc") String enc,
            @ApiParam(value = "personid") String personId,
            @ApiParam(value = "classid") String classId,
            @ApiParam(value = "courseid") String courseId);

    @FormEncoded
    @BookSyncTask
    LiveData<Resource2<Result>> postUrlEntries(
            @Url String url,
            @FormFieldMap Map<String, String> params);

    @FormEncoded
    @BookSyncTask(value = "widget/teachingPlan/createPPTFolder")
    LiveData<Resource2<CreatePptFolderResponse>> createPptFolder(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "name") String name,
            @FormField(value = "shareType") int shareType,
            @FormField(value = "parentFolderId") String parentFolderId);

    /**
     * isUpdate is a String flag. The embedded strategy query pair must stay before the appended
     * parameters.
     */
    @FormEncoded
    @BookSyncTask(value = "v2/apis/activePlan/createCourseware?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<CourseBaseResponse>> createCourseware(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "pptData") String pptData,
            @FormField(value = "fid") String fid,
            @FormField(value = "isUpdate") String isUpdate,
            @FormField(value = "parentFolderId") String parentFolderId);

    @GetRequest(value = "teachingClassPhoneManage/phone/remove-group-leader")
    LiveData<Resource2<CourseBaseResponse>> removeGroupLeader(
            @ApiParam(value = "groupId") String groupId,
            @ApiParam(value = "personId") String personId,
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "courseId") String courseId);

    @FormEncoded
    @BookSyncTask(value = "widget/CWareDataController/overFeedback")
    retrofit2.Call<String> overFeedback(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "activeId") String activeId,
            @FormField(value = "chatid") String chatId);

    @GetRequest
    retrofit2.Call<String> fetchUrlPlain(@Url String url);

    @GetRequest(value = "widget/teachingPlan/getFolderList")
    LiveData<Resource2<ClassTaskData>> getFolderList(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "page") int page,
            @ApiParam(value = "pageSize") int pageSize,
            @ApiParam(value = "folderId") String folderId);

    /**
     * This is the same path as disMissClassInnerGroup, plus groupPlanId.
     */
    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/disMissClsInnerGroup")
    LiveData<Resource2<CourseBaseResponse>> disMissClassInnerGroupPlan(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "clsInnerGroupId") long clsInnerGroupId,
            @FormField(value = "groupPlanId") String groupPlanId);

    /**
     * This has the same fields as createPptFolder but a different route, which carries the
     * course-id strategy query pair.
     */
    @FormEncoded
    @BookSyncTask(value = "v2/apis/activePlan/createTeachingPlanFolder?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<CreatePptFolderResponse>> createTeachingPlanFolder(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "name") String name,
            @FormField(value = "shareType") int shareType,
            @FormField(value = "parentFolderId") String parentFolderId);

    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/updateGroup")
    LiveData<Resource2<CourseBaseResponse>> updateGroupWithPlan(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "classId") String classId,
            @FormField(value = "userId") String userId,
            @FormField(value = "groupId") long groupId,
            @FormField(value = "groupPlanId") String groupPlanId);

    /**
     * defaultplan is lower case on the wire and is sent as a String.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/setgroupdefaultplan")
    LiveData<Resource2<Result>> setGroupDefaultPlan(
            @ApiParam(value = "courseId") String courseId,
            @ApiParam(value = "clazzId") String clazzId,
            @ApiParam(value = "cpi") String cpi,
            @ApiParam(value = "groupPlanId") String groupPlanId,
            @ApiParam(value = "defaultplan") String defaultPlan);

    @GetRequest(value = "teachingClassPhoneManage/phone/getTeacher")
    LiveData<Resource2<TeacherCourseManageResponse>> getTeacherCourseManage(
            @ApiParam(value = "courseId") String courseId);

    /**
     * type is an int passed straight through as a query parameter.
     */
    @GetRequest(value = "teachingClassPhoneManage/phone/intoClassInvitecode")
    LiveData<Resource2<CourseBaseResponse>> intoClassInviteCode(
            @ApiParam(value = "classId") String classId,
            @ApiParam(value = "type") int type);

    @FormEncoded
    @BookSyncTask(value = "widget/teachingPlan/checkPPTInfo")
    LiveData<Resource2<CourseBaseResponse>> checkPptInfo(
            @FormField(value = "activeId") String activeId,
            @FormField(value = "pptData") String pptData);

    @FormEncoded
    @BookSyncTask(value = "teachingClassPhoneManage/phone/checkClazzNameExists")
    LiveData<Resource2<CourseBaseResponse>> checkClazzNameExists(
            @FormField(value = "courseId") String courseId,
            @FormField(value = "teachingClassName") String teachingClassName);

    /**
     * Despite the name, this returns the body parsed as a String, not as bytes.
     */
    @GetRequest
    retrofit2.Call<String> fetchUrlBytes(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> fetchResultStatus(@Url String url);
}
