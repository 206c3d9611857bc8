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

/**
 * Single shared entry point for course network calls. Each call builds its own HTTP client and
 * converter, and responses are parsed by the shared CourseJsonParser.
 */
public class CourseRepository {
    public static CourseRepository instance;
    public CourseJsonParser parser;
    public CourseRepository(){
        parser = new CourseJsonParser();
    }

    /**
     * Static accessor used from the anonymous converters below so they reach this instance's
     * parser.
     */
    public static CourseJsonParser getParser(CourseRepository repository){
        return repository.parser;
    }

    /**
     * Double-checked lazy singleton. The field is not volatile, so the check alone does not
     * guarantee another thread sees a fully built instance.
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
     * Cookies are refetched only when the last stored update is more than 30 minutes old
     * (1000*60*30 = 1,800,000 ms). A missing timestamp defaults to 0, which always counts as
     * stale. Otherwise it returns an already-successful Result without any request.
     */
    public LiveData<Resource2<Result>> getCourseList(int isMirror, String fid){
        long cookie_lastTime = SpUtils.getLong3(AppLifecycleManager.getInstance().getApplication(),"course","last_update_cookie",0L);
        LogFacade.createWriter().getLogger().debug("studentCourse","cookie_lastTime_"+cookie_lastTime);
        if(System.currentTimeMillis()-cookie_lastTime>1000*60*30){
            // Clears the loaded flag before refetching so other code does not treat the old cookie
            // as current.
            FeatureFlags.cookieLoaded = false;
            // isMirror == 1 uses the student cookie endpoint for the given fid. Any other value
            // uses the passport cookie.
            if(isMirror==1)
                return getStudentCookie(fid);
            else
                return getPassportCookie();
        }else {
            MutableLiveData<Resource2<Result>> data = new MutableLiveData<>();
            Result result = new Result();
            result.setStatus(1);
            data.setValue(Resource2.success(result));
            return data;
        }
    }

    public LiveData<Resource2<StudentInClazzResult>> getStudentInClazz(String courseId,
                                                                String clazzId,
                                                                String fid,
                                                                LifecycleOwner owner,
                                                                VerificationCallback verificationCallback){
        Account account = AccountManager.getInstance().getAccount();
        // Assumes a logged-in account. A null account throws here.
        String url = UrlBuilder.buildStudentInClazzUrl(courseId,clazzId,account.getPuid(),fid);

        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<StudentInClazzResult>(
                        AppLifecycleManager.getInstance().getApplication(),owner,verificationCallback,true) {
                    @Override
                    public StudentInClazzResult convert(String rawData) throws IOException {
                        LogFacade.createWriter().getLogger().debug("studentCourse","student_in_clazz_url_"+url);
                        LogFacade.createWriter().getLogger().debug("studentCourse","student_in_clazz_response_data_"+rawData);
                        // clazzId, fid and owner are passed on to the parser together with the
                        // body.
                        return getParser(CourseRepository.this).parseStudentInClazz(rawData,clazzId,fid,owner);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getStudentInClazz(url);
    }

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

    public LiveData<Resource2<Result>> fetchParsedResult(String url,LifecycleOwner owner, VerificationCallback verificationCallback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(),owner, verificationCallback) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseParsedResult(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,DomainConfig.MOOC1_API_URL)
                .create(ClassApi.class)
                .getResultByUrl(url);
    }

    /**
     * Uses the token-carrying builder plus the mirror token interceptor against the cloud disk
     * base URL. A body Gson cannot map yields null or throws from convert.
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
        .buildWithBaseUrl(PanConfig.yunPanUrl)
        .create(DalneTiaApi.class)
        .getMediaInfo(account.getPuid(),"",objectId);
    }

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
                        // Authority is parsed by the chapter-detail parser, not this repository's
                        // parser.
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
        String url = UrlBuilder.buildKnowledgeListUrl(personId,courseId);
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
        String url = UrlBuilder.buildKnowledgeList2Url(clazzId,personId);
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
                .create(ClassApi.class).getResultByPath(url);
    }

    public LiveData<Resource2<List<Knowledge>>> getKnowledgeStatus(String courseId,
                                                     String clazzId,
                                                     String personId,
                                                     List<Knowledge> knowledges,
                                                     LifecycleOwner owner,
                                                     VerificationCallback callback){
        // The feature flag picks which host serves the job status request.
        String jobUrl = (FeatureFlags.USE_MOOC1_API)?DomainConfig.MOOC1_API_URL: DomainConfig.MOOC_BASE_URL;
        Account account = AccountManager.getInstance().getAccount();
        String puid = account.getPuid();
        // An empty puid is normalized to "" so the "userid" parameter is always present.
        if(StringUtils3.isEmpty(puid))
            puid="";

        StringBuilder builder = new StringBuilder();
        // Joins non-null knowledge ids with commas, e.g. ids 12, 15, 20 give "12,15,20". The
        // trailing comma is removed only when at least one id was added, so an all-null or empty
        // list sends "".
        for(Knowledge k:knowledges) {
            if(k==null)
                continue;
            builder.append(k.id);
            builder.append(",");
        }
        if(builder.length()>0)
            builder.deleteCharAt(builder.length()-1);

        Map<String, String> options = new HashMap<>();
        options.put("userid", puid);
        if(!StringUtils3.isEmpty(personId))
            options.put("cpi", personId);
        options.put("courseid", courseId);
        options.put("clazzid", clazzId);
        // The current time is sent as a request parameter, so the query string differs on each
        // call.
        options.put("time", String.valueOf(System.currentTimeMillis()));
        options.put("nodes", builder.toString());
        options.put("view", "json");

        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<List<Knowledge>>(
                        AppLifecycleManager.getInstance().getApplication(),owner,callback) {
                    @Override
                    public List<Knowledge> convert(String rawData) throws IOException {
                        LogFacade.createWriter().getLogger().debug("studentCourse","job_status_response_data_"+rawData);
                        // The parser fills counts into the same list objects passed in, so callers
                        // see the caller's list updated.
                        return getParser(CourseRepository.this).fillKnowledgeCounts(rawData,knowledges);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,jobUrl)
                .create(ClassApi.class)
                .getJobNodesMap(options);
    }

    /**
     * Not wrapped in a verification parser, so no verification step can run for this call.
     */
    public LiveData<Resource2<Result>> getPassportCookie(){
        String url = UrlBuilder.buildPassportUrl();
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody responseBody) throws IOException {
                        String rawData = responseBody.string();
                        return getParser(CourseRepository.this).parseCookieVerify(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT,"https://passport.example/")
                .create(ClassApi.class)
                .getPassportResult(url);
    }

    /**
     * 获取学生cookie
     */
    public LiveData<Resource2<Result>> getStudentCookie(String fid){
        String url = UrlBuilder.buildStudentCookieUrl(fid);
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
        // An empty fid falls back to the account's fid. The flag is "true" only when a mirror is
        // known for that fid.
        Account account = AccountManager.getInstance().getAccount();
        if(StringUtils3.isEmpty(fid))
            fid=account.getFid();
        Map<String,String> params=new HashMap<>();
        params.put("fid",fid);
        params.put("courseId",courseId);
        params.put("uid",account.getPuid());
        boolean mirrorFound = DomainSwitcher.findMirror(fid)!=null;
        params.put("isfidios",mirrorFound?"true":"false");
        params.put("iscourseIos",""+isMirror);
        // clazzIds is sent only when a class id is given.
        if(!StringUtils3.isEmpty(clazzId))
            params.put("clazzIds",clazzId);
        // Fire-and-forget. The raw body string goes to the caller's callback on whatever thread
        // Retrofit uses to deliver.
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

    public LiveData<Resource2<Result>> fetchBasicResult(String url,LifecycleOwner owner, VerificationCallback verificationCallback){
        return new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(),owner, verificationCallback) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        return getParser(CourseRepository.this).parseParsedResult(rawData);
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
        final String url = UrlBuilder.buildVisitStatusUrl(courseId, clazzId, chapterId, puid);
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<String>(AppLifecycleManager.getInstance().getApplication(),owner,new VerificationCallback(){

                    @Override
                    public void onVerificationDone() {
                        checkVisitStatus(courseId,clazzId,chapterId,puid,callback,owner);
                    }
                }) {
                    @Override
                    public String convert(String rawData) throws IOException {
                        LogFacade.createWriter().getLogger().debug("studentCourse","visit_status_url"+url);
                        LogFacade.createWriter().getLogger().debug("studentCourse","visit_status_response_data_"+rawData);
                        // Returns the body unparsed. The caller interprets the visit status text.
                        return rawData;
                    }
                })
                .build(RetrofitProvider.ClientHolder.SIGN_CLIENT,DomainConfig.FYSTAT_URL)
                .create(ClassApi.class)
                .getRawString(url).enqueue(callback);
    }
}
