package app.course;

import androidx.lifecycle.LiveData;

import app.api2.JobStatusData;
import app.net2.Resource2;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.FieldMap;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 课程相关API
 */
public interface CourseApi {
    /**
     * Takes a complete request URL built by the caller, for example one from CourseUrlBuilder.
     */
    @GET
    Call<JobStatusData> fetchVersionInfo(@Url String url);

    @GET
    Call<String> fetchStringResult(@Url String url);

    @GET
    LiveData<Resource2<Boolean>> isCourseOpen(@Url String url);

    /**
     * The path is fixed here and the map entries are sent as query parameters.
     */
    @GET("course/phone/get-course-setting")
    LiveData<Resource2<Result<CourseAuthority>>> getCourseSetting(@QueryMap HashMap<String, String> params);

    @GET
    LiveData<Resource2<Course2>> getCourse(@Url String url);

    @GET
    LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(@Url String url);

    @GET
    LiveData<Resource2<Knowledge2>> getKnowledge(@Url String url);

    @GET
    LiveData<Resource2<SimpleData>> getSimpleData(@Url String url);

    @GET
    LiveData<Resource2<List<CourseAuthority>>> getCourseAuthorities(@Url String url);

    @GET
    LiveData<Resource2<String>> getStringResult(@Url String url);

    @GET
    LiveData<Resource2<Boolean>> isClazzValid(@Url String url);

    /**
     * Form-encoded POST where each map entry becomes one body field.
     */
    @POST("job/myjobsnodesmap")
    @FormUrlEncoded
    LiveData<Resource2<List<Knowledge2>>> getJobNodesMap(@FieldMap Map<String, String> params);

    @GET
    LiveData<Resource2<Boolean>> isKnowledgeFinished(@Url String url);


}
