package app.course.api;

import androidx.lifecycle.LiveData;

import app.http.ApiResponse;
import app.net2.Resource2;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.ClassTopicStatusResponse;
import com.elnoren.mobile.course.bean.CourseInfo;
import com.elnoren.mobile.course.bean.CoursePrepareResponse;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.TData;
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

import httpapi.ApiParam;
import httpapi.Field;
import httpapi.FieldMap;
import httpapi.FormUrlEncoded;
import httpapi.GetRequest;
import httpapi.Post;
import httpapi.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface CourseApi {
    @GetRequest("course/phone/square-course-info")
    LiveData<Resource2<DataModel<CourseInfo>>>
    getSquareCourseInfo(@ApiParam("courseId") String courseId,
                        @ApiParam("classId") String classId);

    @GetRequest("phone/getgrouptask")
    LiveData<Resource2<Result<Course>>> getGroupTask();

    @GetRequest("updatecoursestate")
    LiveData<Resource2<CourseBaseResponse>> updateCourseState(@ApiParam("courseid") String courseId, @ApiParam("cpi") String cpi, @ApiParam("state") int state);

    /**
     * The query string is fixed in the path and sent with every call in addition to the form
     * fields.
     */
    @FormUrlEncoded
    @Post("v2/apis/active/reNameById?DB_STRATEGY=PRIMARY_KEY&STRATEGY_PARA=activeId")
    LiveData<Resource2<CourseBaseResponse>> renameActive(@Field("activeId") String activeId, @Field("newName") String newName);

    @GetRequest("phone/data/get-share-class")
    LiveData<Resource2<List<Clazz>>> getShareClasses(@ApiParam("dataId") String dataId);

    @GetRequest("api/workexam/redpoint")
    LiveData<Resource2<Result>> getWorkExamRedPoint(@ApiParam("courseId") String courseId, @ApiParam("classId") String classId, @ApiParam("cpi") String cpi);

    /**
     * DB_STRATEGY=RANDOM is fixed in the path; the parameters below are added to it.
     */
    @GetRequest("v2/apis/active/activePanelForClassSpace?DB_STRATEGY=RANDOM")
    LiveData<Resource2<DataModel<CourseBottomPanel>>> getActivePanelForClassSpace(@ApiParam("courseId") String courseId,
                                                                                  @ApiParam("classId") String classId,
                                                                                  @ApiParam("mappingCourse") String mappingCourse);

    @GetRequest("v2/apis/active/activePanel?newVersion=1")
    LiveData<Resource2<DataModel<CourseBottomPanel>>> getActivePanel(@ApiParam("courseId") String courseId,
                                                                     @ApiParam("classId") String classId);

    /**
     * Returns ApiResponse instead of Resource2, so callers handle its result type differently from
     * the other methods here.
     */
    @FormUrlEncoded
    @Post("apis/curriculum/updateAction")
    LiveData<ApiResponse<ApiData>> updateCurriculumAction(@FieldMap HashMap<String, String> map);


    @GetRequest
    LiveData<Resource2<Data<Course>>> getCourseByUrl(@Url String url);

    /**
     * The fixed query names courseId as STRATEGY_PARA, so courseId must be present for that
     * strategy to find its value.
     */
    @GetRequest("widget/teachingPlan/cloneTeachPlan?DB_STRATEGY=COURSEID&STRATEGY_PARA=courseId")
    LiveData<Resource2<DataModel<ClassPPT>>> cloneTeachPlan(@ApiParam("courseId") String courseId,
                                                            @ApiParam("teachPlanId") String teachPlanId,
                                                            @ApiParam("paid") String paid);

    //授课信息（分配班级）
    @GetRequest("teachingClassManage/updateClassAssigned")
    LiveData<Resource2<Result>> updateClassAssigned(@ApiParam("type") int type,
                                                    @ApiParam("classId") String classId,
                                                    @ApiParam("isprivate") int isprivate,
                                                    @ApiParam("assigneds") String assigneds);


    @GetRequest
    LiveData<Resource2<TListData<ContactPersonInfo>>> getContacts(@Url String url);

    /**
     * page and pageSize drive paging; getFileClazz is an int flag passed through unchanged.
     */
    @GetRequest("teachingClassPhoneManage/phone/getclazzmanage")
    LiveData<Resource2<Result<List<TeacherAssignClazz>>>> getClazzManage(@ApiParam("courseId") String courseId,
                                                                         @ApiParam("page") int page,
                                                                         @ApiParam("pageSize") int pageSize,
                                                                         @ApiParam("cpi") String cpi,
                                                                         @ApiParam("getFileClazz") int getFileClazz);

    @FormUrlEncoded
    @Post("courseunit/rename-units")
    LiveData<Resource2<Data>> renameUnits(@FieldMap HashMap<String, Object> queryMap);

    @GetRequest
    LiveData<Resource2<Result>> getResultByUrl(@Url String url);

    /**
     * The parameter is named courseIds, so one string may carry several ids in the caller's
     * format.
     */
    @GetRequest("courseapi/usetimes")
    LiveData<Resource2<CoursePrepareResponse>> getCourseUsage(@ApiParam("courseIds") String courseId);

    @FormUrlEncoded
    @Post("phone/data/mkdir")
    LiveData<Resource2<Boolean>> makeDataDir(@FieldMap Map<String, Object> map);

    @GetRequest
    retrofit2.Call<String> getRawCourse(@Url String url);

    // 重命名数据
    @FormUrlEncoded
    @Post("phone/data/dataReNameNew")
    LiveData<Resource2<Boolean>> renameData(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @Post("courseunit/new-unit")
    LiveData<Resource2<TData<CourseUnit>>> newUnit(@Field("courseid") String courseId, @Field("name") String name);

    @GetRequest
    LiveData<Resource2<List<CourseAuthority>>> getAuthorities(@Url String url);

    /**
     * A synchronous Call; executing it on the main thread would block the UI.
     */
    @GetRequest("widget/apis/discuss/getDiscussStatus")
    retrofit2.Call<ClassTopicStatusResponse> getClassTopicStatus(@ApiParam("classId") String classId, @ApiParam("activeId") String activeId);

    @FormUrlEncoded
    @Post("courseunit/delete-unit")
    LiveData<Resource2<Data>> deleteUnit(@Field("courseid") String courseId, @Field("unitid") String unitId);

    @GetRequest("courseunit/units")
    LiveData<Resource2<TDataList<CourseUnit>>> getUnits(@ApiParam("courseid") String courseId, @ApiParam("view") String view);
}
