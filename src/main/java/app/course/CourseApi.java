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

import http.FormEncoded;
import http.FormFields;
import http.GetRequest;
import http.PostRequest;
import http.QueryParams;
import http.RequestUrl;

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
    @GetRequest
    Call<JobStatusData> fetchVersionInfo(@RequestUrl String url);

    @GetRequest
    Call<String> fetchStringResult(@RequestUrl String url);

    @GetRequest
    LiveData<Resource2<Boolean>> isCourseOpen(@RequestUrl String url);

    /**
     * The path is fixed here and the map entries are sent as query parameters.
     */
    @GetRequest("course/phone/get-course-setting")
    LiveData<Resource2<Result<CourseAuthority>>> getCourseSetting(@QueryParams HashMap<String, String> params);

    @GetRequest
    LiveData<Resource2<Course2>> getCourse(@RequestUrl String url);

    @GetRequest
    LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(@RequestUrl String url);

    @GetRequest
    LiveData<Resource2<Knowledge2>> getKnowledge(@RequestUrl String url);

    @GetRequest
    LiveData<Resource2<SimpleData>> getSimpleData(@RequestUrl String url);

    @GetRequest
    LiveData<Resource2<List<CourseAuthority>>> getCourseAuthorities(@RequestUrl String url);

    @GetRequest
    LiveData<Resource2<String>> getStringResult(@RequestUrl String url);

    @GetRequest
    LiveData<Resource2<Boolean>> isClazzValid(@RequestUrl String url);

    /**
     * Form-encoded POST where each map entry becomes one body field.
     */
    @PostRequest("job/myjobsnodesmap")
    @FormEncoded
    LiveData<Resource2<List<Knowledge2>>> getJobNodesMap(@FormFields Map<String, String> params);

    @GetRequest
    LiveData<Resource2<Boolean>> isKnowledgeFinished(@RequestUrl String url);


}
