/*
 * Search screen that switches between the inherited history fragment and a
 * SearchHisSubscripeFragment of results for the uid and puid read from the args extra. onSearch
 * builds the results fragment lazily and places the fragment that fits the keyword in
 * fragment_search. It then always passes the keyword to the results fragment and starts its
 * search. finish reports under the dataChange key whether that fragment was busy, but only once it
 * has been created.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.ui.BaseSearchActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SearchHisSubscripeActivity extends BaseSearchActivity {
    public String userId;
    public String parentUid;
    public String extraText;

    public SearchHisSubscripeFragment historyFragment2;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // If no search ever ran, the results fragment is null and setResult is skipped, so the
        // caller gets whatever result was set before.
        if (this.historyFragment2 != null) {
            Intent intent = new Intent();
            Bundle args = new Bundle();
            args.putSerializable("dataChange", historyFragment2.isBusy());
            // Wrapped in an args bundle, the same extra key this activity reads its own launch
            // data from.
            intent.putExtra("args", args);
            setResult(RESULT_OK, intent);
        }
        super.finish();

    }

    @Override
    public void onSearch(String keyword) {
        // Created on the first search with the ids read in onCreate; later searches reuse it.
        if (this.historyFragment2 == null) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", userId);
            bundle.putString("puid", parentUid);
            this.historyFragment2 = SearchHisSubscripeFragment.newInstance(bundle);
        }
        // An empty keyword falls back to the history fragment.
        if (StringUtils3.isEmpty(keyword)) {
            // The isAdded guards avoid replacing a fragment that is already showing.
            if (!historyFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_search, historyFragment)
                        .commit();
            }
        } else {
            if (!historyFragment2.isAdded()) {
                // Old results are cleared before the fragment is shown again, so the list from the
                // previous keyword does not appear.
                historyFragment2.clearSearchResults();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_search, historyFragment2)
                        .commit();
            }
        }
        // This also runs for an empty keyword, so the hidden results fragment still receives the
        // empty keyword and a search request.
        historyFragment2.setKeyword(keyword);
        historyFragment2.searchResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Assigned before super.onCreate so the base class already sees it during its own setup.
        searchType = 23;
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        // Without an args extra, userId and parentUid stay null and are later passed to the
        // fragment as null.
        if (args != null) {
            userId = args.getString("uid");
            parentUid = args.getString("puid");
        }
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
