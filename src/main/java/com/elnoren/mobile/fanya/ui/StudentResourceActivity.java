/*
 * Hosts StudentCourseDataFragment in a titled screen and passes it the intent extras that name the
 * course, class, person, search key and page. On first creation the fragment is built from those
 * extras and added to the container. After recreation the restored fragment is looked up instead,
 * so it is not added twice. A toolbar back action and an interceptor that answers true to every
 * swipe-back query are installed, and the NBS tracing hooks wrap the lifecycle callbacks.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class StudentResourceActivity extends BaseActivity {
    
    public StudentCourseDataFragment  courseDataFragment;    
    public int                pageIndex;
    public String             courseId;
    public String             searchKey;
    public String             pageIndexText;
    public String             clazzId;
    public String             personId;
    public int                clazzState;
    public NBSTraceUnit       traceUnit;
    
    /**
     * interceptSwipeBack returns true in every case, and the interceptor is installed on this
     * activity in onCreate.
     */
    public SwipeBackCallback swipeBackCallback = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_title_fragment);
        SwipeBackHelper.from(this).setInterceptor(swipeBackCallback);

        // Without extras, every field keeps its Java default, so pageIndex is 0 rather than 1 and
        // the strings are null when passed to the fragment.
        Bundle extrars = getIntent().getExtras();
        if (extrars != null) {
            // The "pageIndex" key is read both as an int and as a string. A Bundle returns the
            // default for a value of the wrong type, so only the one matching the stored type gets
            // the caller's value, and the other is 1 or null.
            pageIndex = extrars.getInt("pageIndex", 1);
            courseId = extrars.getString("courseId");
            searchKey = extrars.getString("searchKey");
            pageIndexText = extrars.getString("pageIndex");
            clazzId = extrars.getString("clazzId");
            personId = extrars.getString("personId");
            clazzState = extrars.getInt("clazzState");
        }    

        if (savedInstanceState == null) {
            courseDataFragment = StudentCourseDataFragment.newInstance(courseId,clazzId,pageIndexText,searchKey,pageIndex,personId,clazzState);        
            // The fragment is added only on first creation; after recreation the restored
            // instance in the container is reused.
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, courseDataFragment).commit();
        } else {
            // The cast assumes the fragment restored in flContainer is a
            // StudentCourseDataFragment.
            courseDataFragment = (StudentCourseDataFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }

        // title
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    public final void initView() {
        CToolbar toolbar = (CToolbar) findViewById(R.id.toolBar);
        // Only the left action is handled, and it goes through onBackPressed, so it behaves like
        // the system back key.
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolBar, View action) {
                if (action == toolBar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        toolbar.getLeftAction().setContentDescription(getString(R.string.accessibility_back_content_description));
        toolbar.getTitleView().setText(getResources().getString(R.string.course_teacher_resource));

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is passed to the gesture tracing hook before normal dispatch, and the result
        // of normal dispatch is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

}
