/*
 * Wraps course-related HTTP calls as LiveData of Resource2 streams, except the access report,
 * which is enqueued and only logged. Most methods build a service from HttpClientBuilder or
 * RetrofitProvider with the default client and a base URL. Several plug in a
 * VerifiedResponseParser subclass, built from the application, the caller's LifecycleOwner and its
 * VerificationCallback. Its convert turns the raw body into a typed object, using either the
 * shared api parser or JsonUtils with a Gson TypeToken. The cookie checks fetch raw strings from
 * URLs built by ApiUrls, and the authority lookup is handed to CourseRepository2.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.CourseInfo;

import app.config.DomainConfig;
import app.course.api.CourseApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import android.content.Context;
import androidx.lifecycle.LifecycleOwner;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.TDataList;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import app.course.api.CourseListUrls;
import app.json.JsonUtils;
import network.HttpClientBuilder;
import com.google.gson.reflect.TypeToken;
import app.api2.ApiUrls;
import com.elnoren.android.log.LogFacade;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import java.io.IOException;

/**
 * Lazily created process-wide singleton; each call to loadCourseInfo builds a fresh Retrofit
 * service against the course API base URL.
 * Singleton repository for course detail, cookie, unit and access-report requests.
 */
public class CourseInfoRepository {

    /**
     * Set only by getInstance and shared process-wide through this static field.
     */
    public static CourseInfoRepository instance;

    public CourseResponseParser dataSource = new CourseResponseParser();

    /**
     * Parser shared by the convert callbacks below. The group request uses its parseResult, and
     * both course-detail loaders use its parseCourse, so changing those methods changes all three
     * responses.
     */
    public CourseResponseParser2 api = new CourseResponseParser2();

    /**
     * Same lazy singleton pattern as ChatRepository: the check inside the class lock lets only the
     * first caller construct the instance.
     */
    public static CourseInfoRepository getInstance() {
        if (instance == null) {
            synchronized (CourseInfoRepository.class) {
                if (instance == null) {
                    instance = new CourseInfoRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the service LiveData directly with no converter set, so the conversion configured by
     * RetrofitProvider.createRetrofit produces the TData. The three-argument overload below has
     * the same name but calls a different endpoint and yields a Result.
     */
    public LiveData<Resource2<TData<CourseInfo>>> loadCourseInfo(String courseId, String clazzId) {

        final LiveData<Resource2<TData<CourseInfo>>> liveData = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getSquareCourseInfo(courseId, clazzId);
        return liveData;
    }

    /**
     * 验证公网cookie
     */
    public LiveData<Resource2<String>> loadPassportCookie() {
        // The complete cookie URL comes from ApiUrls and is passed to fetchUrlString, while
        // createRetrofit gets a fixed passport host as its base.
        String url = ApiUrls.cookieUrl();

        Result res = new Result();
        res.setStatus(0);
        res.setMessage("验证公网cookie出错");
        return RetrofitProvider.createRetrofit("https://passport.example/")
                .create(api.service.CourseApi.class)
                .fetchUrlString(url);
    }

    /**
     * 验证镜像服务器Cookie
     */
    public LiveData<Resource2<String>> loadCourseCookie(Course course) {
        // course must be non-null: its fid selects the cookie URL, whereas loadPassportCookie
        // takes no argument.
        String url = ApiUrls.cookiesUrl(course.fid);
        Result res = new Result();
        res.setStatus(0);
        res.setMessage("验证镜像cookie出错");
        return RetrofitProvider.createRetrofit("https://passport.example/")
                .create(api.service.CourseApi.class)
                .fetchUrlString(url);
    }

    public LiveData<Resource2<Result>> loadCourseInfo(String courseId, LifecycleOwner owner, VerificationCallback callback) {
        // The URL depends only on courseId, and each response body passes through the converter
        // below before the LiveData emits it.
        String url = ApiUrls.createGroupUrl(courseId);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(
                                AppLifecycleManager.getInstance().getApplication(), owner, callback
                        ) {

                            @Override
                            public Result convert(String raw) throws IOException {
                                // The raw body goes to the shared parser's parseResult, so the
                                // emitted value is the Result built there.
                                return api.parseResult(raw);
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .fetchResultStatus(url);
    }

    /**
     * Sends the delete-class request (deleteClass, "1" a fixed third argument) and parses the
     * answer with Gson into CourseBaseResponse.
     */
    public LiveData<Resource2<CourseBaseResponse>> loadCourseBase(String courseId, String clazzId, LifecycleOwner owner, VerificationCallback callback) {
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<CourseBaseResponse>(
                                AppLifecycleManager.getInstance().getApplication(), owner, callback
                        ) {

                            @Override
                            public CourseBaseResponse convert(String raw) throws IOException {
                                // The anonymous TypeToken subclass supplies CourseBaseResponse as
                                // a Type for JsonUtils.fromJsonType, and its return value is cast
                                // back to that class.
                                return (CourseBaseResponse) JsonUtils.fromJsonType(raw, new TypeToken<CourseBaseResponse>() {
                                }.getType());
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .deleteClass(courseId, clazzId, "1");
    }

    /**
     * context, courseId and puid feed CourseListUrls to build the detail URL, and api.parseCourse
     * turns the body into Data of Course.
     */
    public LiveData<Resource2<Data<Course>>> loadCourseData(
            Context context,
            String puid,
            String courseId,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        String url = CourseListUrls.getCourseDetailUrl(context, courseId, puid);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Data<Course>>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                            @Override
                            public Data<Course> convert(String raw) throws IOException {
                                return api.parseCourse(raw);
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getCourseByUrl(url);

    }

    /**
     * No converter is set here, so the builder's default conversion produces the TData. clazz
     * must not be null.
     */
    public LiveData<Resource2<TData<CourseQrCode>>> loadQrCode(Clazz clazz, String courseId) {
        return new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .getInvitationCode(courseId, clazz.id, "");
    }

    /**
     * Delegates to CourseRepository2; context is not used.
     */
    public LiveData<CourseAuthority> loadAuthority(Context context, String courseId, LifecycleOwner owner, VerificationCallback callback) {
        return CourseRepository2.getInstance().getCourseAuthority(courseId, owner, callback);
    }

    /**
     * The only loader here aimed at the MOOC2 base URL instead of MOOC1, and "json" is passed as
     * the second getUnits argument.
     */
    public LiveData<Resource2<TDataList<CourseUnit>>> loadCourseUnits(String courseId, LifecycleOwner owner, VerificationCallback callback) {
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<TDataList<CourseUnit>>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                            @Override
                            public TDataList<CourseUnit> convert(String raw) throws IOException {
                                // The TypeToken keeps CourseUnit as the element type, so Gson
                                // builds CourseUnit items. The result is cast to the raw TDataList
                                // to match the declared return type.
                                return (TDataList) JsonUtils.fromJsonType(raw, new TypeToken<TDataList<CourseUnit>>() {
                                }.getType());
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC2_ANS_URL)
                .create(CourseApi.class)
                .getUnits(courseId, "json");
    }

    /**
     * Reports a course visit without returning anything. The call is enqueued, and both callbacks
     * only write debug logs, so neither success nor failure reaches the caller.
     */
    public void reportCourseAccess(String courseId, int isMirror, String fid, String clazzIds) {
        String realFid = fid;
        if (StringUtils3.isBlank(realFid)) {
            // 传入的FID为空时，使用当前账户的单位id
            realFid = AccountManager.getInstance().getAccount().getFid();
        }
        // openMirror is true when DomainSwitcher finds a mirror for the resolved fid. It is sent
        // as text by string concatenation: for example, a null lookup sends "false".
        boolean openMirror = DomainSwitcher.findMirror(realFid) != null;
        RetrofitProvider.createRetrofit("https://mobile.example/")
                .create(api.service.CourseApi.class)
                .addIosUnit(realFid, courseId, AccountManager.getInstance().getAccount().getPuid(), openMirror + "", isMirror, clazzIds)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // Only the throwable's message is logged, under an empty tag.
                        LogFacade.createWriter().d("", t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // The response body is not read; a completed response logs an empty
                        // message.
                        LogFacade.createWriter().d("", "");
                    }
                });
    }

    /**
     * Matches loadCourseData except that the URL comes from getCourseClazzUrl and the builder from
     * RetrofitProvider.createRetrofitBuilder.
     */
    public LiveData<Resource2<Data<Course>>> loadCourseByPuid(
            Context context,
            String puid,
            String courseId,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        String url = CourseListUrls.getCourseClazzUrl(context, courseId, puid);
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Data<Course>>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                            @Override
                            public Data<Course> convert(String raw) throws IOException {
                                return api.parseCourse(raw);
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getCourseByUrl(url);

    }
}
