/*
 * Runs the course screens' network requests through one process-wide instance. Each method sets up
 * an HttpClientBuilder with a converter that turns the response body into a model. It builds that
 * against a client holder and a base URL, creates a Retrofit API interface, calls one endpoint and
 * returns the resulting LiveData<Resource2<...>>. submitCourseInfo and checkVisitStatus instead
 * hand the call to a retrofit Callback. Converters parse through the shared CourseJsonParser in
 * parser or the CourseParser in api. VerifiedResponseParser converters also receive the caller's
 * LifecycleOwner and VerificationCallback. getCourseList uses a stored timestamp to decide whether
 * a cookie request is made at all or an already successful Result is returned.
 */
package com.elnoren.mobile.course.persistence;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.config.DomainConfig;
import app.config.FeatureFlags;
import app.course.api.ClassApi;
import app.course.api.UrlBuilder;
import app.api2.JobStatusData;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;
import app.util4.SpUtils;
import app.content.GsonHolder;
import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import com.elnoren.fanya.common.model.GearBeanParser;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.note.TListData;
import com.elnoren.study.contacts.ContactPersonInfo;
import app.course.api.CourseApi;
import app.course.api.CourseUrls;
import app.resource.db.CourseResourceDao;
import com.elnoren.mobile.ApiUrls;
import okhttp3.MultipartBody;

/**
 * Apart from the static instance, its fields are the two parsers and the resource DAO, all set
 * while the object is constructed; methods keep no per-request state in fields.
 */
public class CourseRepository {
    /**
     * getInstance writes this under the class lock. Being volatile, a finished construction
     * becomes visible to threads that read it without taking the lock.
     */
    public static volatile CourseRepository instance;
    /**
     * Set once in the constructor and read by every converter that goes through getParser.
     */
    public CourseJsonParser parser;
    public CourseRepository(){
        parser = new CourseJsonParser();
    }

    /**
     * The anonymous converters call this with CourseRepository.this, so they parse through the
     * parser of the repository that built the request.
     */
    public static CourseJsonParser getParser(CourseRepository repository){
        return repository.parser;
    }

    /**
     * Double-checked lazy singleton. The field is volatile, so another thread sees a fully
     * built instance.
     */
    public static CourseRepository getInstance(){
        if(instance==null){
            synchronized (CourseRepository.class){
                if(instance==null){
                    instance = new CourseRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The stored time defaults to 0 when absent, so with no saved value the refresh path is taken.
     * isMirror equal to 1 picks the fid-based student cookie; any other value picks the passport
     * cookie.
     */
    public LiveData<Resource2<Result>> getCourseList(int isMirror, String fid){
        long cookie_lastTime = SpUtils.getLong3(AppLifecycleManager.getInstance().getApplication(),"course","last_update_cookie",0L);
        LogFacade.createWriter().getLogger().debug("studentCourse","cookie_lastTime_"+cookie_lastTime);
        // 1000*60*30 is 1,800,000 ms, i.e. 30 minutes. A timestamp stored 31 minutes ago exceeds
        // the limit and triggers a refresh; one stored 10 minutes ago does not.
        if(System.currentTimeMillis()-cookie_lastTime>1000*60*30){
            // The global cookieLoaded flag is cleared before the cookie request is even started,
            // so anything reading it from here on sees false.
            FeatureFlags.cookieLoaded = false;
            if(isMirror==1)
                return getStudentCookie(fid);
            else
                return getPassportCookie();
        }else {
            // Fresh cookie: the LiveData is filled synchronously with a status-1 Result, so
            // observers get success with no network call. LiveData.setValue requires the main
            // thread, so this branch must be reached from it.
            MutableLiveData<Resource2<Result>> data = new MutableLiveData<>();
            Result result = new Result();
            result.setStatus(1);
            data.setValue(Resource2.success(result));
            return data;
        }
    }

    /**
     * Builds the class-membership URL from the logged-in account's puid plus courseId, clazzId and
     * fid. parseStudentInClazz receives the body together with clazzId, fid and owner.
     */
    public LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(String courseId,
                                                                String clazzId,
                                                                String fid,
                                                                LifecycleOwner owner,
                                                                VerificationCallback verificationCallback){
        Account account = AccountManager.getInstance().getAccount();
        String url = UrlBuilder.getClazzPersonUrl(courseId,clazzId,account.getPuid(),fid);

        // The trailing true fills the same constructor slot that loadCourse fills from its verify
        // argument. The other verified converters pass three arguments, or two in
        // loadCourseByUnit.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<StudentInClazzResult>(
                        AppLifecycleManager.getInstance().getApplication(),owner,verificationCallback,true) {
                    @Override
                    public StudentInClazzResult convert(String rawData) throws IOException {
                        // URL and raw body are logged under the studentCourse tag before parsing,
                        // so the log holds the input even if parsing throws.
                        LogFacade.createWriter().getLogger().debug("studentCourse","student_in_clazz_url_"+url);
                        LogFacade.createWriter().getLogger().debug("studentCourse","student_in_clazz_response_data_"+rawData);
                        return getParser(CourseRepository.this).parseStudentInClazz(rawData,clazzId,fid,owner);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getStudentInClazz(url);
    }

    /**
     * Fetches a caller-given URL through ClassApi.getResultByTag and reads it with parseStatus.
     * fetchStatusResult uses the same parser but the getResult endpoint method.
     */
    public LiveData<Resource2<Result>> fetchStatusByUrl(String url, LifecycleOwner owner,VerificationCallback verCallback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(),owner, verCallback) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseStatus(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getResultByTag(url);
    }

    /**
     * Same request as fetchBasicResult: getResultByUrl against MOOC1_API_URL, parsed with
     * parseStudentList.
     */
    public LiveData<Resource2<Result>> fetchParsedResult(String url,LifecycleOwner owner, VerificationCallback verificationCallback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(),owner, verificationCallback) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseStudentList(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getResultByUrl(url);
    }

    /**
     * Starts from RetrofitProvider's token builder, adds MirrorTokenInterceptor as a network
     * interceptor and targets PanConfig.yunPanUrl instead of a MOOC base. The body is decoded by
     * Gson straight into CloudMediaResponse with no verification step. The account puid, an empty
     * string and objectId are the three getMediaInfo arguments, in that order.
     */
    public LiveData<Resource2<CloudMediaResponse>> getCloudMedia(String objectId){
        Account account = AccountManager.getInstance().getAccount();
        return RetrofitProvider.createRetrofitBuilderWithToken()
                .addNetworkInterceptors(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody responseBody) throws IOException {
                        String resp = responseBody.string();
                        return GsonHolder.gson().fromJson(resp,CloudMediaResponse.class);
                    }
                })
        .build(PanConfig.yunPanUrl)
        .create(DalneTiaApi.class)
        .getMediaInfo(account.getPuid(),"",objectId);
    }

    /**
     * The ids are sent as a parameter map keyed clazzId, courseId and cpi, where personId is the
     * value under cpi.
     */
    public LiveData<Resource2<Result<CourseAuthority>>> getCourseAuthority(String personId,
                                                         String courseId,
                                                         String clazzId,
                                                         LifecycleOwner owner,
                                                         VerificationCallback verificationCallback){
        HashMap<String,String> params = new HashMap<>();
        params.put("clazzId",clazzId);
        params.put("courseId",courseId);
        params.put("cpi",personId);

        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result<CourseAuthority>>(
                        AppLifecycleManager.getInstance().getApplication(),owner,verificationCallback) {
                    @Override
                    public Result<CourseAuthority> convert(String rawData) throws IOException {
                        // A new DetailResponseParser from the chapter-detail package is created
                        // for each response; this repository's parser is not used here.
                        com.elnoren.fanya.aphone.ui.chapter.detail.persistence.DetailResponseParser parser =
                                new com.elnoren.fanya.aphone.ui.chapter.detail.persistence.DetailResponseParser();
                        return parser.parseCourseAuthority(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getCourseSetting(params);
    }

    public LiveData<Resource2<Course>> getCourseDetail(String personId,String courseId,LifecycleOwner owner,VerificationCallback verificationCallback){
        // UrlBuilder.getCourseUrl takes personId first and courseId second, the reverse of this
        // method's parameter order.
        String url = UrlBuilder.getCourseUrl(personId,courseId);
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Course>(
                        AppLifecycleManager.getInstance().getApplication(),owner,verificationCallback) {
                    @Override
                    public Course convert(String rawData) throws IOException {
                        LogFacade.createWriter().getLogger().debug("studentCourse","knowledge_list_url"+url);
                        LogFacade.createWriter().getLogger().debug("studentCourse","knowledge_list_response_data_"+rawData);
                        return getParser(CourseRepository.this).parseCourse(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getCourse(url);
    }

    public LiveData<Resource2<Clazz>> getClazzDetail(String clazzId,String personId,LifecycleOwner owner,VerificationCallback verificationCallback){
        // getClazzUrl takes clazzId then personId; the body is read with parseClazz into a Clazz.
        String url = UrlBuilder.getClazzUrl(clazzId,personId);
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Clazz>(
                        AppLifecycleManager.getInstance().getApplication(),owner,verificationCallback) {
                    @Override
                    public Clazz convert(String rawData) throws IOException {
                        LogFacade.createWriter().getLogger().debug("studentCourse","knowledge_list2_url"+url);
                        LogFacade.createWriter().getLogger().debug("studentCourse","knowledge_list2_data"+rawData);
                        return getParser(CourseRepository.this).parseClazz(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getClazz(url);
    }

    /**
     * Fetches a caller-supplied URL and reads it with parseCheckResult into JobStatusData.
     */
    public LiveData<Resource2<JobStatusData>> getTaskInfo(String url,LifecycleOwner owner,VerificationCallback verificationCallback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<JobStatusData>(
                        AppLifecycleManager.getInstance().getApplication(),owner,verificationCallback) {
                    @Override
                    public JobStatusData convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseCheckResult(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class).getDataByUrl(url);
    }

    /**
     * Asks for the job status of several chapter nodes in one request and returns the list the
     * parser builds from the caller's knowledges.
     */
    public LiveData<Resource2<List<Knowledge>>> getKnowledgeStatus(String courseId,
                                                     String clazzId,
                                                     String personId,
                                                     List<Knowledge> knowledges,
                                                     LifecycleOwner owner,
                                                     VerificationCallback callback){
        // Base URL is MOOC1_API_URL when FeatureFlags.USE_MOOC1_API is set and MOOC_BASE_URL
        // otherwise. The flag is read once per call.
        String jobUrl = (FeatureFlags.USE_MOOC1_API)?DomainConfig.MOOC1_API_URL: DomainConfig.MOOC_BASE_URL;
        Account account = AccountManager.getInstance().getAccount();
        String puid = account.getPuid();
        // An empty puid is replaced by an empty string before it is put under userid.
        if(StringUtils3.isEmpty(puid))
            puid="";

        StringBuilder builder = new StringBuilder();
        // Null entries are skipped: for knowledges with ids 12, null and 34 the builder holds
        // "12,34," before trimming.
        for(Knowledge k:knowledges) {
            if(k==null)
                continue;
            builder.append(k.id);
            builder.append(",");
        }
        // Removes only the trailing comma, giving "12,34". For an empty or all-null list nothing
        // was appended, the guard skips the deletion and nodes is sent as an empty string.
        if(builder.length()>0)
            builder.deleteCharAt(builder.length()-1);

        Map<String, String> options = new HashMap<>();
        options.put("userid", puid);
        // cpi is added only for a non-empty personId; the other six keys are put on every call.
        if(!StringUtils3.isEmpty(personId))
            options.put("cpi", personId);
        options.put("courseid", courseId);
        options.put("clazzid", clazzId);
        // Current epoch milliseconds at the moment the request is built.
        options.put("time", String.valueOf(System.currentTimeMillis()));
        options.put("nodes", builder.toString());
        options.put("view", "json");

        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<List<Knowledge>>(
                        AppLifecycleManager.getInstance().getApplication(),owner,callback) {
                    @Override
                    public List<Knowledge> convert(String rawData) throws IOException {
                        LogFacade.createWriter().getLogger().debug("studentCourse","job_status_response_data_"+rawData);
                        // The caller's own knowledges list, not a copy, is handed to
                        // fillKnowledgeCounts together with the response body.
                        return getParser(CourseRepository.this).fillKnowledgeCounts(rawData,knowledges);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,jobUrl)
                .create(ClassApi.class)
                .getJobNodesMap(options);
    }

    /**
     * getCourseList calls this when isMirror is not 1. A plain ResponseConverter is used, so no
     * verification callback is involved.
     */
    public LiveData<Resource2<Result>> getPassportCookie(){
        String url = UrlBuilder.getCookieUrl();
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String rawData = responseBody.string();
                        // parseCookieVerify alone decides the Result; the LiveData carries
                        // whatever status it sets.
                        return getParser(CourseRepository.this).parseCookieVerify(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,"https://passport.example/")
                .create(ClassApi.class)
                .getResultByRef(url);
    }

    /**
     * 获取学生cookie
     */
    public LiveData<Resource2<Result>> getStudentCookie(String fid){
        // getCourseList calls this when isMirror is 1. The URL is built from fid and read with
        // parseCookieStatus, against the same passport base as getPassportCookie.
        String url = UrlBuilder.getCookiesUrl(fid);
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String rawData = responseBody.string();
                        LogFacade.createWriter().getLogger().debug("studentCourse","student_cookie_url_"+url);
                        LogFacade.createWriter().getLogger().debug("studentCourse","student_cookie_response_data_"+rawData);
                        return getParser(CourseRepository.this).parseCookieStatus(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,"https://passport.example/")
                .create(ClassApi.class)
                .getResultByCode(url);
    }

    public LiveData<Resource2<Result>> getCourseSyncStatus(LifecycleOwner owner,String courseId, String classId, String personId,VerificationCallback callback){
        // The course, class and person ids and the fixed "json" view go to getCourseDetails as
        // separate arguments, not as a prebuilt URL.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(),owner,callback) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseStudentCourseDetails(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getCourseDetails(courseId,classId,personId,"json");
    }

    /**
     * Parses a homework list URL into TDataListOld<HomeworkInfo> through parseHomeworkList.
     */
    public LiveData<Resource2<TDataListOld<HomeworkInfo>>> getHomeworkList(String url, LifecycleOwner owner, VerificationCallback callback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<TDataListOld<HomeworkInfo>>(
                        AppLifecycleManager.getInstance().getApplication(),owner,callback) {
                    @Override
                    public TDataListOld<HomeworkInfo> convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseHomeworkList(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getHomeworkList(url);
    }

    /**
     * Reads an integer-valued Result from the URL through parseHomeworkStatus.
     */
    public LiveData<Resource2<Result<Integer>>> getCountResult(String url, LifecycleOwner owner, VerificationCallback callback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result<Integer>>(
                        AppLifecycleManager.getInstance().getApplication(),owner,callback) {
                    @Override
                    public Result<Integer> convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseHomeworkStatus(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getIntResult(url);
    }

    /**
     * 提交课程信息，附带单位是否有镜像的标识
     */
    public void submitCourseInfo(String courseId, String clazzId, String fid,int isMirror,final Callback<String> callback){
        // An empty fid falls back to the logged-in account's fid, so the fid parameter and the
        // mirror lookup below use the same value.
        Account account = AccountManager.getInstance().getAccount();
        if(StringUtils3.isEmpty(fid))
            fid=account.getFid();
        Map<String,String> params=new HashMap<>();
        params.put("fid",fid);
        params.put("courseId",courseId);
        params.put("uid",account.getPuid());
        // isfidios reports whether DomainSwitcher finds a mirror for that fid. iscourseIos is the
        // caller's flag as decimal text, so isMirror 1 gives "1". The two are independent: one
        // comes from the lookup, the other from the argument.
        boolean mirrorFound = DomainSwitcher.findMirror(fid)!=null;
        params.put("isfidios",mirrorFound?"true":"false");
        params.put("iscourseIos",""+isMirror);
        // clazzIds is sent only when a class id is given; otherwise the key is absent from the
        // map.
        if(!StringUtils3.isEmpty(clazzId))
            params.put("clazzIds",clazzId);
        // No LiveData here: the raw response text goes unparsed to the caller's Callback through
        // enqueue, which runs the call asynchronously.
        new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<String>() {
                    @Override
                    public String convert(ResponseBody responseBody) throws IOException {
                        return responseBody.string();
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOBILE_LEARN_URL)
                .create(ClassApi.class)
                .addIosUnitForStu(params)
                .enqueue(callback);
    }

    /**
     * Same parser as fetchStatusByUrl, but the request goes through ClassApi.getResult.
     */
    public LiveData<Resource2<Result>> fetchStatusResult(String url,LifecycleOwner owner, VerificationCallback verificationCallback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(),owner, verificationCallback) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseStatus(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getResult(url);
    }

    /**
     * Builds the same request as fetchParsedResult: getResultByUrl with parseStudentList.
     */
    public LiveData<Resource2<Result>> fetchBasicResult(String url,LifecycleOwner owner, VerificationCallback verificationCallback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(),owner, verificationCallback) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseStudentList(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getResultByUrl(url);
    }

    /**
     * 请求章节访问状态，验证通过后重新请求
     */
    public void checkVisitStatus(final String courseId, final String clazzId, final String chapterId,
                          final String puid, final Callback<String> callback, LifecycleOwner owner){
        // Unlike the DEFAULT_CLIENT calls, this request goes through SIGN_CLIENT to FYSTAT_URL.
        final String url = UrlBuilder.getChapterUrl(courseId, clazzId, chapterId, puid);
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<String>(AppLifecycleManager.getInstance().getApplication(),owner,new VerificationCallback(){

                    @Override
                    public void onVerificationDone() {
                        // Once verification is done the whole method runs again with the same
                        // arguments. That builds a new converter and a new request and passes the
                        // same caller Callback to its enqueue.
                        checkVisitStatus(courseId,clazzId,chapterId,puid,callback,owner);
                    }
                }) {
                    @Override
                    public String convert(String rawData) throws IOException {
                        LogFacade.createWriter().getLogger().debug("studentCourse","visit_status_url"+url);
                        LogFacade.createWriter().getLogger().debug("studentCourse","visit_status_response_data_"+rawData);
                        // The body is returned unchanged after logging, so the caller's Callback
                        // receives raw text.
                        return rawData;
                    }
                })
                .build(RetrofitProvider.ClientHolder.SIGN_CLIENT,DomainConfig.FYSTAT_URL)
                .create(ClassApi.class)
                .getRawString(url).enqueue(callback);
    }

    /**
     * Parser used by every method from postParams to loadByUrl. As a field initializer it is set
     * before the constructor body runs.
     */
    public CourseParser api = new CourseParser();


    /**
     * Obtained through the application context when the repository is created, so the first
     * getInstance call also performs this DAO lookup.
     */
    public CourseResourceDao requestClient = CourseResourceDao.getInstance(AppLifecycleManager.getInstance().getApplication());


    /**
     * Posts the params map to the given URL; success is judged by parseSuccess.
     */
    public LiveData<Resource2<Result>> postParams(final String url, final HashMap<String, Object> params, LifecycleOwner owner, VerificationCallback callback) {
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result convert(String raw) throws IOException {
                        return api.parseSuccess(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .postActiveUrlData(url, params);
    }

    public LiveData<Resource2<Knowledge>> loadKnowledge(String courseId, String knowledgeId, LifecycleOwner owner, VerificationCallback callback) {
        // The query fields are fixed to name, id and the card fields id, title, cardorder and
        // description. knowledgeId fills the first %s and courseId the second.
        String url = String.format(DomainConfig.MOOC1_API_URL+ "gas/knowledge?id=%s&courseid=%s&fields=name,id,card.fields(id,title,cardorder,description)&view=json",
                knowledgeId, courseId);
        // Built per call and captured by the converter, which passes it to parseKnowledge together
        // with the body.
        final GearBeanParser parser = new GearBeanParser<>(Knowledge.class);
        if (FeatureFlags.REPLACE_BASE_URL) {
            url.replace(DomainConfig.MOOC_BASE_URL, DomainConfig.MOOC1_API_URL);
        }
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Knowledge>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Knowledge convert(String raw) throws IOException {
                        return api.parseKnowledge(parser, raw);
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
        // Uses TOKEN_CLIENT and a plain converter, so no verification step. page and pageSize go
        // straight to getClazzManage along with a fixed empty string and 1.
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<List<TeacherAssignClazz>>>() {
                    @Override
                    public Result<List<TeacherAssignClazz>> convert(ResponseBody value) throws IOException {
                        String result = value.string();
                        return api.parseAssignClazzes(result);
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getClazzManage(courseId, page, pageSize,"",1);
    }

    public LiveData<Resource2<Course>> loadCourse(String courseId, String personId, LifecycleOwner owner, boolean verify, VerificationCallback callback) {
        // Produces, for example, GAS_URL +
        // "course?id=42&personid=7&fields=id,name,...,knowledge.fields(...)&view=json". With an
        // empty personId the &personid part is left out.
        StringBuilder sb = new StringBuilder(ApiUrls.GAS_URL);
        sb.append("course?");
        sb.append("id=").append(courseId);
        if (!StringUtils3.isEmpty(personId)) {
            sb.append("&personid=").append(personId);
        }
        sb.append("&fields=");
        String format = "id,name,bulletformat,mappingcourseid,imageurl,teacherfactor," +
                "unfinishedJobcount,jobcount,state,knowledge.fields(id,name,indexOrder," +
                "parentnodeid,status,layer,label,jobcount)";
        sb.append(format);
        sb.append("&view=");
        sb.append("json");

        if (FeatureFlags.REPLACE_BASE_URL) {
            // Overwrites the first MOOC_BASE_URL.length() characters with MOOC1_API_URL. The swap
            // therefore needs GAS_URL to begin with exactly MOOC_BASE_URL.
            sb.replace(0, DomainConfig.MOOC_BASE_URL.length(), DomainConfig.MOOC1_API_URL);
        }
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Course>(AppLifecycleManager.getInstance().getApplication(), owner, callback, verify) {
                    @Override
                    public Course convert(String raw) throws IOException {
                        return api.parseCourse(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getCourse(sb.toString());
    }

    public LiveData<Resource2<Course>> loadCourseByUnit(String courseId, String unitId, String personId, LifecycleOwner owner, VerificationCallback callback) {
        // The URL comes from CourseUrls.getKnowledgeListUrl and the request targets MOOC2_ANS_URL.
        // The converter is built from owner and callback only, without the application argument
        // the other verified converters take.
        String url= CourseUrls.getKnowledgeListUrl(courseId, unitId, personId);
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Course>(owner, callback) {
                    @Override
                    public Course convert(String raw) throws IOException {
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
        // Reads a contact list URL into TListData<ContactPersonInfo> through the CourseApi
        // interface, using parseContactList.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<TListData<ContactPersonInfo>>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public TListData<ContactPersonInfo> convert(String raw) throws IOException {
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
        // Same POST as postParams and postMapRequest; only the parser differs, parseStatusCode
        // here.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result convert(String raw) throws IOException {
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
        // Same POST as postParams and postMapResult, read here with parseSimpleResult.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result convert(String raw) throws IOException {
                        return api.parseSimpleResult(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .postActiveUrlData(url, params);
    }

    public LiveData<Resource2<Result>> uploadMultipart(MultipartBody multipartBody, LifecycleOwner owner, VerificationCallback callback) {
        // Uploads the multipart body and reads the reply with parseImageUrl.
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, callback) {
                    @Override
                    public Result convert(String raw) throws IOException {
                        return api.parseImageUrl(raw);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .uploadFile(multipartBody);
    }

    public LiveData<Resource2<Result>> loadChapter(String courseId, String chapterId, LifecycleOwner
            owner, VerificationCallback callback) {
        // The URL comes from app.api2.ApiUrls.deleteChapterUrl, is sent through fetchResultStatus
        // and is read with parseSimpleData.
        String url = app.api2.ApiUrls.deleteChapterUrl(courseId, chapterId);
        return new HttpClientBuilder()
                .setJsonConverter(
                        new VerifiedResponseParser<Result>(
                                AppLifecycleManager.getInstance().getApplication(), owner, callback
                        ) {

                            @Override
                            public Result convert(String raw) throws IOException {
                                return api.parseSimpleData(raw);
                            }
                        }
                )
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(api.service.CourseApi.class)
                .fetchResultStatus(url);
    }

    public LiveData<Resource2<Result>> loadAssignClazzes(int accountType, String urlClass, int state, String classIds) {
        // All four arguments go straight to updateClassAssigned. The body is read with
        // parseStatusMessage, and no verification converter is involved.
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

    public LiveData<Resource2<Result>> loadByUrl(String url) {
        // Fetches any URL through CourseApi.getResultByUrl with a plain converter and parseStatus.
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
