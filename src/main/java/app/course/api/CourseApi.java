/*
 * Retrofit interface for course, class, unit and data-folder requests. Fixed paths resolve against
 * the creating Retrofit's base URL, and several paths already carry query parameters such as
 * DB_STRATEGY, to which Retrofit appends the @Query values. Form POSTs send @Field and @FieldMap
 * entries in the body. Most methods return LiveData<Resource2<…>>; updateCurriculumAction returns
 * LiveData<ApiResponse<ApiData>>, and getRawCourse and getClassTopicStatus return a plain Call, so
 * the Retrofit instance needs adapters for each of these return types.
 */
package app.course.api;

import androidx.lifecycle.LiveData;

import app.http.ApiResponse;
import app.net2.Resource2;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.ClassTopicStatusResponse;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.course.bean.CoursePrepareResponse;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.TDataList;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.httpclient.ApiData;
import com.gartetor.loader.Result;

import retrofit2.http.Query;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface CourseApi {
    /**
     * Both ids go out as query parameters; a null argument is left out of the address by Retrofit.
     */
    @GET("course/phone/square-course-info")
    LiveData<Resource2<TData<CourseInfo>>>
    getSquareCourseInfo(@Query("courseId") String courseId,
                        @Query("classId") String classId);

    @GET("phone/getgrouptask")
    LiveData<Resource2<Result<Course>>> getGroupTask();

    /**
     * The key here is lowercase courseid; state is written as a decimal number, e.g. 1 becomes
     * state=1.
     */
    @GET("updatecoursestate")
    LiveData<Resource2<CourseBaseResponse>> updateCourseState(@Query("courseid") String courseId, @Query("cpi") String cpi, @Query("state") int state);

    /**
     * The two fields travel in the form body while the fixed query string stays in the address, so
     * the request carries both.
     */
    @FormUrlEncoded
    @POST("v2/apis/active/reNameById?DB_STRATEGY=PRIMARY_KEY&STRATEGY_PARA=activeId")
    LiveData<Resource2<CourseBaseResponse>> renameActive(@Field("activeId") String activeId, @Field("newName") String newName);

    @GET("phone/data/get-share-class")
    LiveData<Resource2<List<Clazz>>> getShareClasses(@Query("dataId") String dataId);

    @GET("api/workexam/redpoint")
    LiveData<Resource2<Result>> getWorkExamRedPoint(@Query("courseId") String courseId, @Query("classId") String classId, @Query("cpi") String cpi);

    /**
     * The three values are added after the fixed DB_STRATEGY parameter, giving
     * ?DB_STRATEGY=RANDOM&courseId=…&classId=…&mappingCourse=….
     */
    @GET("v2/apis/active/activePanelForClassSpace?DB_STRATEGY=RANDOM")
    LiveData<Resource2<TData<CourseBottomPanel>>> getActivePanelForClassSpace(@Query("courseId") String courseId,
                                                                                  @Query("classId") String classId,
                                                                                  @Query("mappingCourse") String mappingCourse);

    @GET("v2/apis/active/activePanel?newVersion=1")
    LiveData<Resource2<TData<CourseBottomPanel>>> getActivePanel(@Query("courseId") String courseId,
                                                                     @Query("classId") String classId);

    /**
     * Returns ApiResponse rather than Resource2, so callers unwrap a different result type here;
     * map entries are sent as form fields.
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateAction")
    LiveData<ApiResponse<ApiData>> updateCurriculumAction(@FieldMap HashMap<String, String> map);


    @GET
    LiveData<Resource2<Data<Course>>> getCourseByUrl(@Url String url);

    /**
     * STRATEGY_PARA in the fixed query names courseId, which is also sent as its own query
     * parameter.
     */
    @GET("widget/teachingPlan/cloneTeachPlan?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<TData<ClassPPT>>> cloneTeachPlan(@Query("courseId") String courseId,
                                                            @Query("teachPlanId") String teachPlanId,
                                                            @Query("paid") String paid);

    //授课信息（分配班级）
    @GET("teachingClassManage/updateClassAssigned")
    LiveData<Resource2<Result>> updateClassAssigned(@Query("type") int type,
                                                    @Query("classId") String classId,
                                                    @Query("isprivate") int isprivate,
                                                    @Query("assigneds") String assigneds);


    @GET
    LiveData<Resource2<TListData<ContactPersonInfo>>> getContacts(@Url String url);

    /**
     * Paged request: page and pageSize are sent as decimal numbers, and getFileClazz as an int.
     */
    @GET("teachingClassPhoneManage/phone/getclazzmanage")
    LiveData<Resource2<Result<List<TeacherAssignClazz>>>> getClazzManage(@Query("courseId") String courseId,
                                                                         @Query("page") int page,
                                                                         @Query("pageSize") int pageSize,
                                                                         @Query("cpi") String cpi,
                                                                         @Query("getFileClazz") int getFileClazz);

    /**
     * Values are Objects; Retrofit turns each into text with its string converter before writing
     * the form field.
     */
    @FormUrlEncoded
    @POST("courseunit/rename-units")
    LiveData<Resource2<Data>> renameUnits(@FieldMap HashMap<String, Object> queryMap);

    @GET
    LiveData<Resource2<Result>> getResultByUrl(@Url String url);

    /**
     * The single courseId string is sent under the key courseIds as given.
     */
    @GET("courseapi/usetimes")
    LiveData<Resource2<CoursePrepareResponse>> getCourseUsage(@Query("courseIds") String courseId);

    /**
     * Entries become form fields; the response body is parsed as a Boolean inside Resource2.
     */
    @FormUrlEncoded
    @POST("phone/data/mkdir")
    LiveData<Resource2<Boolean>> makeDataDir(@FieldMap Map<String, Object> map);

    @GET
    retrofit2.Call<String> getRawCourse(@Url String url);

    // 重命名数据
    @FormUrlEncoded
    @POST("phone/data/dataReNameNew")
    LiveData<Resource2<Boolean>> renameData(@FieldMap Map<String, Object> map);

    /**
     * Sends courseid and name as form fields and parses the reply as TData<CourseUnit>.
     */
    @FormUrlEncoded
    @POST("courseunit/new-unit")
    LiveData<Resource2<TData<CourseUnit>>> newUnit(@Field("courseid") String courseId, @Field("name") String name);

    @GET
    LiveData<Resource2<List<CourseAuthority>>> getAuthorities(@Url String url);

    /**
     * Returns a Call, so the caller runs execute or enqueue and reads ClassTopicStatusResponse
     * from it.
     */
    @GET("widget/apis/discuss/getDiscussStatus")
    retrofit2.Call<ClassTopicStatusResponse> getClassTopicStatus(@Query("classId") String classId, @Query("activeId") String activeId);

    @FormUrlEncoded
    @POST("courseunit/delete-unit")
    LiveData<Resource2<Data>> deleteUnit(@Field("courseid") String courseId, @Field("unitid") String unitId);

    /**
     * TDataList here is the course bean type, not the TDataList used by the chat repository.
     */
    @GET("courseunit/units")
    LiveData<Resource2<TDataList<CourseUnit>>> getUnits(@Query("courseid") String courseId, @Query("view") String view);
}
