/*
 * Sends group-leader requests to the MOOC1 API base URL and returns each call's LiveData of
 * Resource2 wrapping a CourseBaseResponse. loadCourseDetail sends setGroupLeader and
 * loadCourseDetailAlt sends removeGroupLeader. Each method gives its VerifiedResponseParser a
 * lambda that calls a private reload helper, and that helper calls the same public method again
 * with the same arguments. The JSON body is mapped into CourseBaseResponse by JsonUtils.
 */
package com.elnoren.mobile.fanya.persistence;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.config.DomainConfig;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import api.service.CourseApi;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.course.VerifiedResponseParser;

import network.HttpClientBuilder;

import java.io.IOException;

public class CourseBaseRepository {

    /**
     * Repeats the setGroupLeader request with the arguments captured by the parser's lambda, and
     * drops the returned LiveData.
     */
    private void reloadCourse(LifecycleOwner owner, String groupId, String courseId,
                              String classId, String personId) {
        loadCourseDetail(owner, groupId, courseId, classId, personId);
    }

    /**
     * Same as reloadCourse, but repeats the removeGroupLeader request.
     */
    private void reloadCourseAlt(LifecycleOwner owner, String groupId, String courseId,
                              String classId, String personId) {
        loadCourseDetailAlt(owner, groupId, courseId, classId, personId);
    }

    public LiveData<Resource2<CourseBaseResponse>> loadCourseDetail(
            LifecycleOwner owner,
            String groupId,
            String courseId,
            String classId,
            String personId
    ) {
        // Every call builds a new HttpClientBuilder and CourseApi. The parser captures owner and
        // all four ids, so its lambda repeats exactly this request.
        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(owner, () ->
                        CourseBaseRepository.this.reloadCourse(owner, groupId, courseId, classId, personId)) {

                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return JsonUtils.fromJson(json, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        // Arguments are passed as groupId, personId, classId, courseId, which is not the parameter
        // order of this method.
        return courseApi.setGroupLeader(groupId, personId, classId, courseId);
    }

    public LiveData<Resource2<CourseBaseResponse>> loadCourseDetailAlt(
            LifecycleOwner owner,
            String groupId,
            String courseId,
            String classId,
            String personId
    ) {
        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(owner, () ->
                        CourseBaseRepository.this.reloadCourseAlt(owner, groupId, courseId, classId, personId)) {

                    @Override
                    public CourseBaseResponse convert(String json) throws IOException {
                        return JsonUtils.fromJson(json, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);
        return courseApi.removeGroupLeader(groupId, personId, classId, courseId);
    }
}
