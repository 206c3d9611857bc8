/*
 * Hosts the teacher course home screen by placing a TeacherClazzListFragment into a shared
 * fragment-container layout. onCreate turns the Course passed as the "course" extra into
 * CourseParams. It adds that to the intent's extras under "params" and hands the fragment both
 * newInstance(params) and the whole extras bundle as arguments. The lifecycle overrides wrap their
 * super calls with tracing and instrumentation begin and end calls and add no screen behaviour.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 教师课程主页
 */
@NBSInstrumented
public class TeacherCourseActivity extends BaseActivity {
    public TeacherClazzListFragment fragment;
    /**
     * interceptSwipeBack always returns true. onCreate registers this callback with
     * SwipeBackHelper for this activity.
     */
    public SwipeBackCallback swipeBackCallback = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch event to the gesture instrumentation before normal dispatch. The
        // return value is the superclass's.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    //*********************************生命周期start**********************************************//
    public NBSTraceUnit _nbs_trace;

    //onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        SwipeBackHelper.of(this).setInterceptor(swipeBackCallback);

        // The intent must carry extras, because params is put straight into this bundle.
        Bundle bundle = getIntent().getExtras();
        CourseParams params = CourseHelper.toCourseParams((Course) getIntent().getParcelableExtra("course"));
        bundle.putParcelable("params", params);
        fragment = TeacherClazzListFragment.newInstance(params);
        // setArguments replaces any arguments newInstance set, so the fragment receives all the
        // extras plus params.
        fragment.setArguments(bundle);
        // replace removes whatever fragment already sits in flContainer before adding this one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.elnoren.mobile.R.id.flContainer, fragment)
                .commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    //onResume
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    //onStart
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    //onStop
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    //onRestart
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    //**********************************生命周期end***********************************************//

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
