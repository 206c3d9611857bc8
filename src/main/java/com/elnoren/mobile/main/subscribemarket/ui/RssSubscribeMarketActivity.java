/*
 * Configures the shared subscribe-market screen for network reading. It supplies a pager adapter
 * whose page is a ContentCenterResourceFragment aimed at the RSS catalog URL, sets the title and
 * hides the tab select bar. The lifecycle, touch and key overrides wrap each super call in NBS
 * instrumentation calls, and the cover-flow callbacks do nothing.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.coverFlow.CoverFlowFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Objects;

@NBSInstrumented
public class RssSubscribeMarketActivity extends SubscribeMarketActivity implements CoverFlowFragment.CoverFlowListener{
    public NBSTraceUnit _nbs_trace;

    @Override
    public AbstractPagerAdapter<?> createPagerAdapter(
            FragmentManager fm) {
        // Called from the base class's injectViews, so the adapter is in place before the title
        // and select bar are changed below.
        return new ResourcePagerAdapter(fm);
    }

    @Override
    public void injectViews() {
        // super.injectViews must run first, because it looks up titleView and selectBar, which are
        // null until then.
        super.injectViews();
        titleView.setText("网络阅读市场");
        selectBar.setVisibility(View.GONE);
    }

    public class ResourcePagerAdapter extends AbstractPagerAdapter<Objects> {
        public ResourcePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position is ignored and a new fragment is built per call; the page count of one
            // comes from the base adapter. The arguments carry the catalog URL and resource type 5
            // for the fragment to read.
            Fragment fragment = new ContentCenterResourceFragment();
            Bundle args = new Bundle();
            args.putString("url", ApiUrls.rssCataListUrl());
            args.putInt("resType", 5);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onCoverFlowStart() {
    }

    @Override
    public void onCoverFlowItem(Object obj) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the base class's layout inflation and view
        // lookup fall inside the traced span.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        // The activity is reported as started before the base onStart runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is recorded before normal dispatch, and the base dispatch result is
        // returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }
}
