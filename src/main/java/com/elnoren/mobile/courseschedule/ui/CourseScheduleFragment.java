/*
 * Shows a course timetable in a web page and feeds it data from a local store and from a server
 * call. When the web client is set up, a JsBridge is built whose listener receives each page
 * request as a JSON string plus a callback name. The fragment stores the callback name and week,
 * answers at once from the local store through sendLessonData, and, when reload is 1, also queries
 * the server, saves changed data and answers again. The jsMethod and week fields are shared by
 * these steps, so each reply goes to whatever callback name is current. The role read in onCreate
 * is pushed to the page after each page load.
 */
package com.elnoren.mobile.courseschedule.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.gartetor.to.TData;
import com.elnoren.mobile.courseschedule.CourseScheduleApi;
import com.elnoren.mobile.courseschedule.CourseScheduleEvent;
import com.elnoren.mobile.courseschedule.CourseScheduleManager;
import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.schedule.ScheduleManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课表页面
 */
@NBSInstrumented
public class CourseScheduleFragment extends WebAppViewerFragment {

    /**
     * Supplies the timetable page URL; set in initJsBridge, so it is null until setupWebClient has
     * run, and both URL loaders read it.
     */
    private CourseScheduleManager scheduleHelper;
    private com.elnoren.mobile.courseschedule.ui.JsBridge jsBridge;
    /**
     * Local store of ScheduleInfo and WeekInfo rows keyed by the account puid, read and written by
     * the request, save and send steps.
     */
    private ScheduleManager scheduleDao;
    /**
     * Stays 0 when there are no arguments or no entry, and applyRole sends nothing for 0 or below.
     */
    private int role;
    // js 当前操作的js交互方法
    private String jsMethod;
    // 当前展示课表的第几周
    private String week;

    /**
     * Argument key under which callers pass the int role.
     */
    public static final String ROLE_KEY = "kebiao_role";

    /**
     * Calls the parent's setup before building the bridge, which reads its web view from
     * webClient.
     */
    @Override
    public void setupWebClient() {
        super.setupWebClient();
        initJsBridge();
    }

    /**
     * Always finishes the host activity and reports the event as handled, without calling the
     * parent's handling.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readRoleArgument();
    }

    /**
     * EventBus handler on the main thread: any CourseScheduleEvent reloads the timetable URL,
     * skipped when there is no web view or ImageLoader2 reports its context's activity as
     * destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLoadUrl(CourseScheduleEvent event) {
        if (webClient.getWebView() != null) {
            if (!ImageLoader2.isActivityDestroyed(webClient.getWebView().getContext())) {
                NBSWebLoadInstrument.loadUrl((View) webClient.getWebView(), scheduleHelper.getHtmlUrl());
            }
        }

    }

    /**
     * Ignores the given html and loads the helper's URL instead.
     */
    @Override
    public void loadHtml(String html) {
        NBSWebLoadInstrument.loadUrl((View) webClient.getWebView(), scheduleHelper.getHtmlUrl());
    }

    private void readRoleArgument() {
        Bundle args = getArguments();
        if (args != null) {
            role = args.getInt(ROLE_KEY, 0);
        }
    }

    /**
     * Builds the bridge on the current web view and handler and installs the listener; JsBridge
     * runs that listener on the handler.
     */
    private void initJsBridge() {
        // 课表html 加载指定的url
        scheduleHelper = CourseScheduleManager.getInstance(getContext());
        jsBridge = new com.elnoren.mobile.courseschedule.ui.JsBridge(webClient.getWebView(), getHandler());
        // 课表数据库初始化
        scheduleDao = ScheduleManager.getInstance(getContext());
        jsBridge.setJsListener(new com.elnoren.mobile.courseschedule.ui.JsBridge.JsMethodListener() {
            @Override
            public void onJsMethodCall(String jsonString, String method) {
                try {
                    // Stored before parsing, so malformed JSON still updates the callback name but
                    // sends no reply; later replies after a network response use this name.
                    jsMethod = method;
                    JSONObject object = new JSONObject(jsonString);
                    // optString gives an empty string when week is missing, and sendLessonData
                    // then fills it from the stored current week. Example: {"week":"3","reload":1}
                    // sends stored lessons for week 3, then requests fresh data.
                    week = object.optString("week");
                    String queryType = object.optString("queryType");
                    // optInt gives 0 when reload is missing, so only an explicit 1 starts a server
                    // request.
                    int reload = object.optInt("reload");
                    String requestUrl = object.optString("requestUrl");
                    // 每次回调从数据库中取用户课表数据给到web
                    sendLessonData();
                    // 从云端拉取新的数据
                    if (reload == 1) {
                        requestSchedule(requestUrl, queryType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从云端请求课表数据
     *
     * @param requestUrl 接口要调用的URL
     * @param queryType  查询类型
     */
    private void requestSchedule(String requestUrl, String queryType) {
        // The stored codes go with the request and stay null when nothing is stored for this puid;
        // the reply's change flags are checked in saveScheduleData.
        ScheduleInfo schedule = scheduleDao.getSchedule(AccountManager.getInstance().getAccount().getPuid());
        String curriculumCode = null;
        String lessonCode = null;
        if (schedule != null) {
            curriculumCode = schedule.getCurriculumCode();
            lessonCode = schedule.getLessonCode();
        }

        // The reply arrives as LiveData observed with this fragment as lifecycle owner, so the
        // callback only runs while the fragment is at least started.
        RetrofitProvider.createTokenRetrofit("https://schedule.example/")
                .create(CourseScheduleApi.class)
                .queryCurriculum(requestUrl, AccountManager.getInstance().getAccount().getPuid(), curriculumCode, lessonCode, queryType)
                .observe(this, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> response) {
                        if (response.isSuccess()) {
                            TData<String> data = response.data;
                            // Only a result code of 1 with a body is saved; any other reply leaves
                            // the store and the page unchanged.
                            if (data != null && data.getResult() == 1) {
                                // 保存页面需要使用的参数到数据库
                                saveScheduleData(data.getData());
                            }
                        }
                    }
                });
    }

    // 保存课表数据
    private void saveScheduleData(String data) {
        // Each part of the reply is taken only when its change flag is 1 and its code is
        // non-empty; with both flags 0 nothing is written, but sendLessonData still runs.
        if (TextUtils.isEmpty(data)) return;
        try {
            JSONObject object = new JSONObject(data);
            int curriculumChangeFlag = object.optInt("curriculumChangeFlag");
            String curriculumCode = object.optString("curriculumCode");
            JSONObject curriculum = object.optJSONObject("curriculum");
            int lessonChangeFlag = object.optInt("lessonChangeFlag");
            String lessonCode = object.optString("lessonCode");
            JSONObject allLessons = object.optJSONObject("allLessons");

            // Starts from the stored row so a part whose flag is 0 keeps its old code and content;
            // a new row only gets the puid.
            ScheduleInfo schedule = scheduleDao.getSchedule(AccountManager.getInstance().getAccount().getPuid());
            if (schedule == null) {
                schedule = new ScheduleInfo();
                schedule.setPuid(AccountManager.getInstance().getAccount().getPuid());
            }

            if (curriculumChangeFlag == 1 && !TextUtils.isEmpty(curriculumCode)) {
                schedule.setCurriculumCode(curriculumCode);
                if (curriculum != null) {
                    schedule.setCurriculum(curriculum.toString());
                    // 获取当前周次
                    String currentWeek = curriculum.optString("currentWeek");
                    if (!TextUtils.isEmpty(currentWeek)) {
                        schedule.setCurrentWeek(currentWeek);
                    }
                }
            }

            if (lessonChangeFlag == 1 && !TextUtils.isEmpty(lessonCode)) {
                schedule.setLessonCode(lessonCode);
                if (allLessons != null) {
                    // 最后添加到数据库的课程
                    ArrayList<WeekInfo> weekInfos = new ArrayList<>();
                    // Each key of allLessons becomes one WeekInfo, with the key as its week and
                    // the value's text as its lesson; {"1":[...],"2":[...]} gives two rows, for
                    // weeks 1 and 2.
                    for (Iterator<String> keys = allLessons.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        WeekInfo info = new WeekInfo();
                        info.setWeek(key);
                        info.setPuid(AccountManager.getInstance().getAccount().getPuid());
                        info.setLesson(allLessons.optString(key));
                        weekInfos.add(info);
                    }
                    if (!weekInfos.isEmpty()) {
                        scheduleDao.saveWeekInfos(weekInfos);
                    }
                }
            }

            // The schedule row is saved only when at least one flag is 1.
            if (curriculumChangeFlag == 1 || lessonChangeFlag == 1) {
                scheduleDao.saveSchedule(schedule);
            }
            // 通知web界面更新课表数据
            sendLessonData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置角色
    private void applyRole() {
        // Skipped before the bridge exists and for role 0 or below; role 2 makes the page run
        // Schedule.setRole(2).
        if (jsBridge != null && role > 0) {
            jsBridge.callJs("Schedule.setRole(%d)", role);
        }
    }

    // 更新json数据.用于网络或本地数据更新 传递到页面
    private void sendLessonData() {
        // Builds the reply from the store for the current puid and week: curriculum as an object
        // and that week's lessons as an array, each left out when absent, so the page may get {}.
        try {
            JSONObject object = new JSONObject();
            ScheduleInfo schedule = scheduleDao.getSchedule(AccountManager.getInstance().getAccount().getPuid());
            // A week sent by the page wins; otherwise the stored current week is used and kept in
            // the field for later calls.
            if (TextUtils.isEmpty(week) && schedule != null && !TextUtils.isEmpty(schedule.getCurrentWeek())) {
                week = schedule.getCurrentWeek();
            }
            WeekInfo weekInfo = scheduleDao.getWeekInfo(AccountManager.getInstance().getAccount().getPuid(), week);
            if (schedule != null && !TextUtils.isEmpty(schedule.getCurriculum())) {
                object.put("curriculum", new JSONObject(schedule.getCurriculum()));
            }
            if (weekInfo != null && !TextUtils.isEmpty(weekInfo.getLesson())) {
                object.put("lessonArray", new JSONArray(weekInfo.getLesson()));
            }
            LogFacade.createWriter().logger().i(WebAppViewerFragment.class.getSimpleName(), jsMethod + " = setLessonData = " + object);
            // With jsMethod cb the page runs cb({...}); a parse failure on stored text sends
            // nothing.
            jsBridge.callJs(jsMethod + "(%s)", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        // 设置角色
        applyRole();
    }
}
