/*
 * Shows and edits the permission settings a course grants to one teacher, using the Course and
 * CourseTeacher taken from the launching intent. onCreate picks one of two load paths with the
 * same role test that the toggle handler repeats. When the test holds, only the sync-classroom
 * status is fetched, and if the server marks it shown the list becomes that single item. Otherwise
 * the full permission list is fetched first, and the sync-classroom status is then merged into its
 * matching sub-item. A toggle either sends that one item's state to the sync-classroom endpoint or
 * posts the local status of every item and sub-item at once; authoritySettings is the state all
 * loaders, handlers and the adapter work on.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.AuthoritySetting;
import com.elnoren.mobile.fanya.CourseAuthorityResponse;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.SyncClassRoomResponse;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.DomainConfig;
import app.error.ErrorMessages;
import app.json.JsonUtils;
import app.net2.RetrofitProvider.ClientHolder;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import api.service.CourseApi;

import network.HttpClientBuilder;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

@NBSInstrumented
public class CourseAuthoritySettingActivity extends BaseActivity {

    public CToolbar toolbar;
    public View loadingView;
    public RecyclerView settingList;
    /**
     * Built with the authoritySettings list; every handler changes that list in place and then
     * calls notifyDataSetChanged, so the list field must never be reassigned.
     */
    public SettingAdapter adapter;

    /**
     * Both are read from the "course" and "teacher" intent extras in onCreate, and every request
     * and both role tests dereference them, so the activity needs both extras.
     */
    public Course course;
    public CourseTeacher teacher;

    public NBSTraceUnit traceUnit;

    /**
     * Top-level settings, each of which may carry a sub-set. handleCourseAuthorityResponse refills
     * it with the server list, and handleSyncClassRoomResponse may replace it with one synthetic
     * item.
     */
    public List<AuthoritySetting> authoritySettings = new ArrayList<>();

    /**
     * Only the toolbar's left action is handled, as a back press; any other action is ignored.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == CourseAuthoritySettingActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Must run after setContentView and before any load starts, because every response handler
     * uses adapter and loadingView.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(actionClickListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.course_authority_setting));

        loadingView = findViewById(R.id.loading_view);
        // Stays hidden until a request reports that it is loading.
        loadingView.setVisibility(View.GONE);

        settingList = findViewById(R.id.rv_setting);
        settingList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingAdapter(this, authoritySettings);
        settingList.setAdapter(adapter);
        adapter.setOptionListener(new SettingAdapter.OptionListener() {
            @Override
            public void onOptionChanged(boolean isChecked, AuthoritySetting setting) {
                // The switch sets both the shown state and localStatus to 1 or 0. handleSaveResult
                // resets localStatus to -1 after a successful save, so 0 or 1 marks an item
                // changed since then.
                if (isChecked) {
                    setting.setOpenState(1);
                    setting.setLocalStatus(1);
                } else {
                    setting.setOpenState(0);
                    setting.setLocalStatus(0);
                }
                // Same role test as onCreate: course role 1 with teacher role 0, or course role 2
                // where the signed-in account's puid equals the teacher's user id. Only in that
                // case does the manageCourseActivity item go to its own endpoint; every other
                // toggle, including that item when the test fails, goes through the bulk submit.
                if ((course.role == 1 && teacher.getRole() == 0) ||
                        (course.role == 2 && Objects.equals(AccountManager.getInstance().getAccount().getPuid(), teacher.getUserId()))) {
                    if ("manageCourseActivity".equals(setting.getBackName())) {
                        updateSyncClassRoomSetting(setting);
                    } else {
                        submitAuthoritySettings(setting);
                    }
                } else {
                    submitAuthoritySettings(setting);
                }
            }
        });
    }

    /**
     * Builds the request from the whole list rather than only the toggled item. It posts each
     * item's and sub-item's localStatus as a string keyed by back name, so with A just turned on
     * and B untouched since a save the map is {A: "1", B: "-1"}. Sub-items are put after their
     * parent, so a repeated back name keeps the later value.
     */
    public final void submitAuthoritySettings(final AuthoritySetting authoritySetting) {
        HashMap<String, Object> authorityMap = new HashMap<>();
        for (AuthoritySetting setting : authoritySettings) {
            authorityMap.put(setting.getBackName(), setting.getLocalStatus() + "");
            if (CommonUtils2.allCollectionsNotEmpty(setting.getSubSet())) {
                for (AuthoritySetting subSetting : setting.getSubSet()) {
                    authorityMap.put(subSetting.getBackName(), subSetting.getLocalStatus() + "");
                }
            }
        }
        // The raw body is wrapped in a Result and parsed by parseRawResult, and onSubmitCanceled
        // is the cancel callback.
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(this, () -> onSubmitCanceled()) {
                    @Override
                    public Result convert(String raw) throws IOException {
                        Result result = new Result();
                        result.setRawData(raw);
                        return parseRawResult(result);
                    }
                })
                .build(ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .setAssistantAuth(course.id, "true", teacher.getPersonId(), "json", authorityMap)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        // Loading shows the overlay; success hides it and passes the Result to
                        // handleSaveResult. An error only hides it, so toggled items keep their
                        // new localStatus and are sent again by the next submit.
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleSaveResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Both of these empty methods are the cancel callbacks given to the VerifiedResponseParser
     * instances, so a cancelled save or update runs no code here.
     */
    public static void onSubmitCanceled() {

    }

    public static void onUpdateCanceled() {

    }

    /**
     * Sends the item's current open state (0 or 1) for the teacher's user id rather than the
     * person id. The result is reported by a toast, and on any failure the open state is switched
     * back.
     */
    public final void updateSyncClassRoomSetting(final AuthoritySetting setting) {
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<SyncClassRoomResponse>(this, () -> onUpdateCanceled()) {
                    @Override
                    public SyncClassRoomResponse convert(String raw) throws IOException {
                        return parseSyncClassRoom(raw);
                    }

                })
                .build(ClientHolder.DEFAULT_CLIENT, "https://learning.example/")
                .create(CourseApi.class)
                .setCourseManageStatus(course.id, teacher.getUserId(), setting.getOpenState())
                .observe(this, new Observer<Resource2<SyncClassRoomResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<SyncClassRoomResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleSyncSettingResult(apiResponse.data, setting);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                            CxToast.makeText(CourseAuthoritySettingActivity.this, ErrorMessages.getMessage(apiResponse.throwable)).show();
                            // The flip restores only the shown open state; localStatus keeps the
                            // toggled value.
                            setting.setOpenState(setting.getOpenState() == 1 ? 0 : 1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * A result of 1 counts as success and shows the server's msg. Any other value shows errorMsg
     * and flips openState back, so a switch just turned on goes from 1 back to 0.
     */
    public final void handleSyncSettingResult(final SyncClassRoomResponse response, AuthoritySetting setting) {
        if (response.getResult() == 1) {
            CxToast.makeText(CourseAuthoritySettingActivity.this, response.getMsg()).show();
        } else {
            CxToast.makeText(CourseAuthoritySettingActivity.this, response.getErrorMsg()).show();
            setting.setOpenState(setting.getOpenState() == 1 ? 0 : 1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the synthetic sync-classroom row that is shown when the role test holds. It is always
     * changeable (allowChange 1), and its localStatus is -1, the same value that a successful save
     * leaves.
     */
    public final AuthoritySetting createSettingItem(String title, int openState, String backName) {
        AuthoritySetting setting = new AuthoritySetting();
        setting.setTitle(title);
        setting.setBackName("manageCourseActivity");
        setting.setOpenState(openState);
        setting.setAllowChange(1);
        setting.setLocalStatus(-1);
        return setting;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the NBS gesture instrumentation before normal dispatch, and
        // the framework's return value is passed through.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Status 1 (a JSON status of true) resets localStatus to -1 on every item and sub-item, so the
     * next submit sends -1 for anything not toggled since. Any other status toasts the server
     * message and leaves local statuses as they are.
     */
    public final void handleSaveResult(final Result data) {
        if (data.getStatus() == 1) {
            for (AuthoritySetting setting : authoritySettings) {
                setting.setLocalStatus(-1);
                if (CommonUtils2.allCollectionsNotEmpty(setting.getSubSet())) {
                    for (AuthoritySetting subSetting : setting.getSubSet()) {
                        subSetting.setLocalStatus(-1);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            CxToast.makeText(CourseAuthoritySettingActivity.this, data.getMessage()).show();
        }
    }

    public final void handleCourseAuthorityResponse(final CourseAuthorityResponse response) {
        // The list is replaced only when result is 1. Either way the sync-classroom status is
        // fetched next with false, so that status is merged into the loaded list instead of
        // replacing it.
        if (response.getResult() == 1) {
            List<AuthoritySetting> settings = response.getData();
            authoritySettings.clear();
            authoritySettings.addAll(settings);
            adapter.notifyDataSetChanged();
        }
        loadSyncClassRoom(false);
    }

    public final void loadCourseAuthority() {
        // No JSON converter is set on this request, unlike the others. The course's own personid
        // is sent alongside the teacher's person id, and the chain continues only through
        // handleCourseAuthorityResponse.
        new HttpClientBuilder()
                .build(ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getTeacherPower(course.id, teacher.getPersonId(), course.personid, "json")
                .observe(this, new Observer<Resource2<CourseAuthorityResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseAuthorityResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleCourseAuthorityResponse(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * isSelf decides how handleSyncClassRoomResponse applies the result. It is true from onCreate
     * when the role test holds, and false after the authority list has loaded.
     */
    public final void loadSyncClassRoom(final boolean isSelf) {
        new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<SyncClassRoomResponse>() {
                    @Override
                    public SyncClassRoomResponse convert(ResponseBody response) throws IOException {
                        // The body is read once as a string and mapped by
                        // parseSyncClassRoomResponse.
                        return parseSyncClassRoomResponse(response.string());
                    }
                })
                .build(ClientHolder.DEFAULT_CLIENT, "https://learning.example/")
                .create(CourseApi.class)
                .getCourseManageStatus(course.id, teacher.getUserId())
                .observe(this, new Observer<Resource2<SyncClassRoomResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<SyncClassRoomResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleSyncClassRoomResponse(apiResponse.data, isSelf);
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public final void handleSyncClassRoomResponse(final SyncClassRoomResponse response, boolean isTeacher) {
        // A result other than 1, or missing data, leaves the list unchanged.
        if (response.getResult() != 1 || response.getData() == null) {
            return;
        }
        // With false, only the first sub-item whose back name is manageCourseActivity takes
        // hasPermission as its open state, and the search stops there. Top-level items are not
        // matched, and nothing happens if no sub-item matches.
        if (!isTeacher) {
            for (AuthoritySetting setting : authoritySettings) {
                if (CommonUtils2.allCollectionsNotEmpty(setting.getSubSet())) {
                    for (AuthoritySetting subSetting : setting.getSubSet()) {
                        if ("manageCourseActivity".equals(subSetting.getBackName())) {
                            subSetting.setOpenState(response.getData().getHasPermission());
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
            return;
        }
        // With true, the list becomes this one item only when show is 1. For any other show value
        // the list is left as it is, which on the onCreate path is still empty.
        AuthoritySetting syncClassRoom = createSettingItem(getResources().getString(R.string.manage_sync_class_room), 0, "manageCourseActivity");
        if (response.getData().getShow() == 1) {
            syncClassRoom.setOpenState(response.getData().getHasPermission());
            authoritySettings.clear();
            authoritySettings.add(syncClassRoom);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the JSON boolean status to 1 or 0 and copies msg into the Result. An empty raw body
     * comes back unparsed, a missing status reads as false and so gives 0, and malformed JSON has
     * its stack trace printed and is returned with no fields set.
     */
    public final Result parseRawResult(Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return result;
        }
        try {
            JSONObject js = new JSONObject(result.getRawData());
            boolean status = js.optBoolean("status");
            result.setMessage(js.optString("msg"));
            if (status) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both parsers map the whole body onto SyncClassRoomResponse through JsonUtils: this one
     * serves the update request and the next one serves the status fetch.
     */
    public final SyncClassRoomResponse parseSyncClassRoom(String raw) {
        return JsonUtils.fromJson(raw, SyncClassRoomResponse.class);
    }

    public final SyncClassRoomResponse parseSyncClassRoomResponse(String raw) {
        return JsonUtils.fromJson(raw, SyncClassRoomResponse.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it only after the
        // loads have been started.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_authority_setting);
        // The extras are read before initView and the loads, because both of them use course and
        // teacher.
        course = (Course) getIntent().getParcelableExtra("course");
        teacher = (CourseTeacher) getIntent().getParcelableExtra("teacher");
        initView();
        // When this test holds, only the sync-classroom status is loaded and it may replace the
        // list. Otherwise the full list is loaded first and that status is merged into it.
        if ((course.role == 1 && teacher.getRole() == 0) ||
                (course.role == 2 && Objects.equals(AccountManager.getInstance().getAccount().getPuid(), teacher.getUserId()))) {
            loadSyncClassRoom(true);
        } else {
            loadCourseAuthority();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart, resume and start hooks wrap the super call in NBS begin and end markers,
        // while onStop only reports before calling super.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
