/*
 * Central course-data repository, used as a lazily created singleton, that builds a fresh Retrofit
 * client for each request and hands results back as LiveData. Course loading runs loadCourse, then
 * an optional mirror-cookie check in verifyImageCookie, then requestCourseDetails, then
 * parseCourseDetails, and ends in postCourseResult. Any status-0 result is replaced by the course
 * copy cached in shared preferences under puid + CLASS_LIST_KEY and the course id. Cookie checks
 * share the static FeatureFlags.cookieVerified flag and a stored "last_update_cookie" timestamp,
 * which expires after 30 minutes. Verification callbacks re-run the same request once verification
 * finishes.
 */
package com.elnoren.mobile.fanya.persistence;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import api.service.CourseApi;
import api.service.CourseUrlsKt;

import com.elnoren.mobile.ApiUrls;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.config.DomainConfig;
import app.config.FeatureFlags;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.mirror.PanConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.resource.db.CourseResourceDao;
import app.util4.SpUtils;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.android.common.utils.StringUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.app.AppLifecycleManager;
import app.mirror.MirrorUtil;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.course.persistence.CourseParser;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import network.HttpClientBuilder;
import network.ResponseConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Most methods return LiveData at once and fill it later from Retrofit callbacks, so callers must
 * observe the result rather than read it synchronously.
 */
public class CourseRepository2 {
    /**
     * Suffix of the preference name for cached courses; prefixing it with the account puid keeps
     * each account's cache separate, and the course id is the entry key.
     */
    public static final String CLASS_LIST_KEY = "course_class_list";
    public static CourseRepository2 instance;
    /**
     * Looks up the teacher person id for an account uid and course id; the detail, class-name and
     * QR-code requests put that id into their URLs or parameters.
     */
    public CourseResourceDao signer = CourseResourceDao.getInstance(AppLifecycleManager.getInstance().getApplication());
    /**
     * Parses the course-list and class-id response bodies for the converters below.
     */
    public final CourseParser courseStore = new CourseParser();

    /**
     * Double-checked creation: the unsynchronized check skips the lock once an instance exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static CourseRepository2 getInstance() {
        if (instance == null) {
            synchronized (CourseRepository2.class) {
                if (instance == null) {
                    instance = new CourseRepository2();
                }
            }
        }
        return instance;
    }

    /**
     * Every course-loading path ends here. Status 0 means failure and triggers a fallback to the
     * cached course for this account and course id; any other status is posted as is, including a
     * status-1 result whose data is null.
     */
    public final void postCourseResult(Course course, MediatorLiveData<Result<Course>> mData, Result result) {
        if (result.getStatus() == 0) {
            //班级信息读取
            loadCachedClazzList(course, mData);
        } else {
            mData.postValue(result);
        }
    }

    /**
     * Converts the response body with CourseParser.parseCourseData before it reaches the LiveData,
     * so observers get a parsed Result list rather than raw text.
     */
    public LiveData<Resource2<Result<List<CourseData>>>> getCourseList(String chatId) {
        Retrofit retrofit = RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<Result<List<CourseData>>>() {
            @Override
            public Result<List<CourseData>> convert(ResponseBody body) throws IOException {
                return courseStore.parseCourseData(body.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.V1_URL);
        CourseApi api = retrofit.create(CourseApi.class);

        return api.getSyncClassByChat(chatId);
    }

    /**
     * Same parsing as getCourseList, but it sends the enc value to the getSyncClass endpoint on a
     * different host.
     */
    public LiveData<Resource2<Result<List<CourseData>>>> getCourseListEncrypted(String chatId, String enc) {
        Retrofit retrofit = RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<Result<List<CourseData>>>() {
            @Override
            public Result<List<CourseData>> convert(ResponseBody body) throws IOException {
                return courseStore.parseCourseData(body.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://cv-p.app.example/");
        CourseApi api = retrofit.create(CourseApi.class);
        return api.getSyncClass(chatId, enc);
    }

    /**
     * Adds MirrorTokenInterceptor at the network level and decodes the body with Gson. A transport
     * failure and a non-2xx response both post null, so observers cannot tell the two apart.
     */
    public LiveData<CloudMediaResponse> getCloudMedia(String objectid) {
        MediatorLiveData<CloudMediaResponse> liveData = new MediatorLiveData<>();
        RetrofitProvider
                .createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        String value = body.string();
                        return GsonHolder.gson().fromJson(value, CloudMediaResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .getMediaInfoCall(AccountManager.getInstance().getAccount().getPuid(), "", objectid)
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable t) {
                        liveData.postValue(null);
                    }

                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        } else {
                            liveData.postValue(null);
                        }
                    }
                });
        return liveData;
    }

    /**
     * Fire-and-forget report of class ids: the outcome is only logged and nothing is returned to
     * the caller.
     */
    public void reportClazzIds(String courseId, int isMirror, String fid, String clazzIds) {
        // An empty fid falls back to the signed-in account's fid before the mirror lookup, so the
        // lookup and the request use the same fid.
        if (StringUtils3.isEmpty(fid)) {
            fid = AccountManager.getInstance().getAccount().getFid();
        }

        // Sent as the string "true" or "false" depending on whether a mirror is registered for
        // this fid.
        boolean hasMirror = MirrorUtil.findMirror(fid) != null;
        RetrofitProvider.createRetrofit("https://mobilelearn.app.example/")
                .create(CourseApi.class)
                .addIosUnit(fid, courseId, AccountManager.getInstance().getAccount().getPuid(), "" + hasMirror, isMirror, clazzIds)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        com.elnoren.android.log.LogFacade.createWriter().d("", t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        com.elnoren.android.log.LogFacade.createWriter().d("", "");
                    }
                });
    }

    /**
     * Stores the raw body, and the "data" integer only when "result" equals 1. Example:
     * {"result":1,"data":3} gives data 3, while {"result":0} leaves data unset. The Result status
     * is never set here, and blank or malformed bodies return with only the raw data.
     */
    public final Result parseResultData(String body) {
        Result result = new Result();
        result.setRawData(body);
        if (StringUtils3.isBlank(body)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(body);
            int status = json.optInt("result");
            if (status == 1) {
                result.setData(json.optInt("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills the passed Course in place from the first element of "data", caches it, and hands the
     * outcome to postCourseResult. The result starts as an error (status 0), so a blank body or a
     * parse exception falls through to the cached-course fallback.
     */
    public final void parseCourseDetails(LifecycleOwner owner, Course course, String body, MediatorLiveData<Result<Course>> mData) {
        Result result = new Result();
        result.setRawData(body);
        result.setStatus(0);
        result.setMessage("获取课程信息出错");
        if (StringUtils3.isBlank(body)) {
            result.setRawData(body);
            result.setStatus(0);
            result.setMessage("获取课程信息出错");
        } else {
            try {
                JSONObject rootObj = new JSONObject(body);
                JSONArray data = rootObj.optJSONArray("data");

                // An empty or missing "data" array skips this block and produces status 1 with
                // null data, which postCourseResult posts directly with no cache fallback.
                if (data != null && data.length() > 0) {
                    // Only JSONException is caught here, so a failure part-way still continues to
                    // the cache write and status 1 with whatever fields were already set. Other
                    // exceptions reach the outer catch and yield status 0.
                    try {
                        if (data.length() > 0) {
                            JSONObject course_ = (JSONObject) data.get(0);
                            course.id = course_.optString("id");
                            course.role = course_.optInt("role");
                            course.bbsid = course_.optString("bbsid");
                            course.name = course_.optString("name");
                            course.description = course_.optString("description");
                            course.imageurl = course_.optString("imageurl");
                            course.infocontent = course_.optString("infocontent");
                            course.teacherfactor = course_.optString("teacherfactor");
                            course.mappingcourseid = course_.optInt("mappingcourseid");
                            course.coursestate = course_.optInt("coursestate", 0);
                            course.objectid = course_.optString("objectid");
                            String personId = course_.optString("personid");
                            // The server person id is adopted only when it is non-empty, not "0",
                            // different from the current value, and the course is not a mirror.
                            // Example: current "123", server "456", isMirror 0 gives "456"; server
                            // "0" keeps "123".
                            boolean stuRole = ListUtils.isEqual("0", personId) || ListUtils.isEqual(course.personid, personId);
                            if (!StringUtils.isEmpty(personId) && !stuRole && course.isMirror != 1) {
                                course.personid = personId;
                            }
                            course.charge = course_.optInt("charge");
                            /* 获取课程设置信息 */
                            course.coursesetting = JsonUtils.fromJson(course_.optString("coursesetting"), CourseSetting.class);
                            /*获取班级信息*/
                            JSONObject clazz = course_.optJSONObject("clazz");
                            // With no "clazz" object the course keeps its previous clazzList. When
                            // the object is present, the list is always replaced, and an
                            // unparsable or empty "data" becomes an empty list.
                            if (clazz != null) {
                                List<Clazz> clazzList = GsonHolder.gson().fromJson(clazz.optString("data"), new com.google.gson.reflect.TypeToken<List<Clazz>>() {
                                }.getType());
                                if (clazzList == null) {
                                    clazzList = new ArrayList<>();
                                }
                                course.clazzList = new ArrayList<>();
                                course.clazzList.addAll(clazzList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Application context = AppLifecycleManager.getInstance().getApplication();
                    String puid = AccountManager.getInstance().getAccount().getPuid();
                    // The entry is removed and then rewritten with the whole course serialized to
                    // JSON, under the same name and key pair that loadCachedClazzList reads back.
                    SpUtils.remove(context, puid + CLASS_LIST_KEY, course.id);
                    SpUtils.putStringInSp(context, puid + CLASS_LIST_KEY, course.id, GsonHolder.gson().toJson(course));
                    result.setRawData(body);
                    result.setData(course);
                    result.setStatus(1);


                } else {
                    result.setRawData(body);
                    result.setData(null);
                    result.setStatus(1);
                    result.setMessage("获取课程信息出错");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setRawData(body);
                result.setStatus(0);
                result.setMessage("获取课程信息出错");
            }
        }
        postCourseResult(course, mData, result);
    }

    /**
     * Falls back to createDefaultAuthority in four cases: an empty body, a false or missing
     * "status", a body that JsonUtils cannot map, and malformed JSON. So callers never get null
     * from this method.
     */
    public final CourseAuthority parseAuthorityJson(String body) {
        if (StringUtils3.isEmpty(body)) {
            return createDefaultAuthority();
        }
        try {
            JSONObject rootObj = new JSONObject(body);
            if (rootObj.optBoolean("status")) {
                CourseAuthority authority = JsonUtils.fromJson(body, CourseAuthority.class);
                if (authority == null) {
                    authority = createDefaultAuthority();
                }
                return authority;
            } else {
                return createDefaultAuthority();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createDefaultAuthority();
    }

    /**
     * Updates only the class list of the course. It starts from an error result so that every
     * early return or exception goes through postCourseResult to the cache fallback.
     */
    public final void parseClazzList(Course course, String body, MediatorLiveData<Result<Course>> mData) {

        Result result = new Result();
        result.setStatus(0);
        result.setMessage("获取班级信息出错了");
        result.setRawData(body);

        try {
            JSONObject rootObj = new JSONObject(body);
            JSONArray data = rootObj.optJSONArray("data");
            if (data == null || data.length() <= 0) {
                postCourseResult(course, mData, result);
                return;
            }
            // The cast throws if the first element is not a JSON object; the outer catch turns
            // that into the error result.
            JSONObject course_ = (JSONObject) data.get(0);
            if (course_ == null) {
                postCourseResult(course, mData, result);
                return;
            }
            /*获取班级信息*/
            JSONObject clazz = course_.optJSONObject("clazz");

            List<Clazz> clazzList = GsonHolder.gson().fromJson(clazz.optString("data"), new com.google.gson.reflect.TypeToken<List<Clazz>>() {
            }.getType());
            // Gson returns null for empty input, so a missing "data" string leaves the result as
            // an error. Otherwise the list is replaced, marked status 1 and written to the
            // per-account cache.
            if (clazzList != null) {
                course.clazzList = new ArrayList<>();
                result.setData(course);
                result.setStatus(1);
                result.setRawData(body);
                course.clazzList.addAll(clazzList);
                //班级信息存储
                Application context = AppLifecycleManager.getInstance().getApplication();
                String puid = AccountManager.getInstance().getAccount().getPuid();
                SpUtils.remove(context, puid + CLASS_LIST_KEY, course.id);
                SpUtils.putStringInSp(context, puid + CLASS_LIST_KEY, course.id, GsonHolder.gson().toJson(course));
            }
            postCourseResult(course, mData, result);
        } catch (Exception e) {
            e.printStackTrace();
            postCourseResult(course, mData, result);
        }
    }

    /**
     * Only the raw body is set here; DataParser fills in the status from it, using the application
     * context.
     */
    public final Result parseResultStatus(String body) {
        Result result = new Result();
        result.setRawData(body);
        Application application = AppLifecycleManager.getInstance().getApplication();
        DataParser.parseResultStatus(application, result);
        return result;
    }

    /**
     * Looks up the cached course JSON by account puid + CLASS_LIST_KEY and course id. A hit posts
     * status 1 with a newly deserialized Course, not the object passed in. A blank entry or a
     * deserialization error posts the status-0 error result.
     */
    public final void loadCachedClazzList(Course course, MediatorLiveData<Result<Course>> mData) {
        Result<Course> result = new Result();
        result.setStatus(0);
        result.setMessage("获取班级信息出错了");

        try {
            Application context = AppLifecycleManager.getInstance().getApplication();
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String localClazzes = SpUtils.getString8(context, puid + CLASS_LIST_KEY, course.id, "");
            if (StringUtils3.isBlank(localClazzes)) {
                mData.postValue(result);
            } else {
                try {
                    Course cacheCourse = GsonHolder.gson().fromJson(localClazzes, Course.class);
                    result.setRawData(localClazzes);
                    result.setStatus(1);
                    result.setData(cacheCourse);
                    mData.postValue(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    mData.postValue(result);
                }
            }
            // Posts the same Result object once more after either branch, so the final value
            // matches what the branch already posted.
            mData.postValue(result);
        } catch (Exception e) {
            e.printStackTrace();
            mData.postValue(result);
        }
    }

    /**
     * Uses getInt and getJSONObject, so a missing "result", "data" or "allCount" throws and leaves
     * only the raw data set. Example: {"result":1,"data":{"allCount":5}} gives data 5 and status
     * 1.
     */
    public final Result parseAllCount(String body) {
        Result result = new Result();
        result.setRawData(body);
        try {
            JSONObject rootObj = new JSONObject(body);
            int status = rootObj.getInt("result");
            JSONObject data = rootObj.getJSONObject("data");
            int allCount = data.getInt("allCount");
            if (status == 1) {//成功
                result.setData(allCount);
                result.setStatus(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param course        课程
     * @param keyword       关键字
     * @return 返回查询班级转化后的数据
     */
    public LiveData<List<Clazz>> searchClazzes(Course course, String keyword) {
        // Runs the match on the io scheduler and delivers it on the main thread. The result is
        // therefore empty until the observable emits, and an empty keyword matches every class
        // with a non-empty name.
        MediatorLiveData<List<Clazz>> result = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<List<Clazz>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Clazz>> e) throws Exception {
                //将查询关键字变成大写
                String complete_keyword = keyword.toUpperCase();
                List<Clazz> clazzList2 = new ArrayList<>();
                StringBuilder emptyKeyBuilder = new StringBuilder();
                for (Clazz clazz : course.clazzList) {
                    String clazzName2 = clazz.name;
                    // One builder is reused across the loop; it is cleared before each class so
                    // that names from earlier classes cannot leak into this comparison.
                    emptyKeyBuilder.delete(0, emptyKeyBuilder.length());
                    if (!StringUtils3.isEmpty(clazzName2)) {
                        emptyKeyBuilder.append(clazzName2);
                    }
                    emptyKeyBuilder.replace(0, emptyKeyBuilder.length(), emptyKeyBuilder.toString().toUpperCase());
                    // 1.名称包含该查询关键字
                    if (emptyKeyBuilder.length() > 0) {
                        if (emptyKeyBuilder.indexOf(complete_keyword) != -1) {
                            clazzList2.add(clazz);
                        }
                    }
                }
                e.onNext(clazzList2);
                e.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Clazz>>() {
                    @Override
                    public void accept(List<Clazz> clazzes) throws Exception {
                        result.postValue(clazzes);
                    }
                });
        return result;
    }

    /**
     * Sends course, chat and class ids to the addSyncClass endpoint with no custom converter and
     * returns that call's LiveData directly.
     */
    public LiveData<Resource2<String>> getClazzList(String courseId, String chatid, String clazzid) {
        Retrofit retrofit = RetrofitProvider.createRetrofitBuilder().build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.V1_URL);
        CourseApi courseApi = retrofit.create(CourseApi.class);
        return courseApi.addSyncClass(courseId, chatid, clazzid);
    }

    /**
     * Sends chat and course ids to addSyncClassByChat on the cv-p host.
     */
    public LiveData<Resource2<String>> getCourseStatus(String chatid, String courseId) {
        Retrofit retrofit = RetrofitProvider.createRetrofitBuilder().build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://cv-p.app.example/");
        CourseApi courseApi = retrofit.create(CourseApi.class);
        return courseApi.addSyncClassByChat(chatid, courseId);
    }


    /**
     * Picks the URL from the two flags. If missionControl is true, the base URL is used as is.
     * Otherwise "status=" is appended directly to it: 0 when missionControlStatus is 1, and 1 for
     * any other value. Example: false with 1 gives base + "status=0".
     */
    public LiveData<Resource2<Result>> getMissionControlStatus(boolean missionControl,
                                                               int missionControlStatus,
                                                               LifecycleOwner lifecycleOwner,
                                                               VerificationCallback callback) {
        String url;
        if (missionControl) {
            url = ApiUrls.toScreenStatusUrl();
        } else if (missionControlStatus == 1) {
            url = String.format(ApiUrls.toScreenStatusUrl() + "status=%s", 0);
        } else {
            url = String.format(ApiUrls.toScreenStatusUrl() + "status=%s", 1);
        }
        // The response goes through VerifiedResponseParser with the caller's callback;
        // parseResultData then builds the Result from the body.
        Retrofit retrofit = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner, callback) {
                    @Override
                    public Result convert(String body) throws IOException {
                        return parseResultData(body);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://mobilelearn.app.example/");

        CourseApi api = retrofit.create(CourseApi.class);
        return api.fetchResultRaw(url);

    }

    /**
     * Checks the public cookie. On success it goes on to requestCourseDetails; every failure posts
     * a status-0 result, which triggers the cache fallback. The verification callback re-runs this
     * whole check after verification finishes.
     */
    public void verifyCookie(Course course, MediatorLiveData<Result<Course>> mData, LifecycleOwner lifecycleOwner) {
        String callUrl = app.api2.ApiUrls.cookieUrl();
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证公网cookie出错");

        Retrofit retrofit = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<String>(
                        AppLifecycleManager.getInstance().getApplication(),
                        lifecycleOwner,
                        new VerificationCallback() {
                            @Override
                            public void onVerificationDone() {
                                verifyCookie(course, mData, lifecycleOwner);
                            }
                        }) {
                    @Override
                    public String convert(String body) throws IOException {
                        return body;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://passport2.app.example/");

        CourseApi response = retrofit.create(CourseApi.class);
        response.fetchUrlText(callUrl).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                result.setMessage(t.getMessage());

                postCourseResult(course, mData, result);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    if (StringUtils3.isBlank(body)) {
                        result.setRawData(response.body());
                        postCourseResult(course, mData, result);
                    } else {
                        try {
                            JSONObject json = new JSONObject(body);
                            // The timestamp is written only when the flag changes from false to
                            // true, so repeated successful checks do not extend the 30-minute
                            // window that loadCourse measures.
                            if (json.optBoolean("result")) { //cookie验证成功
                                if (!FeatureFlags.cookieVerified) {
                                    FeatureFlags.cookieVerified = true;
                                    //记录验证公共cookie的时间
                                    Application context = AppLifecycleManager.getInstance().getApplication();
                                    SpUtils.putLong(context, "course", "last_update_cookie", System.currentTimeMillis());
                                }
                                requestCourseDetails(course, mData, lifecycleOwner);
                            } else {
                                postCourseResult(course, mData, result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            postCourseResult(course, mData, result);
                        }
                    }
                } else {
                    postCourseResult(course, mData, result);
                }
            }
        });


    }

    /**
     * Same flow as verifyCookie, but for the mirror cookie of course.fid. It is the check that
     * loadCourse runs for mirror courses while the flag is unset.
     */
    public void verifyImageCookie(Course course, MediatorLiveData<Result<Course>> mData, LifecycleOwner owner) {
        String callUrl = app.api2.ApiUrls.cookiesUrl(course.fid);
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie出错");

        Retrofit retrofit = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<String>(
                        AppLifecycleManager.getInstance().getApplication(),
                        owner, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        verifyImageCookie(course, mData, owner);
                    }
                }) {
                    @Override
                    public String convert(String body) throws IOException {
                        return body;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://passport2.app.example/");
        CourseApi response = retrofit.create(CourseApi.class);
        response.fetchUrlText(callUrl).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                result.setMessage(t.getMessage());
                postCourseResult(course, mData, result);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only HTTP 200 counts as success here; any other code, including other 2xx codes,
                // posts the error result.
                if (response.code() == 200) {
                    String body = response.body();
                    if (StringUtils3.isBlank(body)) {
                        result.setRawData(response.body());
                        postCourseResult(course, mData, result);
                    } else {
                        try {
                            JSONObject rootObj = new JSONObject(body);
                            if (rootObj.optBoolean("result")) { //cookie验证成功
                                // This status is never posted on the success path, because
                                // requestCourseDetails builds and posts its own Result.
                                result.setStatus(1);
                                if (!FeatureFlags.cookieVerified) {
                                    FeatureFlags.cookieVerified = true;
                                    //记录验证cookie的时间
                                    Application context = AppLifecycleManager.getInstance().getApplication();
                                    SpUtils.putLong(context, "course", "last_update_cookie", System.currentTimeMillis());
                                }
                                requestCourseDetails(course, mData, owner);
                            } else {
                                postCourseResult(course, mData, result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            postCourseResult(course, mData, result);
                        }
                    }
                } else {
                    //errorcode is not 200

                    postCourseResult(course, mData, result);
                }
            }
        });
    }

    /**
     * The teacher person id comes from the local DAO by account uid and course id.
     * CourseParser.parseClazzId turns the body into the result.
     */
    public LiveData<Resource2<Result>> getCourseClazzName(String courseId, String chatid, String clazzName) {
        String personId = signer.findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        Retrofit retrofit = RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                return courseStore.parseClazzId(body.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL);
        CourseApi api = retrofit.create(CourseApi.class);
        return api.getClazzIdByName(courseId, chatid, personId, clazzName);
    }

    /**
     * Builds the request URL from the course id and lets DataParser read the status out of the
     * verified response body.
     */
    public LiveData<Resource2<Result>> getCourseStatusInfo(
            String courseId,
            LifecycleOwner owner,
            VerificationCallback callback) {
        String url = app.api2.ApiUrls.createGroupUrl(courseId);
        Retrofit retrofit = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result convert(String body) throws IOException {
                        return parseResultStatus(body);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL);
        CourseApi courseApi = retrofit.create(CourseApi.class);
        return courseApi.fetchDynamicLiveResult(url);

    }

    /**
     * Overwrites course.personid with the DAO's teacher person id before the request, so
     * parseCourseDetails compares the server value against this id.
     */
    public final void requestCourseDetails(Course course, MediatorLiveData<Result<Course>> mData, LifecycleOwner owner) {
        String personId = signer.findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        course.personid = personId;
        String callUrl = CourseUrlsKt.courseDetailUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), personId);
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("获取课程信息出错");

        // Passing this method as its own verification callback makes it retry the same course
        // request after verification finishes; the extra true argument is passed through to
        // VerifiedResponseParser.
        Retrofit retrofit = new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<String>(
                AppLifecycleManager.getInstance().getApplication(), owner,
                new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        requestCourseDetails(course, mData, owner);
                    }
                }, true) {
            @Override
            public String convert(String body) throws IOException {
                return body;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL);
        CourseApi service = retrofit.create(CourseApi.class);
        service.fetchUrlText(callUrl).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                result.setStatus(0);
                result.setMessage(t.getMessage());
                postCourseResult(course, mData, result);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A 200 response with a non-blank body goes to parseCourseDetails. A blank body,
                // another code or a transport failure posts the error result, which
                // postCourseResult replaces with cached data.
                if (response.code() == 200) {
                    String body = response.body();
                    if (!StringUtils3.isBlank(body)) {
                        parseCourseDetails(owner, course, body, mData);
                    } else {
                        result.setRawData(body);
                        postCourseResult(course, mData, result);
                    }
                } else   // errorcode is not 200
                {
                    postCourseResult(course, mData, result);
                }
            }
        });
    }

    /**
     * Returns the LiveData at once; the chained async calls fill it later. Non-mirror courses skip
     * cookie checks and request details directly.
     */
    public LiveData<Result<Course>> loadCourse(Course course, LifecycleOwner owner) {
        MediatorLiveData<Result<Course>> mData = new MediatorLiveData<>();
        //获取上次验证cookie时间
        Application context = AppLifecycleManager.getInstance().getApplication();
        long last_update = SpUtils.getLong3(context, "course", "last_update_cookie", 0L);
        // 1800000 ms is 30 minutes. Example: if the stored time is the default 0, the difference
        // is always larger, so the verified flag is cleared and a mirror course re-checks its
        // cookie.
        if (System.currentTimeMillis() - last_update > 1800000) {
            FeatureFlags.cookieVerified = false;
        }
        if (course.isMirror == 1) {//当课程为镜像课程时验证镜像cookie
            if (!FeatureFlags.cookieVerified) {
                //验证镜像cookie
                verifyImageCookie(course, mData, owner);
            } else {
                //请求课程信息
                requestCourseDetails(course, mData, owner);
            }
        } else {
            //请求课程信息
            requestCourseDetails(course, mData, owner);
        }
        return mData;


    }

    /**
     * Notice filter is "fyjxcourseId" plus the id for mirror courses and "courseId" plus the id
     * otherwise. Example: a non-mirror course with id "42" gives "courseId42". Uses the token
     * client, and parseAllCount reduces the body to a count.
     */
    public LiveData<Resource2<Result>> getCourseNotice(Course course) {
        Application application = AppLifecycleManager.getInstance().getApplication();
        String url = ApiUrls.buildMyNoticesUrl(application, "1", 10, "", course.isMirror == 1 ? "fyjxcourseId" + course.id : "courseId" + course.id, 1, 10);

        Retrofit retrofit = new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        return parseAllCount(body.string());
                    }
                }).build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://notice.app.example/");

        CourseApi api = retrofit.create(CourseApi.class);
        return api.fetchResultVerify(url);
    }


    /**
     * Fallback used when permissions cannot be fetched or parsed: every permission setter called
     * here gets 1, the teacher default described by the first comment.
     */
    public final CourseAuthority createDefaultAuthority() {
        //从服务器获取权限设置失败 则为默认的老师权限设置
        CourseAuthority authority = new CourseAuthority();
        //答题 总目录
        authority.setPaperlibrary(1);
        authority.setActivity(1);
        authority.setExamine(1);
        authority.setCourseData(1);
        //答题 普通试题
        authority.setQbank(1);
        authority.setPiyueexam(1);
        authority.setFetchQbankQuestion(1);
        //答题 作业
        authority.setPiyuework(1);
        authority.setClazzManage(1);//班级权限
        //课程资料
        authority.setEditchapter(1);
        authority.setEditCoursedata(1);
        // 作业
        authority.setEditwork(1);
        //编辑考试
        authority.setEditExamRelation(1);
        //授课团队
        authority.setTeamteacherManage(1);
        //通知
        authority.setNotice(1);
        //成绩权重
        authority.setScoreWeightManage(1);
        //提交作业
        authority.setHomework(1);
        //编辑试题
        authority.setEditQbankQuestion(1);
        //编辑作业(作业，考试，测试)
        authority.setEditWorkRelation(1);
        //课程复用权限
        authority.setCoursereuse(1);
        //作业库
        authority.setWorklibrary(1);
        //编辑考试
        authority.setEditexam(1);
        //下载课程资料
        authority.setDownloadCoursedata(1);
        //高级考试
        authority.setEditexam(1);
        //课程管理
        authority.setCourseManage(1);
        //课程设置权限
        authority.setCourseset(1);
        //课程详情编辑信息权限
        authority.setInformation(1);
        //能否在课程中上传使用PPT
        authority.setAllowedUsePpt(1);
        //统计
        authority.setStatistics(1);
        authority.setDiscuss(1);//是否允许讨论
        authority.setAllowedExportQuestion(1);//是否允许导出试题

        return authority;
    }

    /**
     * Sends chat id, course id and enc to the deleteSyncCourse endpoint and returns its LiveData
     * unchanged.
     */
    public LiveData<Resource2<TData<String>>> getChatToken(String chatid, String courseId, String enc) {
        Retrofit retrofit = RetrofitProvider.createRetrofitBuilder().build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://cv-p.app.example/");
        CourseApi courseApi = retrofit.create(CourseApi.class);
        return courseApi.deleteSyncCourse(chatid, courseId, enc);
    }

    /**
     * Sends isfiled as a decimal string, for example 1 becomes "1", and maps the verified body to
     * CourseBaseResponse with Gson.
     */
    public LiveData<Resource2<CourseBaseResponse>> getClassBaseInfo(Course course,
                                                                    String classId, int isfiled,
                                                                    LifecycleOwner owner, VerificationCallback callback) {

        Retrofit retrofit = new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(
                AppLifecycleManager.getInstance().getApplication(), owner, callback) {
            @Override
            public CourseBaseResponse convert(String body) throws IOException {
                return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL);
        CourseApi service = retrofit.create(CourseApi.class);
        return service.updateClassFiledState(course.id, classId, "" + isfiled);
    }

    /**
     * The person id is looked up with clazz.courseid, while the request itself sends the separate
     * courseId argument along with clazz.id.
     */
    public LiveData<Resource2<TData<CourseQrCode>>> getCourseQrCode(Clazz clazz, String courseId) {
        String personId = signer.findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), clazz.courseid);
        Retrofit retrofit = new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL);
        CourseApi service = retrofit.create(CourseApi.class);
        return service.getInvitationCode(courseId, clazz.id, personId);
    }

    /**
     * Turns the Resource2 stream into a plain CourseAuthority. Error states and successful
     * responses with null data both post the default authority, and loading states post nothing.
     */
    public LiveData<CourseAuthority> getCourseAuthority(String courseId,
                                                        LifecycleOwner owner,
                                                        VerificationCallback callback) {
        MediatorLiveData<CourseAuthority> liveData = new MediatorLiveData<>();
        Retrofit retrofit = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseAuthority>(
                        AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public CourseAuthority convert(String body) throws IOException {
                        return parseAuthorityJson(body);
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL);
        CourseApi service = retrofit.create(CourseApi.class);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The converter already applies parseAuthorityJson, so a successful response carries
        // either parsed or default permissions.
        LiveData<Resource2<CourseAuthority>> response = service.getCoursePermissionSettings(courseId, "", puid, "true", "json");
        liveData.addSource(response, new Observer<Resource2<CourseAuthority>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseAuthority> apiResponse) {
                if (apiResponse.isError()) {
                    liveData.postValue(createDefaultAuthority());
                } else if (apiResponse.isLoading()) {

                } else if (apiResponse.isSuccess()) {
                    CourseAuthority authority = apiResponse.data;
                    if (authority != null) {
                        liveData.postValue(authority);
                    } else {
                        liveData.postValue(createDefaultAuthority());
                    }
                }
            }
        });
        return liveData;
    }

    /**
     * Fetches course info but only refreshes the class list, through parseClazzList. Unlike
     * requestCourseDetails it accepts any 2xx response and uses the caller's verification callback
     * instead of retrying itself. Every failure ends in the cache fallback.
     */
    public LiveData<Result<Course>> fetchCourseDetails(Course course,
                                                       LifecycleOwner owner,
                                                       VerificationCallback callback) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("获取班级信息出错");
        MediatorLiveData<Result<Course>> mData = new MediatorLiveData<>();
        String personId = signer.findTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), course.id);
        String callUrl = CourseUrlsKt.courseInfoUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), personId);
        Retrofit retrofit = new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<String>(
                AppLifecycleManager.getInstance().getApplication(), owner, callback) {
            @Override
            public String convert(String body) throws IOException {
                return body;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL);
        CourseApi service = retrofit.create(CourseApi.class);
        service.fetchUrlText(callUrl).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                postCourseResult(course, mData, result);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    if (!StringUtils3.isBlank(body)) {
                        parseClazzList(course, body, mData);
                    } else {
                        result.setRawData(body);
                        postCourseResult(course, mData, result);
                    }

                } else {
                    postCourseResult(course, mData, result);
                }
            }
        });
        return mData;
    }
}
