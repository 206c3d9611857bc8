/*
 * Lists, reorders and deletes a course's resource data, returning LiveData of Resource2 per
 * request. Each method builds its URL through ApiUrls and wraps conversion in a
 * VerifiedResponseParser. That parser receives the application, the caller's LifecycleOwner and
 * its VerificationCallback, and each method supplies only the JSON-to-object step in convert.
 * Listing and sorting go to MOOC2_ANS_URL with their parameters inside the URL, while deletion
 * goes to MOOC1_API_URL and passes a parameter map.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.config.DomainConfig;
import app.json.JsonUtils;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import api.service.CourseApi;
import com.google.gson.reflect.TypeToken;
import app.api2.ApiUrls;
import app.util4.CommonUtils2;

public class CourseResourceRepository {

    private static CourseResourceRepository instance;

    public static CourseResourceRepository getInstance() {
        if (instance == null) {
            synchronized (CourseResourceRepository.class) {
                if (instance == null) {
                    instance = new CourseResourceRepository();
                }
            }
        }
        return instance;
    }


    /**
     * pageIndex, personId, unitId and isBusiness are folded into the list URL, and the third
     * argument is always an empty string here.
     */
    public LiveData<Resource2<CourseResourceDataListResponse>> getCourseResources(LifecycleOwner owner, String courseId, String rootId, String personId, String unitId, int pageIndex, boolean isBusiness, VerificationCallback callback) {
        String url = ApiUrls.teacherDataListUrl(courseId, rootId, "", pageIndex, personId, unitId, isBusiness);
        return new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<CourseResourceDataListResponse>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
            @Override
            public CourseResourceDataListResponse convert(String json) throws IOException {
                // An anonymous TypeToken subclass carries the target type to
                // JsonUtils.fromJsonType.
                return JsonUtils.fromJsonType(json, new TypeToken<CourseResourceDataListResponse>() {
                }.getType());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC2_ANS_URL)
                .create(CourseApi.class).fetchResourceList(url);
    }

    public LiveData<Resource2<CourseBaseResponse>> sortCourseData(LifecycleOwner owner, String courseId, String sortDataIds, String unitId, VerificationCallback callback) {
        // sortDataIds goes into the URL as a single string; this method does not split or check
        // it.
        String url = ApiUrls.dataSortUrl(courseId, sortDataIds, unitId);
        return new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
            @Override
            public CourseBaseResponse convert(String json) throws IOException {
                return GsonHolder.gson().fromJson(json, CourseBaseResponse.class);
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC2_ANS_URL)
                .create(CourseApi.class).fetchCourseBaseStatus(url);
    }

    public LiveData<Resource2<CourseBaseResponse>> deleteCourseData(LifecycleOwner owner, String courseId, String batchDeleteDataIds, String unitId, VerificationCallback callback) {
        String url = ApiUrls.deleteDataBaseUrl();
        // courseId and dataId are always put, even when null, since HashMap accepts null values.
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("dataId", batchDeleteDataIds);
        // unitId is added only when CommonUtils2 reports it non-blank, so otherwise the map has no
        // unitId key at all.
        if (!CommonUtils2.isBlank(unitId)) {
            params.put("unitId", unitId);
        }
        return new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
            @Override
            public CourseBaseResponse convert(String json) throws IOException {
                return JsonUtils.fromJsonType(json, new TypeToken<CourseBaseResponse>() {
                }.getType());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class).postCourseUrlData(url, params);
    }
}
