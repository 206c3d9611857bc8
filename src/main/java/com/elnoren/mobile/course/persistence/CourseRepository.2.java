package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.GearBeanParser;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.config.DomainConfig;
import app.config.FeatureFlags;
import app.course.api.ClassApi;
import app.course.api.CourseApi;
import app.course.api.CourseUrls;
import app.resource.db.CourseResourceDao;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import com.elnoren.mobile.ApiUrls;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

/**
 * Builds one-off Retrofit services per call; every request method returns LiveData, and the
 * response body is turned into a model only by the converter set on that call.
 */
public class CourseRepository {
    public CourseParser api = new CourseParser();

    public static CourseRepository instance;

    public CourseResourceDao requestClient = CourseResourceDao.getInstance(AppLifecycleManager.getInstance().getApplication());

    /**
     * Lazy singleton: the instance is created on first use under the class lock, and later calls
     * return the same object.
     */
    public static CourseRepository getInstance() {
        if (instance == null) {
            synchronized (CourseRepository.class) {
                if (instance == null) {
                    instance = new CourseRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends params to a caller-supplied url. The body goes through VerifiedResponseParser, so the
     * owner and callback get a chance to handle a verification step before parseSuccess runs.
     */
    public LiveData<Resource2<Result>> postParams(final String url, final HashMap<String, Object> params, LifecycleOwner owner, VerificationCallback callback) {
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result parseJson(String raw) throws IOException {
                        Result result = api.parseSuccess(raw);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .postActiveUrlData(url, params);
    }

    /**
     * The url is absolute, so the base url given to build is only the Retrofit base and does not
     * prefix it.
     */
    public LiveData<Resource2<Knowledge>> loadKnowledge(String courseId, String knowledgeId, LifecycleOwner owner, VerificationCallback callback) {
        String url = String.format(DomainConfig.MOOC1_API_URL+ "gas/knowledge?id=%s&courseid=%s&fields=name,id,card.fields(id,title,cardorder,description)&view=json",
                knowledgeId, courseId);
        // One parser is created per call and captured by the converter below, so concurrent loads
        // do not share parser state.
        final GearBeanParser parser = new GearBeanParser<>(Knowledge.class);
        if (FeatureFlags.REPLACE_BASE_URL) {
            url.replace(DomainConfig.MOOC_BASE_URL, DomainConfig.MOOC1_API_URL);
        }
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Knowledge>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Knowledge parseJson(String raw) throws IOException {
                        Knowledge knowledge = api.parseKnowledge(parser, raw);
                        return knowledge;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .fetchKnowledge(url);
    }

    /**
     * 教师端-班级管理
     */
    public LiveData<Resource2<Result<List<TeacherAssignClazz>>>> loadTeacherClazzes(String courseId, int page, int pageSize) {
        // Uses TOKEN_CLIENT and a plain ResponseConverter, so this response skips the verification
        // handling used by the other loads.
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<List<TeacherAssignClazz>>>() {
                    @Override
                    public Result<List<TeacherAssignClazz>> convert(ResponseBody value) throws IOException {
                        // A ResponseBody can be read only once; the whole body is taken as a
                        // string before parsing.
                        String result = value.string();
                        return api.parseAssignClazzes(result);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getClazzManage(courseId, page, pageSize,"",1);
    }

    /**
     * Builds the course url by hand, for example
     * "<GAS_URL>course?id=12&personid=34&fields=...&view=json". The personid pair is left out when
     * personId is empty.
     */
    public LiveData<Resource2<Course>> loadCourse(String courseId, String personId, LifecycleOwner owner, boolean verify, VerificationCallback callback) {
        StringBuilder sb = new StringBuilder(ApiUrls.GAS_URL);
        sb.append("course?");
        sb.append("id=").append(courseId);
        if (!StringUtils3.isEmpty(personId)) {
            sb.append("&personid=").append(personId);
        }
        sb.append("&fields=");
        // The knowledge.fields(...) part asks for the nested knowledge nodes inside the same
        // course response.
        String format = "id,name,bulletformat,mappingcourseid,imageurl,teacherfactor," +
                "unfinishedJobcount,jobcount,state,knowledge.fields(id,name,indexOrder," +
                "parentnodeid,status,layer,label,jobcount)";
        sb.append(format);
        sb.append("&view=");
        sb.append("json");

        // Swaps the first MOOC_BASE_URL.length() characters for MOOC1_API_URL. This holds only
        // while GAS_URL starts with MOOC_BASE_URL; any other prefix would splice the wrong
        // characters.
        if (FeatureFlags.REPLACE_BASE_URL) {
            sb.replace(0, DomainConfig.MOOC_BASE_URL.length(), DomainConfig.MOOC1_API_URL);
        }
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Course>(AppLifecycleManager.getInstance().getApplication(), owner, callback, verify) {
                    @Override
                    public Course parseJson(String raw) throws IOException {
                        return api.parseCourse(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getCourse(sb.toString());
    }

    /**
     * Unlike the other loads, the parser here gets no Application, and the client is built on
     * MOOC2_ANS_URL.
     */
    public LiveData<Resource2<Course>> loadCourseByUnit(String courseId, String unitId, String personId, LifecycleOwner owner, VerificationCallback callback) {
        String url= CourseUrls.getKnowledgeListUrl(courseId, unitId, personId);
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Course>(owner, callback) {
                    @Override
                    public Course parseJson(String raw) throws IOException {
                        return api.parseCourseDetail(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC2_ANS_URL)
                .create(ClassApi.class)
                .getCourse(url);
    }

    /**
     * 联系人列表
     */
    public LiveData<Resource2<TListData<ContactPersonInfo>>> loadContacts(String url, LifecycleOwner owner, VerificationCallback callback) {
        // url is used as given; this method adds nothing to it.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<TListData<ContactPersonInfo>>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public TListData<ContactPersonInfo> parseJson(String raw) throws IOException {
                        return api.parseContactList(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getContacts(url);
    }

    /**
     * url参数集合
     */
    public LiveData<Resource2<Result>> postMapResult(String url, HashMap<String, Object> params, LifecycleOwner owner, VerificationCallback callback) {
        // Same request as postParams; only the parsing differs, since parseStatusCode reads the
        // status code instead of a success flag.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result parseJson(String raw) throws IOException {
                        return api.parseStatusCode(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .postActiveUrlData(url, params);
    }

    /**
     * 向指定url请求
     */
    public LiveData<Resource2<Result>> postMapRequest(String url, HashMap<String, Object> params, LifecycleOwner owner, VerificationCallback callback) {
        // Same request as postMapResult; parseSimpleResult decides how the reply is read.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result parseJson(String raw) throws IOException {
                        return api.parseSimpleResult(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .postActiveUrlData(url, params);
    }

    /**
     * Posts the multipart body as it is; parseImageUrl takes the image url out of the reply.
     */
    public LiveData<Resource2<Result>> uploadMultipart(MultipartBody multipartBody, LifecycleOwner owner, VerificationCallback callback) {
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result parseJson(String raw) throws IOException {
                        return api.parseImageUrl(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .uploadFile(multipartBody);
    }

    public LiveData<Resource2<Result>> loadChapter(String courseId, String chapterId, LifecycleOwner
            owner, VerificationCallback callback) {
        String url = ApiUrls.deleteChapterUrl(courseId, chapterId);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(
                                AppLifecycleManager.getInstance().getApplication(), owner, callback
                        ) {

                            @Override
                            public Result parseJson(String raw) throws IOException {
                                return api.parseSimpleData(raw);
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .fetchResultStatus(url);
    }

    /**
     * Plain ResponseConverter with no verification step; all four values are passed straight to
     * updateClassAssigned.
     */
    public LiveData<Resource2<Result>> loadAssignClazzes(int accountType, String urlClass, int state, String classIds) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String result = value.string();
                        return api.parseStatusMessage(result);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .updateClassAssigned(accountType, urlClass, state, classIds);
    }

    /**
     * Fetches any absolute url and reads only its status through parseStatus.
     */
    public LiveData<Resource2<Result>> loadByUrl(String url) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody v) throws IOException {
                        String result = v.string();
                        return api.parseStatus(result);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getResultByUrl(url);
    }
}
