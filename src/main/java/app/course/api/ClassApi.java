/*
 * Retrofit interface for class and course requests. Methods with a path resolve it against the
 * base URL of the Retrofit instance that creates the interface; methods taking @Url use the
 * caller's address, and a full address replaces the base. Most return LiveData<Resource2<…>>,
 * which needs a call adapter for that type on the Retrofit instance. addIosUnitForStu and
 * getRawString return a plain Call that the caller must execute or enqueue.
 */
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

import retrofit2.http.Query;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ClassApi {
    // 获取当前课程权限
    @GET("course/phone/get-course-setting")
    LiveData<Resource2<Result<CourseAuthority>>> getCourseSetting(@QueryMap HashMap<String, String> map);

    /**
     * Each map entry is sent as a form field in the request body rather than in the address.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/addIosUnintForStu")
    retrofit2.Call<String> addIosUnitForStu(@FieldMap Map<String, String> standardParam);
    @FormUrlEncoded
    @POST("job/myjobsnodesmap")
    LiveData<Resource2<List<Knowledge>>> getJobNodesMap(@FieldMap Map<String, String> standardParam);


    @GET("phone/moocAnalysis/coursedetails-std-client")
    LiveData<Resource2<Result>>
    getCourseDetails(@Query("courseId") String courseId,
                     @Query("classId") String classId,
                     @Query("cpi") String cpi,
                     @Query("view") String view);
    /**
     * The named values come first and args is appended after them; a key in args that repeats a
     * named parameter is sent twice, not replaced.
     */
    @GET("ppt/activeAPI/taskactivelist")
    LiveData<Resource2<Result>>
    getTaskActiveList(@Query("courseId") String courseId,
                      @Query("classId") String classId,
                      @Query("uid") String uid,
                      @Query("cpi") String cpi,
                      @QueryMap HashMap<String,String> args);
    @GET("ppt/beginsAPI/isupCrouse")
    LiveData<Resource2<Result>>
        checkUpCourse(@Query("tpid") String tpid,
                      @Query("chartId") String chartId);

    @GET
    LiveData<Resource2<Course>>
    getCourse(@Url String url);
    @GET
    LiveData<Resource2<Clazz>> getClazz(@Url String url);

    @GET
    LiveData<Resource2<JobStatusData>> getDataByUrl(@Url String url);

    @GET
    LiveData<Resource2<Result>> getResultByUrl(@Url String url);

    @GET
    LiveData<Resource2<TDataListOld<HomeworkInfo>>> getHomeworkList(@Url String url);

    @GET
    LiveData<Resource2<Result>> getResultByCode(@Url String url);

    @GET
    LiveData<Resource2<Result>> getResultByPath(@Url String url);

    @GET
    LiveData<Resource2<String>> getStringData(@Url String url);

    @GET
    LiveData<Resource2<Result<Integer>>> getIntResult(@Url String url);

    @GET
    LiveData<Resource2<Result>> getResultByRef(@Url String url);

    @GET
    LiveData<Resource2<Result>> getResultByTag(@Url String url);

    @GET
    LiveData<Resource2<Result>> getResultByLink(@Url String url);

    @GET
    LiveData<Resource2<Result>> getResult(@Url String url);

    @GET
    LiveData<Resource2<Result>> getResultAlt(@Url String url);
    /**
     * Returns the body as a String through whatever converter the Retrofit instance has for
     * String.
     */
    @GET
    retrofit2.Call<String> getRawString(@Url String url);

    @GET
    LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(@Url String url);
}
