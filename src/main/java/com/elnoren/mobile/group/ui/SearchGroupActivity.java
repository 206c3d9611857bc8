/*
 * Searches for groups. A search term from BaseSearchActivity is turned into a FindGroupsFragment
 * whose arguments carry the keyword "kw" and the "isPublic" flag from the launch intent. Each
 * search result is pushed onto the back stack.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.ui.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 搜索界面
 *
 */
@NBSInstrumented
public class SearchGroupActivity extends BaseSearchActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Copied from the "isPublic" intent extra, with a default of 0, and forwarded with every
     * search.
     */
    private int isPublic;

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSearch(String searchStr) {
        Fragment searchGroupResultFragment = new FindGroupsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("kw", searchStr);
        arguments.putInt("isPublic", isPublic);
        searchGroupResultFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, searchGroupResultFragment)
                .addToBackStack(getClass().getName())
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        searchType = 2;
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; a search must not start before this, or the default 0 is
        // sent.
        isPublic = getIntent().getIntExtra("isPublic", 0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
