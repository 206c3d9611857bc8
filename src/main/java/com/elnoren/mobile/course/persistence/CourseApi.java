/*
 * Builds one Retrofit request per method and returns either LiveData<Resource2<...>> for the
 * caller to observe or a Call<Result> that the caller must execute itself. Most methods follow the
 * same chain. A new HttpClientBuilder gets an anonymous ResponseConverter that reads the body into
 * a string and passes it to the shared CourseTaskParser in resultParser. The builder is then built
 * on the token client and a base URL, and one TaskApi method is invoked. The two cloud-media calls
 * instead use RetrofitProvider's builder with MirrorTokenInterceptor and DalneTiaApi, and
 * getTaskGroups and listClazzData install no custom converter. The account puid is read from
 * AccountManager at call time, never cached.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroupResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.config.DomainConfig;
import app.course.api.TaskApi;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;
import app.util4.CommonUtils2;
import app.json.JsonUtils;
import network.HttpClientBuilder;
import network.ResponseConverter;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import retrofit2.Call;

public class CourseApi {
    /**
     * Created lazily by getInstance. It is public and non-final, so other code can also read or
     * replace it directly.
     */
    public static CourseApi instance;

    /**
     * The outer null check skips the lock once the instance exists. The inner check, under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static CourseApi getInstance() {
        if (instance == null) {
            synchronized (CourseApi.class) {
                if (instance == null) {
                    instance = new CourseApi();
                }
            }
        }
        return instance;
    }

    /**
     * Created once in the constructor and shared by every converter this object builds, so all
     * replies parse through the same CourseTaskParser.
     */
    public final CourseTaskParser resultParser;


    public CourseApi() {
        resultParser = new CourseTaskParser();
    }

    /**
     * Sends TaskApi.setActiveStatus with the given aids and a fixed -1 as the second argument; the
     * reply is parsed by parseStatusMessages.
     */
    public LiveData<Resource2<Result>> queryByAids(String aids) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        // ResponseBody.string() reads the entire body and can be consumed only
                        // once, so the raw text is captured here before it is handed to the
                        // parser.
                        String raw = value.string();
                        return resultParser.parseStatusMessages(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .setActiveStatus(aids, -1);
    }

    /**
     * Sends savePlan with the name, course id and the current account's puid, and returns LiveData
     * carrying the parseTaskGroup result.
     */
    public LiveData<Resource2<Result>> updateCourseName(String name, String courseId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A puid that CommonUtils2 reports as blank is sent as an empty string instead, so
        // savePlan always receives some puid argument.
        if (CommonUtils2.isBlank(puid)) {
            puid = "";
        }

        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseTaskGroup(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .savePlan(name, courseId, puid);
    }

    /**
     * Same arguments, puid handling and parsing as updateCourseName, but goes through savePlanSync
     * and returns a Retrofit Call, which sends nothing until the caller executes or enqueues it.
     */
    public Call<Result> submitCourseName(String name, String courseId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (CommonUtils2.isBlank(puid)) {
            puid = "";
        }

        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseTaskGroup(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .savePlanSync(name, courseId, puid);
    }

    /**
     * Sends deletePlan for the given id and parses the reply with parseStatusMessages.
     */
    public LiveData<Resource2<Result>> queryById(String id) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseStatusMessages(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .deletePlan(id);
    }

    /**
     * Passes id and then name to updatePlan in that order; the reply goes through
     * parseStatusMessages.
     */
    public LiveData<Resource2<Result>> updateNameById(String id, String name) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseStatusMessages(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .updatePlan(id, name);
    }

    /**
     * Returns an unexecuted Call for getResultSync with the caller's url. The client is built on a
     * literal base URL instead of DomainConfig, and replies are parsed by parseResultMessage.
     */
    public Call<Result> fetchByUrl(String url) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseResultMessage(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://mobilelearn.example/")
                .create(TaskApi.class)
                .getResultSync(url);
    }

    /**
     * Uses a VerifiedResponseParser instead of a plain ResponseConverter. It receives the
     * application from AppLifecycleManager, the caller's LifecycleOwner and the
     * VerificationCallback. Its convert is handed the body already as a string, which goes to
     * parseContactPersons.
     */
    public LiveData<Resource2<Result<List<ContactPersonInfo>>>> queryContacts(String url, LifecycleOwner owner, VerificationCallback callback) {
        HttpClientBuilder builder = new HttpClientBuilder();
        VerifiedResponseParser<Result<List<ContactPersonInfo>>> parser = new VerifiedResponseParser<Result<List<ContactPersonInfo>>>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
            @Override
            public Result<List<ContactPersonInfo>> convert(String rawData) throws IOException {
                return resultParser.parseContactPersons(rawData);
            }
        };
        // This request is built against MOOC1_API_URL, unlike the MOBILE_LEARN_URL used by most
        // other methods here.
        return builder.setJsonConverter(parser)
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(TaskApi.class)
                .getContactsByUrl(url);
    }

    /**
     * Fetches media info from PanConfig.yunPanUrl with MirrorTokenInterceptor added as a network
     * interceptor, instead of the token-client HttpClientBuilder chain. It passes the current
     * puid, resid and objectId to getMediaInfo in that order.
     */
    public LiveData<Resource2<CloudMediaResponse>> getCloudMedia(String resid, String objectId) {
        return RetrofitProvider
                .createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody value) throws IOException {
                        // The body is mapped directly onto CloudMediaResponse by JsonUtils, with
                        // no CourseTaskParser step.
                        return JsonUtils.fromJson(value.string(), CloudMediaResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), resid, objectId);
    }

    /**
     * Queries getCircleTopicStats with puid, circleId, bbsid and a params string on a literal base
     * URL, and parses the reply with parseCourseTopicLabels.
     */
    public LiveData<Resource2<Result>> queryClassBbs(String circleId, String bbsid, String classId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // params is the literal text classId joined directly to the class id with no separator: a
        // classId of "42" gives "classId42".
        String params = "classId" + classId;

        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseCourseTopicLabels(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://groupyd.example/")
                .create(TaskApi.class)
                .getCircleTopicStats(puid, circleId, bbsid, params);
    }

    /**
     * Uses the same interceptor and host as getCloudMedia, but calls getExtFilesResult with an
     * empty string first, then puid and objectId. The reply goes through parseCloudObject.
     */
    public LiveData<Resource2<Result>> queryByObjectId(String objectId) {
        return RetrofitProvider
                .createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        return resultParser.parseCloudObject(value.string());
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .getExtFilesResult("", AccountManager.getInstance().getAccount().getPuid(), objectId);
    }

    /**
     * Sends setStatus with the aid and the int status to a literal base URL and parses the reply
     * with parseStatusText.
     */
    public LiveData<Resource2<Result>> updateStatus(String aid, int status) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        return resultParser.parseStatusText(value.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://mobilelearn.example/")
                .create(TaskApi.class)
                .setStatus(aid, status);
    }

    /**
     * Packs all seven arguments into one HashMap under keys matching their names and sends the map
     * as getMissionList's only argument. The reply becomes a Result<List<MissionListData>> through
     * parseMissionList.
     */
    public LiveData<Resource2<Result<List<MissionListData>>>> listMissions(String courseId, String classId, String uid, int status, int type, String mcode, int role) {
        // A HashMap keeps no insertion order, so the order of these puts is not kept in the map.
        // The int arguments are boxed to Integer values, and a null String argument is stored as a
        // null value under its key.
        HashMap<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("classId", classId);
        params.put("uid", uid);
        params.put("status", status);
        params.put("type", type);
        params.put("mcode", mcode);
        params.put("role", role);

        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<List<MissionListData>>>() {
                    @Override
                    public Result<List<MissionListData>> convert(ResponseBody value) throws IOException {
                        return resultParser.parseMissionList(value.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .getMissionList(params);
    }

    /**
     * Fetches getActiveData for one aid and parses the reply with parseClassTask. Because aid is
     * already a String, "" + aid leaves it unchanged, except that a null aid becomes the text
     * "null".
     */
    public LiveData<Resource2<Result>> queryByAid(String aid) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseClassTask(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .getActiveData("" + aid);
    }

    /**
     * Calls asyncActiveLibData with courseId, uid and classId and parses the reply with
     * parseClassTask, like queryByAid.
     */
    public LiveData<Resource2<Result>> queryCourseUser(String courseId, String uid, String classId) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseClassTask(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .asyncActiveLibData(courseId, uid, classId);
    }

    /**
     * Sends getTeacherActiveList with courseId, classId, the account's puid, mcode and status.
     * Unlike updateCourseName, the puid is passed through without a blank check.
     */
    public LiveData<Resource2<Result>> queryMcodeStatus(String courseId, String classId, String mcode, String status) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseTaskListData(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .getTeacherActiveList(courseId, classId, puid, mcode, status);
    }

    /**
     * Builds from RetrofitProvider.createRetrofitBuilder without a ClientHolder and without a
     * custom converter, so the TaskGroupResponse is decoded by whatever converter that builder
     * installs.
     */
    public LiveData<Resource2<TaskGroupResponse>> getTaskGroups(String courseId) {
        return RetrofitProvider.createRetrofitBuilder()
                .build(DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .getGroupList(courseId);
    }

    /**
     * Sends moveActive with aids and planId; parseStatusMessages handles the reply.
     */
    public LiveData<Resource2<Result>> queryPlan(String aids, String planId) {
        return new HttpClientBuilder()
               .setJsonConverter(new ResponseConverter<Result>() {
                   @Override
                   public Result convert(ResponseBody value) throws IOException {
                       String raw = value.string();
                       return resultParser.parseStatusMessages(raw);
                   }
               })
               .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
               .create(TaskApi.class)
               .moveActive(aids, planId);
    }

    /**
     * Like fetchByUrl, this returns an unexecuted Call against the literal base URL. It calls
     * getRawResult instead and parses with parseStatusMessage rather than parseResultMessage.
     */
    public Call<Result> fetchByUrlRaw(String url) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseStatusMessage(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://mobilelearn.example/")
                .create(TaskApi.class)
                .getRawResult(url);
    }

    /**
     * Sends the caller's data string unchanged as movePlan's only argument and parses the reply
     * with parseStatusMessages.
     */
    public LiveData<Resource2<Result>> submitData(String data) {
        return new HttpClientBuilder()
               .setJsonConverter(new ResponseConverter<Result>() {
                   @Override
                   public Result convert(ResponseBody value) throws IOException {
                       String raw = value.string();
                       return resultParser.parseStatusMessages(raw);
                   }
               })
               .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
               .create(TaskApi.class)
               .movePlan(data);
    }

    /**
     * The token Retrofit is built straight on MOOC1_API_URL and returns TData with no custom
     * parsing.
     */
    public LiveData<Resource2<TData>> listClazzData(String courseId, String cpi, String clazzIds) {
        return RetrofitProvider
              .createTokenRetrofit(DomainConfig.MOOC1_API_URL)
              .create(TaskApi.class)
              .updateClassOrder(courseId, cpi, clazzIds);
    }

    /**
     * Sends data through moveActiveSort, with the same parsing as submitData.
     */
    public LiveData<Resource2<Result>> saveData(String data) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseStatusMessages(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .moveActiveSort(data);
    }

    /**
     * Sends data through moveGroupActiveSort, with the same parsing as submitData and saveData.
     */
    public LiveData<Resource2<Result>> uploadData(String data) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody value) throws IOException {
                        String raw = value.string();
                        return resultParser.parseStatusMessages(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOBILE_LEARN_URL)
                .create(TaskApi.class)
                .moveGroupActiveSort(data);
    }

}
