/*
 * Newspaper version of the subscribe market screen. It supplies a pager adapter whose pages are
 * newspaper category list fragments, sets the title and hides the right title button. Lifecycle
 * and touch callbacks are wrapped with NBS instrumentation calls placed around the superclass
 * calls.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity;
import com.elnoren.mobile.coverFlow.CoverFlowFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Objects;

@NBSInstrumented
public class NpSubscribeMarketActivity extends SubscribeMarketActivity
        implements CoverFlowFragment.CoverFlowListener {
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public AbstractPagerAdapter<?> createPagerAdapter(FragmentManager fm) {
        // Supplies NpPagerAdapter, built on the given fragment manager, as this screen's pager
        // adapter.
        return new NpPagerAdapter(fm);
    }

    // 报纸
    public class NpPagerAdapter extends AbstractPagerAdapter<Objects> {

        public NpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is ignored: every page is a new newspaper category fragment built with
            // the same request URL.
            Fragment fragment;
            //全部报纸
            fragment = new NPExpandableListFragmentActivity.NPExpandableListFragment();
            Bundle args = new Bundle();
            // The category URL is passed to the fragment under the "requestUrl" argument key.
            args.putString("requestUrl", ApiUrls.getScribeCatasUrl(2));
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onCoverFlowStart() {

    }

    @Override
    public void onCoverFlowItem(Object data) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture instrument sees each touch event first, and the result comes only from
        // normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView.setText("报纸市场");
        // The right title button is hidden and takes no space.
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate, so the whole creation falls inside the trace; the
        // end marker follows it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left entirely to the superclass.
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
        // The state monitor is told of the start before the superclass runs, and the end marker is
        // recorded after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the monitor before the superclass handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
