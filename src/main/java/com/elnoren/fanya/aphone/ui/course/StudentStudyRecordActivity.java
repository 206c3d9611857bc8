/*
 * Shows a class's study record as a list. The class arrives through a sticky CourseEvent, a loader
 * fetches the record from the study-record API, and tapping a row opens its link in the in-app web
 * viewer. onCreate must register on EventBus before reading stickyEvent, because the sticky
 * subscriber is delivered on the main thread during registration and fills that field.
 * loadStatistics starts a DataLoader whose completeListener parses the JSON into StudyStatistics
 * items and sets the Result status. StatisticsLoaderCallbacks then copies the items into the list
 * shown by the adapter, or shows the error message as a toast.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api2.ApiUrls;
import app.error.ErrorMessages;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudyStatistics;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import event.CourseEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class StudentStudyRecordActivity extends BaseActivity {

    public static final String TAG = "StudentStudyRecordActivity";

    /**
     * The same id is used to destroy, create and match the loader; onCreateLoader returns null for
     * any other id.
     */
    public static final int LOADER_ID = 240;

    public MoocActionManager manager;
    public Clazz clazz;
    public CourseEvent stickyEvent;
    /**
     * Filled in place by onLoadFinished and read by position in the item click handler, so row
     * positions index this list.
     */
    public List<StudyStatistics> studyStatistics = new ArrayList<>();
    public View progressView;
    public StudentCourseDetailAdapter adapter;
    /**
     * Writes its outcome into the Result rather than returning anything. When result is 1, the
     * data field is read as text and parsed as a JSON array. Each element becomes a
     * StudyStatistics with only the keys it has copied: for example, {"url":"u","type":"t"} sets
     * url and type and leaves left, right and image unset. Status 1 marks success. Any other
     * result value gives status 0 with the response's msg, which is empty when absent.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, com.gartetor.loader.Result data) {
            // When the raw data is empty, the listener returns here without setting status, data
            // or message on the Result.
            if (StringUtils3.isEmpty(data.getRawData())) return;
            List<StudyStatistics> statistics = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(data.getRawData());
                int result = json.getInt("result");
                if (result == 1) {
                    JSONArray dataArray = new JSONArray(json.getString("data"));
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject statisticsJson = dataArray.getJSONObject(i);
                            StudyStatistics statisticsInfo = new StudyStatistics();
                            if (statisticsJson.has("url")) {
                                statisticsInfo.setUrl(statisticsJson.getString("url"));
                            }
                            if (statisticsJson.has("left")) {
                                statisticsInfo.setLeft(statisticsJson.getString("left"));
                            }
                            if (statisticsJson.has("right")) {
                                statisticsInfo.setRight(statisticsJson.getString("right"));
                            }
                            if (statisticsJson.has("image")) {
                                statisticsInfo.setImage(statisticsJson.getString("image"));
                            }
                            if (statisticsJson.has("type")) {
                                statisticsInfo.setType(statisticsJson.getString("type"));
                            }
                            statistics.add(statisticsInfo);
                        }
                    }
                    data.setData(statistics);
                    data.setStatus(1);
                } else {
                    String msg = json.optString("msg");
                    data.setStatus(0);
                    data.setMessage(msg);
                }
            } catch (JSONException e) {
                LogFacade.createWriter().e(TAG, null, e);
                data.setStatus(0);
                data.setMessage(ErrorMessages.getMessage(e));
            }
        }
    };
    public NBSTraceUnit _nbs_trace;

    /**
     * 加载学习记录
     */
    public final void loadStatistics() {
        // Without a class there is no course or class id to build the URL from, so nothing is
        // loaded and the progress view is left as it is.
        if (this.clazz == null) return;
        // Destroying first makes initLoader create a new loader with this bundle instead of
        // reusing an existing one under the same id, so each call fetches again.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.studyRecordUrl(clazz.course.id, clazz.id));
        getSupportLoaderManager().initLoader(LOADER_ID, bundle, new StatisticsLoaderCallbacks());
        // progressView, and later the adapter, come from initView, so initView must run before
        // this method.
        progressView.setVisibility(View.VISIBLE);
    }

    public class StatisticsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == LOADER_ID) {
                DataLoader loader = new DataLoader(StudentStudyRecordActivity.this, arg1);
                loader.setOnCompleteListener(completeListener);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the finished loader keeps this result from being delivered again and lets
            // the next loadStatistics start clean.
            getSupportLoaderManager().destroyLoader(loader.getId());
            progressView.setVisibility(View.GONE);
            if (result.getStatus() == 1) {
                studyStatistics.clear();
                // The cast matches the list completeListener stored when it set status 1.
                studyStatistics.addAll((List<StudyStatistics>) result.getData());
                // Clearing and refilling the same list object, then notifying, refreshes the rows
                // without handing the adapter a new list.
                adapter.notifyDataSetChanged();
            } else {
                CxToast.makeText(StudentStudyRecordActivity.this, result.getMessage()).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> arg0) {
        }

    }

    public final void openViewer(String url, String title) {
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        // The URL and title come from the caller; the params travel to the viewer as the
        // "webViewerParams" extra.
        params.setUseClientTool(1);
        params.setUrl(url);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.study_record));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        progressView = findViewById(R.id.pbWait);

        manager = MoocActionManager.getInstance();

        SwipeRecyclerView list = findViewById(R.id.studyList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives clazz, so the class must be resolved before initView runs.
        adapter = new StudentCourseDetailAdapter(this, studyStatistics, clazz);
        list.setAdapter(adapter);
        adapter.setItemClickListener(new StudentCourseDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row's type string becomes the viewer title; rows without a URL do nothing
                // when tapped.
                StudyStatistics statistics = studyStatistics.get(position);
                if (statistics == null || StringUtils3.isEmpty(statistics.url)) return;
                openViewer(statistics.url, statistics.type);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_course_record);
        EventBus.getDefault().register(this);
        // stickyEvent has already been set by onDataRecieve during the register call above.
        if (stickyEvent != null) {
            this.clazz = stickyEvent.getClazz();
        }

        if (clazz == null) {
            finish();
        }

        initView();
        loadStatistics();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Removes every sticky event from the default bus, not just CourseEvent, and runs before
        // unregistering.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataRecieve(CourseEvent event) {
        // Null events are ignored, so an earlier event is kept; a later post replaces the stored
        // event but does not reload the list.
        if (event != null) {
            stickyEvent = event;
        }
    }

    @Override
    public void onRestart() {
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
