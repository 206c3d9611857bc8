/*
 * Shows the chapter list of a course that the launching intent supplies as the "course" extra, and
 * closes at once when that extra is missing. onCreate builds the fragment with
 * CourseChapterListFragment.newInstance, then places it in R.id.fragment_container. The other
 * lifecycle overrides wrap the superclass calls with NBS instrumentation begin and end hooks.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.ui.CourseChapterListFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

// 课程章节列表页
@NBSInstrumented
public class TeacherCourseKnowledgeActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole create phase is timed.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        Course course = getIntent().getParcelableExtra("course");
        // On a missing course the create hook must still be closed before returning, or the trace
        // started above would never end.
        if (course == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        Fragment fragment = CourseChapterListFragment.newInstance(course);
        Bundle extras = getIntent().getExtras();
        // setArguments replaces any bundle newInstance attached, so the fragment receives the raw
        // intent extras, including the "course" entry read above.
        if (extras != null) {
            fragment.setArguments(extras);
        }

        // replace() rather than add(), so only this fragment occupies the container; commit() runs
        // asynchronously.
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();

        NBSAppInstrumentation.activityCreateEndIns();
    }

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
