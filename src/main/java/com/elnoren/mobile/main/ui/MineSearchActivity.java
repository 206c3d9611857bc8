/*
 * A search screen built on BaseSearchActivity that shows results in one MineSearchFragment,
 * created lazily with the argument "from" = 1, and forwards queries to it. Auto-search is turned
 * off before super.onCreate, so typing does not trigger a search. The action text view is set up
 * as a gray search button that calls searchCurrentText, but it starts hidden. The lifecycle
 * overrides wrap each super call in NBS instrumentation calls, and touches are reported to the
 * gesture instrument before normal dispatch.
 */
package com.elnoren.mobile.main.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MineSearchActivity extends BaseSearchActivity {

    public MineSearchFragment searchFragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public Fragment createResultFragment() {
        // The fragment is cached, so repeated calls return the same instance and
        // updateSearchResult reaches the one being shown.
        if (searchFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            searchFragment = MineSearchFragment.newInstance(bundle);
        }
        return searchFragment;
    }

    @Override
    public void updateSearchResult(String keyword) {
        // A query that arrives before the fragment is attached is dropped, not queued.
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.onQueryChanged(keyword);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any other step so it covers the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Setting this before super.onCreate puts it in effect while the base class's creation
        // code runs.
        setAutoSearch(false);//  去掉自动搜索   输入的时候不需要实时进行搜索
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setSwipeBackEnabled(false);
        // actionTextView is touched only after super.onCreate has run.
        actionTextView.setText(getString(R.string.comment_serarch));
        actionTextView.setTextColor(Color.parseColor("#999999"));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                searchCurrentText();//  点击搜索按钮 进行搜索
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 先关闭搜索按钮
        actionTextView.setVisibility(View.GONE);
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
        // The started state is reported before super.onStart, and the start end mark after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stopped state is reported before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
