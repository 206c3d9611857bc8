/*
 * Provides the knowledge search screen on top of the shared search activity. onCreate reads the
 * search type and source from the launching intent, then configures the action text and the
 * history fragment. createResultFragment hands the base class one CourseKnowledgeSearchFragment
 * carrying that source, and updateSearchResult forwards each keyword to it. Lifecycle, touch and
 * click callbacks wrap the normal super calls in instrumentation begin/end hooks.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class KnowLedgeSearchActivity extends BaseSearchActivity {

    /**
     * Created lazily and then kept, so later calls to createResultFragment and updateSearchResult
     * all reach the same instance.
     */
    public CourseKnowledgeSearchFragment searchFragment;
    public int fromSource;
    public NBSTraceUnit _nbs_trace;

    @Override
    public Fragment createResultFragment() {
        // The fragment is reused, but its arguments are rewritten on every call, so "from" always
        // carries the fromSource read in onCreate.
        if (searchFragment == null) {
            searchFragment = new CourseKnowledgeSearchFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from", fromSource);
        searchFragment.setArguments(bundle);

        return searchFragment;
    }

    @Override
    public void updateSearchResult(String keyword) {
        // A keyword that arrives before the fragment is attached is dropped, not queued.
        if ((searchFragment != null) && searchFragment.isAdded()) {
            searchFragment.search(keyword);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Closes the soft keyboard attached to actionTextView before the normal back handling
        // runs.
        ImageLoader2.hideSoftInput(this, actionTextView);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Auto search is turned off and both extras are read before super.onCreate, so they are
        // already set while the base class sets up. When the extras are absent, searchType
        // defaults to 29 and fromSource to 0.
        setAutoSearch(false);
        Intent intent = getIntent();
        searchType = intent.getIntExtra("searchType", 29);
        fromSource = intent.getIntExtra("from", 0);
        super.onCreate(savedInstanceState);
        actionTextView.setText(getString(R.string.comment_serarch));
        actionTextView.setTextColor(Color.parseColor("#999999"));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                searchCurrentText();
                NBSActionInstrumentation.onClickEventExit();

            }
        });
        // The click listener stays registered, but the action text is hidden right after it is set
        // up.
        actionTextView.setVisibility(View.GONE);
        historyFragment.setShowDeleteDialog(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
