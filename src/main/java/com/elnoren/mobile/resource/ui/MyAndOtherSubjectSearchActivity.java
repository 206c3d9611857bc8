/*
 * A search screen that places a MyAndOthersSubjectListFragment in BaseSearchActivity's result
 * slot, scoped to the user given by hisPuid and hisUid. onCreate reads those ids from the
 * launching intent's "args" bundle and sets searchType before calling super.onCreate. The
 * lifecycle overrides wrap their super calls in tracing hooks.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MyAndOtherSubjectSearchActivity extends BaseSearchActivity {
    public String hisPuid, hisUid;

    public MyAndOthersSubjectListFragment subjectListFragment;
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public Fragment createResultFragment() {
        // The fragment is built once and cached, so its arguments, including the trimmed keyword,
        // are fixed at first creation. Later keywords reach it only through updateSearchResult. If
        // the intent had no "args" bundle, both ids are stored as null.
        if (subjectListFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            bundle.putString("hisPuid", hisPuid);
            bundle.putString("hisUid", hisUid);
            bundle.putString("searchkw", keywordEditText.getText().toString().trim());
            subjectListFragment = MyAndOthersSubjectListFragment.newInstance(bundle);
        }
        return subjectListFragment;
    }


    @Override
    public void updateSearchResult(String content) {
        // A search that arrives before the fragment is attached is dropped, not queued.
        if (subjectListFragment != null && subjectListFragment.isAdded()) {
            subjectListFragment.searchSubjects(content);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

@Override
public void onCreate(Bundle savedInstanceState) {
    {
        NBSTraceEngine.startTracing(this.getClass().getName());
    }
    searchType = 20;
    // The ids are assigned before super.onCreate, so they are already set if the base class builds
    // the result fragment during that call.
    Bundle bundle = getIntent().getBundleExtra("args");
    if (bundle != null) {
        hisPuid = bundle.getString("hisPuid");
        hisUid = bundle.getString("hisUid");
    }
    super.onCreate(savedInstanceState);
    SwipeBackHelper.of(this).setSwipeEnabled(false);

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
