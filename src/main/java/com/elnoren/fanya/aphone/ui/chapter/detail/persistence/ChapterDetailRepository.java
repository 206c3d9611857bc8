/*
 * Builds the requests behind the chapter detail screen and returns each result as LiveData of
 * Resource2. Each method creates a fresh HttpClientBuilder and gives it a converter that turns the
 * reply into a typed value. It then builds a Retrofit instance for one client and base host,
 * creates CourseApi and calls one endpoint. Most converters extend VerifiedResponseParser, which
 * takes the context, lifecycle owner and verification callback, and pass the body text to the
 * shared DetailResponseParser. A few converters ignore the body or return it unchanged, and
 * nothing is kept between calls.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.persistence;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;

import app.config.DomainConfig;
import app.config.FeatureFlags;
import app.course.CourseApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class ChapterDetailRepository {
    public Context context;
    /**
     * One parser instance serves every request this repository makes. DetailResponseParser
     * declares no fields, so sharing it across requests adds no shared mutable state.
     */
    public DetailResponseParser parser;

    /**
     * The context given here is handed to every VerifiedResponseParser this class creates.
     */
    public ChapterDetailRepository(Context context) {
        this.context = context;
        this.parser = new DetailResponseParser();
    }

    /**
     * Sends the caller's url to isCourseOpen on the MOOC base host and reduces the reply to one
     * Boolean for chapterId through parseChapterUnlocked. A non-zero openlock gives true;
     * otherwise the result is true only when unfinishcount is 0.
     */
    public LiveData<Resource2<Boolean>> fetchChapterUnlocked(String url,
                                                             String chapterId,
                                                             LifecycleOwner owner,
                                                             VerificationCallback callback) {
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Boolean>(context, owner, callback) {

                    @Override
                    public Boolean convert(String json) throws IOException {
                        return parser.parseChapterUnlocked(json, chapterId);
                    }

                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC_BASE_URL)
                .create(CourseApi.class)
                .isCourseOpen(url);
    }

    public LiveData<Resource2<StudentInClazzResult>> fetchStudentInClazz(
            String puid,
            String currentPersonid,
            String courseId,
            String clazzid,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        String url;
        // The personid query parameter is added only when currentPersonid is not blank. For
        // example, courseId c, clazzid k, puid u and personid p give
        // gas/clazzperson?courseid=c&clazzid=k&userid=u&personid=p&view=json&fields=clazzid,clazzname.
        if (CommonUtils2.isBlank(currentPersonid)) {
            url = String.format(DomainConfig.MOOC1_API_URL + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s" +
                            "&view=json&fields=clazzid,clazzname",
                    courseId, clazzid, puid);
        } else {
            url = String.format(DomainConfig.MOOC1_API_URL + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&personid=%s" +
                            "&view=json&fields=clazzid,clazzname",
                    courseId, clazzid, puid, currentPersonid);
        }

        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<StudentInClazzResult>(context, owner, callback, true) {

                    @Override
                    public StudentInClazzResult convert(String json) throws IOException {
                        return parser.parseStudentInClazz(json, clazzid, currentPersonid, owner);
                    }

                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getStudentInClazz(url);
    }

    /**
     * Whether the person may open the course's knowledge units: the reply's status flag.
     */
    public LiveData<Resource2<Boolean>> fetchKnowledgePermission(String url,
                                                                 LifecycleOwner owner,
                                                                 VerificationCallback callback) {
        // Goes to the same isCourseOpen endpoint as fetchChapterUnlocked, but on the MOOC1 host,
        // and reads the status flag inline instead of through the shared parser. Malformed JSON
        // and a missing status both give false rather than an error.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Boolean>(context, owner, callback) {
                    @Override
                    public Boolean convert(String json) throws IOException {
                        try {
                            return new org.json.JSONObject(json).optBoolean("status");
                        } catch (org.json.JSONException e) {
                            return false;
                        }
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .isCourseOpen(url);
    }

    public LiveData<Resource2<SimpleData>> fetchSimpleData(String url) {
        // Uses a plain ResponseConverter instead of VerifiedResponseParser, so the body is read as
        // text here and no owner or callback is involved. An empty body yields null from
        // parseSimpleData.
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<SimpleData>() {
                    @Override
                    public SimpleData convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parser.parseSimpleData(json);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getSimpleData(url);
    }

    public LiveData<Resource2<String>> fetchRawString(
            String domain,
            String url,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        // The base host comes from the caller rather than DomainConfig, and the body text is
        // passed on unparsed.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<String>(context, owner, callback) {
                    @Override
                    public String convert(String json) throws IOException {
                        return json;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, domain)
                .create(CourseApi.class)
                .getStringResult(url);
    }

    public LiveData<Resource2<Knowledge2>> fetchKnowledge(
            String url,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        // Yields the first entry of the reply's data array as a Knowledge2. It yields null when
        // the body is empty, the array is empty or parsing throws.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Knowledge2>(context, owner, callback) {
                    @Override
                    public Knowledge2 convert(String json) throws IOException {
                        return parser.parseKnowledge(json);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getKnowledge(url);
    }

    public LiveData<Resource2<List<Knowledge2>>> fetchKnowledgeList(
            String courseId,
            String clazzid,
            List<Knowledge2> knowledgeState,
            String personId,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        // The host switches between the two API domains on FeatureFlags.USE_MOOC1_API.
        String domain = FeatureFlags.USE_MOOC1_API ? DomainConfig.MOOC1_API_URL : DomainConfig.MOOC_BASE_URL;
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // A blank puid is still sent, as an empty userid, rather than left out of the map.
        if (StringUtils3.isBlank(uid))
            uid = "";
        StringBuilder sb = new StringBuilder();
        // Joins the ids of the non-null entries with commas, then drops the trailing comma. For
        // example, ids a, null and b give nodes=a,b, and an empty list sends an empty nodes value.
        for (Knowledge2 k : knowledgeState) {
            if (k != null) {
                sb.append(k.id).append(",");
            }
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        Map<String, String> params = new HashMap<>();
        params.put("userid", uid);
        params.put("courseid", courseId);
        // cpi is sent only when personId is not blank, while every other key is put
        // unconditionally.
        if (!StringUtils3.isBlank(personId))
            params.put("cpi", personId);
        params.put("clazzid", clazzid);
        // The current time in milliseconds, so the value differs on each call.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("nodes", sb.toString());
        params.put("view", "json");

        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<List<Knowledge2>>(context, owner, callback) {

                    @Override
                    public List<Knowledge2> convert(String json) throws IOException {
                        // Writes the reply's counts into the same Knowledge2 objects the caller
                        // passed and returns that list, so the caller's list is changed in place.
                        // It returns null instead when the reply carries a msg key.
                        return parser.applyKnowledgeState(json, knowledgeState);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, domain)
                .create(CourseApi.class)
                .getJobNodesMap(params);
    }

    public LiveData<Resource2<Course2>> fetchCourse(
            String url,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        // Same getCourse endpoint as fetchCourseWithClazz, but parseCourse reads the first data
        // element as a class whose nested course and chapters fill the Course2.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Course2>(context, owner, callback) {
                    @Override
                    public Course2 convert(String json) throws IOException {
                        return parser.parseCourse(json);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getCourse(url);
    }

    public LiveData<Resource2<Course2>> fetchCourseWithClazz(
            String previousPersonid,
            String url,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Course2>(context, owner, callback, true) {
                    @Override
                    public Course2 convert(String json) throws IOException {
                        return parser.parseCourseWithClazz(previousPersonid, owner, json);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getCourse(url);
    }

    public LiveData<Resource2<Result<CourseAuthority>>> fetchCourseAuthority(
            String courseId,
            String clazzId,
            String personId,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        // The keys here are camel-cased courseId and clazzId plus cpi, all put without checks,
        // unlike the lower-case keys of fetchKnowledgeList.
        HashMap<String, String> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("clazzId", clazzId);
        params.put("cpi", personId);
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result<CourseAuthority>>(context, owner, callback) {
                    @Override
                    public Result<CourseAuthority> convert(String json) throws IOException {
                        // parseCourseAuthority does not return null. An empty or unsuccessful
                        // reply gives a Result with its default status and no data.
                        return parser.parseCourseAuthority(json);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getCourseSetting(params);
    }

    public LiveData<Resource2<Boolean>> postUpdate(
            String url,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        // The converter ignores the body and returns TRUE for whatever text it receives. The
        // request goes through SIGN_CLIENT to isClazzValid on the MOOC1 host.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Boolean>(context, owner, callback) {
                    @Override
                    public Boolean convert(String json) throws IOException {
                        return Boolean.TRUE;
                    }
                })
                .build(RetrofitProvider.ClientHolder.SIGN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .isClazzValid(url);
    }

    public LiveData<Resource2<Boolean>> postUpdateToAlternateHost(
            String url,
            LifecycleOwner owner,
            VerificationCallback callback
    ) {
        // Same body handling as postUpdate, but it goes through SIGN_CLIENT to isKnowledgeFinished
        // on the MOOC base host.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Boolean>(context, owner, callback) {
                    @Override
                    public Boolean convert(String json) throws IOException {
                        return Boolean.TRUE;
                    }
                })
                .build(RetrofitProvider.ClientHolder.SIGN_CLIENT, DomainConfig.MOOC_BASE_URL)
                .create(CourseApi.class)
                .isKnowledgeFinished(url);
    }

}
