/*
 * Fetches per-course and per-class counts and statuses from several services, and keeps task red
 * counts in a local database. Each network method builds a new HttpClientBuilder whose converter
 * reads the body and hands it to a MissionResultParser method or to parseRedPoint, then returns
 * the request's LiveData. The course red-count request goes through a verified parser whose retry
 * action repeats it. Database loads deliver only the first value the DAO emits. Inserts run on an
 * io thread and report true on the main thread.
 */
package com.elnoren.mobile.course.persistence;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Nullable;
import app.config.DomainConfig;
import app.course.api.ClassApi;
import app.course.api.CourseApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import app.resource.db.CourseResourceDao;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.util4.CommonUtils2;

public class TaskRedCountRepository {

    public static volatile TaskRedCountRepository instance;
    public TaskRedCountDatabase database;
    public CourseResourceDao messageStore;

    public MissionResultParser parser = new MissionResultParser();

    public TaskRedCountRepository(Context context) {
        // Both stores are built from the application context, so the shared instance holds no
        // reference to a passed Activity or other short-lived context.
        this.database = TaskRedCountDatabase.getInstance(context.getApplicationContext());
        this.messageStore = CourseResourceDao.getInstance(context.getApplicationContext());
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static TaskRedCountRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskRedCountRepository.class) {
                if (instance == null) {
                    instance = new TaskRedCountRepository(context);
                }
            }
        }
        return instance;
    }

    private void reloadTasks(LifecycleOwner owner, String courseId, String classId, String cpi) {
        // Retry action for the verified parser: it sends the same red-point request again with the
        // same arguments.
        fetchCourseRedCount(owner, courseId, classId, cpi);
    }

    public LiveData<Resource2<Result>> fetchCourseRedCount(LifecycleOwner owner, String courseId, String classId, String cpi) {
        HttpClientBuilder builder = new HttpClientBuilder();
        // This local parser hides the parser field inside the method. Its converter parses with
        // parseRedPoint, not with MissionResultParser.
        VerifiedResponseParser<Result> parser = new VerifiedResponseParser<Result>(owner, () -> reloadTasks(owner, courseId, classId, cpi)) {
            @Override
            public Result convert(String json) throws IOException {
                // The raw JSON is stored first because parseRedPoint reads its input from the
                // Result's raw data.
                Result result = new Result();
                result.setRawData(json);
                parseRedPoint(result);
                return result;
            }
        };

        return builder.setJsonConverter(parser)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .getWorkExamRedPoint(courseId, classId, cpi);
    }

    public LiveData<Resource2<Result>> fetchClazzRedCount(String courseId, String clazzId, String joinClazzTime) {
        // The person id sent as cpi comes from the local store, looked up by the current account's
        // uid and this class id.
        String cpi = messageStore.findPersonId(AccountManager.getInstance().getAccount().getUid(), clazzId);
        // A null or blank join time is normalised to empty and then left out of the field map, so
        // joinclasstime is sent only when it has content.
        if (CommonUtils2.isBlank(joinClazzTime)) {
            joinClazzTime = "";
        }
        HashMap<String, String> fieldMap = new HashMap<>();
        if (CommonUtils2.isNotBlank(joinClazzTime)) {
            fieldMap.put("joinclasstime", joinClazzTime);
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                String result = value.string();
                return parser.parseMissionList(result);
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.CLASS_API_URL)
                .create(ClassApi.class)
                .getTaskActiveList(courseId, clazzId, puid, cpi, fieldMap);
    }

    public LiveData<Resource2<Result>> fetchStreamRedCount(String streamName, String vdoid) {
        // The request URL is built from the stream name and video id and passed to getResultByRef
        // on the class API base.
        String url = app.api2.ApiUrls.liveStatusUrl(streamName, vdoid);
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                String result = value.string();
                return parser.parseLiveStatus(result);
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.CLASS_API_URL)
                .create(ClassApi.class)
                .getResultByRef(url);
    }

    public LiveData<Resource2<Result>> fetchGroupRedCount(String groupId, String classId, String bbsid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The class id is sent with a literal prefix, so class id 42 becomes classId42. The second
        // argument is an empty string.
        String url = ApiUrls.getUserCircleTopicStatsUrl(puid, "", bbsid, "classId" + classId);
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                String result = value.string();
                return parser.parseGroupRecent(result);
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, "https://groupyd.example/")
                .create(ClassApi.class)
                .getResultByLink(url);
    }

    public LiveData<Resource2<Result>> fetchTopicStatus(String tpid, String chatId) {
        HttpClientBuilder builder = new HttpClientBuilder();
        ResponseConverter<Result> converter = new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody value) throws IOException {
                String result = value.string();
                // parseStatus reports status 1 whenever the reply is JSON and puts the server's
                // status field in data.
                return parser.parseStatus(result);
            }
        };
        return builder.setJsonConverter(converter)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.CLASS_API_URL)
                .create(ClassApi.class)
                .checkUpCourse(tpid, chatId);
    }

    public LiveData<Boolean> saveRedCount(TaskRedCount count) {
        return insertRedCount(count);
    }

    public LiveData<List<TaskRedCount>> loadRedCounts(String puid) {
        final MediatorLiveData<List<TaskRedCount>> mediatorLiveData = new MediatorLiveData<>();
        final LiveData<List<TaskRedCount>> dbSource = database.getTaskRedCountDao().findLiveByPuid(puid);
        mediatorLiveData.addSource(dbSource, new Observer<List<TaskRedCount>>() {
            @Override
            public void onChanged(@Nullable List<TaskRedCount> taskRedCounts) {
                // Removing the source on the first emission means only the first list the DAO
                // delivers is forwarded. Later database changes do not reach observers.
                mediatorLiveData.removeSource(dbSource);
                mediatorLiveData.postValue(taskRedCounts);
            }
        });
        return mediatorLiveData;
    }


    public LiveData<Boolean> insertRedCount(final TaskRedCount count) {
        final MediatorLiveData<Boolean> mediatorLiveData = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Runs on an io thread because of subscribeOn below. Reading the database through
                // the static accessor gives the same object as the field.
                getDatabase(TaskRedCountRepository.this).getTaskRedCountDao().insert(count);
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        mediatorLiveData.postValue(aBoolean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is only printed and the returned LiveData never
                        // gets a value, so no false is ever delivered.
                        throwable.printStackTrace();
                    }
                });
        return mediatorLiveData;
    }

    /**
     * Static accessor for the instance's MissionResultParser field.
     */
    public static MissionResultParser getParser(TaskRedCountRepository repository) {
        return repository.parser;
    }

    public void parseRedPoint(Result result) {
        String json = result.getRawData();
        // Empty raw data leaves the Result unchanged, and malformed JSON is logged and also leaves
        // it unchanged.
        if (StringUtils3.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rs = jsonObject.optInt("result");
            String msg = jsonObject.optString("msg");
            JSONObject object = jsonObject.optJSONObject("data");
            // Without a data object the red point defaults to 0. It is stored as data only when
            // result is 1, and any other code gives status 0 with errorMsg as the message.
            int redPoint = object != null ? object.optInt("redpoint") : 0;
            if (rs == 1) {
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(redPoint);
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static TaskRedCountDatabase getDatabase(TaskRedCountRepository repository) {
        return repository.database;
    }

}
