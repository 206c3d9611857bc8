/*
 * Hosts a PptFolderHubFragment for moving through PPT folders and hands the chosen ClassPPT list
 * back to the caller. onCreate builds the fragment from the launch extras and registers a
 * swipe-back interceptor. Both that interceptor and onBackPressed consult the fragment through
 * hubFragment. A back press goes to the fragment first; only when the fragment declines does the
 * activity read the folder list and end. The lifecycle and touch methods wrap the superclass calls
 * with NetworkBench instrumentation.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.fanya.ClassPPT;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹列表界面
 */
@NBSInstrumented
public class PptFolderListActivity extends BaseActivity {

    /**
     * Refilled from the fragment on each back press that reaches the activity, and holds what is
     * returned to the caller.
     */
    public List<ClassPPT> selectedClasses = new ArrayList<>();
    public PptFolderHubFragment hubFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Whether a swipe-back is intercepted is left to the fragment: the interceptor returns the
     * fragment's hasPrevious() result.
     */
    public SwipeBackCallback swipeBackChecker = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return hubFragment.hasPrevious();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the back press, so the activity stays open.
        if (hubFragment.onBackPressed()) {
            return;
        }
        // The fragment declined the back press, so the activity is leaving. An empty list ends it
        // with a plain back; any other list is returned to the caller.
        this.selectedClasses = hubFragment.getFolders();
        if (selectedClasses.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            // putParcelableArrayList takes an ArrayList, so the list is copied into one. The
            // caller finds it under "selectedList" inside the Bundle stored as the "data" extra,
            // with result code RESULT_CANCELED.
            ArrayList<ClassPPT> list = new ArrayList<>();
            list.addAll(selectedClasses);
            data.putParcelableArrayList("selectedList", list);
            intent.putExtra("data", data);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        SwipeBackHelper.from(this).setInterceptor(swipeBackChecker);
        Bundle args = getIntent().getExtras();
        // The launch extras are handed to the fragment unchanged as its arguments.
        hubFragment = PptFolderHubFragment.newInstance(args);
        getSupportFragmentManager()
                .beginTransaction()
                .add(com.elnoren.mobile.R.id.flContainer, hubFragment)
                .commit();
            NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each lifecycle override only brackets the superclass call with instrumentation begin and end
     * calls.
     */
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
