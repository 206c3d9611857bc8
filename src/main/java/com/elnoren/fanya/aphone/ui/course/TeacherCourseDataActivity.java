/*
 * Hosts a TeacherCourseDataFragment in R.id.container and passes it the CourseArgs from the
 * starting intent. Before passing them on, it resets the args to a first-page, unfiltered view
 * with the toolbar and search bar shown and the quote button hidden. The remaining overrides only
 * wrap the superclass calls with instrumentation calls.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TeacherCourseDataActivity extends BaseActivity {

    /**
     * 课程id
     */
    public static final String COURSE_ID = "courseId";
    /**
     * 课程名
     */
    public static final String COURSE_NAME = "courseName";
    /**
     * 映射的课程
     */
    public static final String MAPPING_COURSE = "mappingCourse";
    /**
     * 用户信息id
     */
    public static final String PERSON_ID = "person_id";

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_course_data);
        // The starting intent must carry a CourseArgs under "courseArgs"; the code dereferences it
        // without a null check.
        CourseArgs courseArgs = getIntent().getParcelableExtra("courseArgs");
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new TeacherCourseDataFragment();
        Bundle bundle = new Bundle();
        // These resets override whatever paging, search and root state the caller set. For
        // example, a caller on page 3 with search key "math" still opens at page 1 with an empty
        // key and search off.
        courseArgs.setTitle(null);
        courseArgs.setmNextPage(1);
        courseArgs.setSearchKey("");
        courseArgs.setSearch(false);
        courseArgs.setRootId("");
        courseArgs.setShowToolBar(true);
        courseArgs.setShowSearchBar(true);
        courseArgs.setShowQuoteButton(false);
        // The fragment reads the adjusted args under the same "courseArgs" key the activity
        // received them under.
        bundle.putParcelable("courseArgs", courseArgs);
        fragment.setArguments(bundle);
        // replace removes any fragment already in the container, so on each onCreate, including
        // recreation, a fresh fragment with these args takes its place.
        fm.beginTransaction().replace(R.id.container, fragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only delegates to the superclass, so key handling is unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
