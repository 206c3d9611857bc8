/*
 * Turns a submitted keyword into a web search. onSearch builds WebViewerParams for a mobile search
 * page carrying the encoded keyword, opens WebAppCommonViewer with them, and finishes this screen.
 * onCreate sets searchType before the base class setup runs and sets the search field hint after
 * it returns. The other overrides wrap superclass lifecycle and touch callbacks with NBS
 * instrumentation calls.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.ui.BaseSearchActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class FaxianSearchActivity extends BaseSearchActivity {

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch is reported to the gesture instrumentation first; the method returns only
        // the superclass result.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSearch(String keyword) {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // The keyword goes through HttpUtil2.encodeUrl before String.format inserts it into the sw
        // query parameter.
        params.setUrl(String.format("https://m.search-portal.example/msearch.jsp?sw=%s", HttpUtil2.encodeUrl(keyword)));
        params.setTitle(getString(R.string.search_web));
        Intent intent = new Intent(FaxianSearchActivity.this, WebAppCommonViewer.class);
        // The viewer must read the params under this exact key "webViewerParams"; putExtra accepts
        // the object only as Serializable or Parcelable.
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        // Finishing here takes the search screen off the task, so going back from the results
        // skips it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Assigned before super.onCreate so the base class setup already sees type 1; the hint
        // below is set only after that setup has returned.
        searchType = 1;
        super.onCreate(savedInstanceState);
        searchEdit.setHint(R.string.knowledge_search);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pure pass-through; all key handling stays with the superclass.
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
        // The started and stopped notifications to the state monitor bracket the period in which
        // this activity is visible.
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
