/*
 * Provides a search screen over a class's student list. launch starts it for a result and passes
 * the caller's bundle as extras, and createResultFragment hands those extras on to the
 * ClassStudentListFragment it builds. The base search activity drives the flow, and each search
 * text reaches the fragment through updateSearchResult. listFragment is shared state assigned only
 * in createResultFragment, so updateSearchResult and onBackPressed depend on that call having run
 * first. Each lifecycle override wraps its super call with NBS tracing calls.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ClassManageSearchActivity extends BaseSearchActivity {
    /**
     * Uses startActivityForResult, so the caller gets the outcome in its onActivityResult under
     * requestCode.
     */
    public static void launch(Activity context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, ClassManageSearchActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    public ClassStudentListFragment listFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public Fragment createResultFragment() {
        Bundle args = getIntent().getExtras();
        // Later calls reuse the first instance, so search text always goes to the fragment that
        // was created and returned.
        if (listFragment == null) {
            listFragment = ClassStudentListFragment.newInstance(args);
        }
        return listFragment;
    }

    @Override
    public void updateSearchResult(String text) {
        listFragment.searchStudents(text);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);


        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {

        // The fragment gets the first chance at the back key; the activity's normal back handling
        // runs only when the fragment returns false.
        if (listFragment.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        searchType = 35;
        super.onCreate(savedInstanceState);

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
