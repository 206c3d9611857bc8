package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.gartetor.loader.Result;

import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import app.content.GsonHolder;
import api.service.CourseApi;
import com.elnoren.mobile.ApiUrls;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Singleton for teacher course-management toggles. Each setter re-issues itself when verification
 * asks for a retry.
 */
public class CourseManageRepository {

    public static CourseManageRepository instance;

    public CourseManageRepository() {
    }

    /**
     * Lazy singleton, created on first use under the class lock.
     */
    public static CourseManageRepository getInstance() {
        if (instance == null) {
            synchronized (CourseManageRepository.class) {
                if (instance == null) {
                    instance = new CourseManageRepository();
                }
            }
        }
        return instance;
    }

    public final AttachmentUtil api = new AttachmentUtil();

    public LiveData<Resource2<Result>> setCheckState(LifecycleOwner owner, Course course, boolean checked) {
        // The flag is inverted: checked sends 0 and unchecked sends 1.
        String url = ApiUrls.updateHidCoverUrl(course.id, checked ? 0 : 1);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(owner, () -> retryCheckState(owner, course, checked)) {

                            @Override
                            public Result convert(String raw) throws IOException {
                                Result result = new Result();
                                result.setRawData(raw);
                                // parseStatusBool fills in the Result that already holds the raw
                                // text; the same object is returned.
                                api.parseStatusBool(result);
                                return result;
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    public LiveData<Resource2<Result>> setActivityTranMode(LifecycleOwner owner, Course course, int tranMode) {
        String url = ApiUrls.updateCourseOfferedUrl(course.id, tranMode);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(owner, () -> retryTranMode(owner, course, tranMode)) {

                            @Override
                            public Result convert(String raw) throws IOException {
                                Result result = new Result();
                                result.setRawData(raw);
                                api.parseActivityMode(result);
                                return result;
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    public LiveData<Resource2<Result>> setCheckFlag(LifecycleOwner owner, Course course, boolean checked) {
        // Here checked sends 1, the opposite of setCheckState.
        String url = ApiUrls.synActiveUrl(course.id, checked ? 1 : 0);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(owner, () -> retryCheckFlag(owner, course, checked)) {

                            @Override
                            public Result convert(String raw) throws IOException {
                                Result result = new Result();
                                result.setRawData(raw);
                                api.parseSimpleData(result);
                                return result;
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    public LiveData<Resource2<Result>> setCourseState(LifecycleOwner owner, Course course) {
        // Uses leftSlipUrl with empty and zero arguments apart from the course id.
        String ssoMobile = ApiUrls.leftSlipUrl(course.id, "", 0L, 0, "");
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(owner, () -> retryCourseState(owner, course)) {

                            @Override
                            public Result convert(String raw) throws IOException {
                                Result result = new Result();
                                result.setRawData(raw);
                                api.parseSimpleData(result);
                                return result;
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(ssoMobile);
    }

    public LiveData<Resource2<Result>> clearCourseStatus(LifecycleOwner owner, Course course) {
        String url = ApiUrls.courseOfferedUrl(course.id);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(owner, () -> retryCourseStatus(owner, course)) {

                            @Override
                            public Result convert(String raw) throws IOException {
                                Result result = new Result();
                                result.setRawData(raw);
                                api.parseActivityMode(result);
                                return result;
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    public LiveData<Resource2<Result>> resetCheckState(LifecycleOwner owner, Course course) {
        // -1 is the third value of the same synActiveUrl flag that setCheckFlag sets to 0 or 1.
        String url = ApiUrls.synActiveUrl(course.id, -1);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(owner, () -> retryCourseClear(owner, course)) {

                            @Override
                            public Result convert(String raw) throws IOException {
                                Result result = new Result();
                                result.setRawData(raw);
                                api.parseResultCode(result);
                                return result;
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResultStatus(url);
    }

    /**
     * The retry helpers exist so the verification lambdas can call back into the public setters
     * with the captured arguments.
     */
    private void retryCheckState(LifecycleOwner owner, Course course, boolean checked) {
        setCheckState(owner, course, checked);
    }

    private void retryTranMode(LifecycleOwner owner, Course course, int tranMode) {
        setActivityTranMode(owner, course, tranMode);
    }

    private void retryCheckFlag(LifecycleOwner owner, Course course, boolean checked) {
        setCheckFlag(owner, course, checked);
    }

    private void retryCourseState(LifecycleOwner owner, Course course) {
        setCourseState(owner, course);
    }

    private void retryCourseStatus(LifecycleOwner owner, Course course) {
        clearCourseStatus(owner, course);
    }

    private void retryCourseClear(LifecycleOwner owner, Course course) {
        resetCheckState(owner, course);
    }


    /**
     * No verification step; the body is mapped straight to TeacherCourseManageResponse by Gson.
     */
    public LiveData<Resource2<TeacherCourseManageResponse>> loadManageInfo(Course course) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<TeacherCourseManageResponse>() {
                    @Override
                    public TeacherCourseManageResponse convert(ResponseBody value) throws IOException {
                        return GsonHolder.gson().fromJson(value.string(), TeacherCourseManageResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getTeacherCourseManage(course.id);
    }

}
