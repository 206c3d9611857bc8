package app.course.api;

import androidx.lifecycle.LiveData;

import app.api2.JobStatusData;
import app.net2.Resource2;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;

import httpapi.ApiParam;
import httpapi.FieldMap;
import httpapi.FormUrlEncoded;
import httpapi.GetRequest;
import httpapi.Post;
import httpapi.QueryMap;
import httpapi.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most methods take a full URL, so the base URL matters only for those with a fixed path.
 */
public interface ClassApi {
    // 获取当前课程权限
    @GetRequest("course/phone/get-course-setting")
    LiveData<Resource2<Result<CourseAuthority>>> getCourseSetting(@QueryMap HashMap<String, String> map);

    /**
     * Returns the raw body as a String through a Call that the caller executes.
     */
    @FormUrlEncoded
    @Post("ppt/taskAPI/addIosUnintForStu")
    retrofit2.Call<String> addIosUnitForStu(@FieldMap Map<String, String> standardParam);
    @FormUrlEncoded
    @Post("job/myjobsnodesmap")
    LiveData<Resource2<List<Knowledge>>> getJobNodesMap(@FieldMap Map<String, String> standardParam);


    @GetRequest("phone/moocAnalysis/coursedetails-std-client")
    LiveData<Resource2<Result>>
    getCourseDetails(@ApiParam("courseId") String courseId,
                     @ApiParam("classId") String classId,
                     @ApiParam("cpi") String cpi,
                     @ApiParam("view") String view);
    /**
     * The fixed parameters come first; entries in args are added to the query as well.
     */
    @GetRequest("ppt/activeAPI/taskactivelist")
    LiveData<Resource2<Result>>
    getTaskActiveList(@ApiParam("courseId") String courseId,
                      @ApiParam("classId") String classId,
                      @ApiParam("uid") String uid,
                      @ApiParam("cpi") String cpi,
                      @QueryMap HashMap<String,String> args);
    @GetRequest("ppt/beginsAPI/isupCrouse")
    LiveData<Resource2<Result>>
        checkUpCourse(@ApiParam("tpid") String tpid,
                      @ApiParam("chartId") String chartId);

    /**
     * Each of these URL-based calls relies on the caller to give a complete address; they differ
     * only in how the response is parsed.
     */
    @GetRequest
    LiveData<Resource2<Course>>
    getCourse(@Url String url);
    @GetRequest
    LiveData<Resource2<Clazz>> getClazz(@Url String url);

    @GetRequest
    LiveData<Resource2<JobStatusData>> getDataByUrl(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> getResultByUrl(@Url String url);

    @GetRequest
    LiveData<Resource2<TDataListOld<HomeworkInfo>>> getHomeworkList(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> getResultByCode(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> getResultByPath(@Url String url);

    @GetRequest
    LiveData<Resource2<String>> getStringData(@Url String url);

    @GetRequest
    LiveData<Resource2<Result<Integer>>> getIntResult(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> getResultByRef(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> getResultByTag(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> getResultByLink(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> getResult(@Url String url);

    @GetRequest
    LiveData<Resource2<Result>> getResultAlt(@Url String url);
    @GetRequest
    retrofit2.Call<String> getRawString(@Url String url);

    @GetRequest
    LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(@Url String url);
}
