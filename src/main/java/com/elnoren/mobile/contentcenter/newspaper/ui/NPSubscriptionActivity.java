/*
 * Newspaper subscription screen that combines a title bar with back and search buttons, a
 * cover-flow fragment, and the expandable area list fragment from
 * NPExpandableListFragmentActivity. The list fragment gets its request URL through arguments under
 * EXTRA_REQUEST_URL, built from ApiUrls.getScribeCatasUrl(2), and its loadData reads that key.
 * Both fragments are added only on a fresh create. This activity is the click listener for both
 * buttons and the cover-flow listener: cover-flow items of type RssChannelInfo open channel
 * content, and the search button opens ContentSearchActivity.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.coverFlow.CoverFlowFragment;
import com.elnoren.mobile.coverFlow.NpCoverFlowFragment;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NPSubscriptionActivity extends DefaultFragmentActivity
        implements View.OnClickListener,
        CoverFlowFragment.CoverFlowListener {
    /**
     * Trace handle used by the instrumentation agent; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Reports every touch to the gesture instrumentation first and returns super's result
        // unchanged.
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.np_sub_layout);
        // Must come after setContentView, because initViews looks up the title bar views in that
        // layout.
        initViews();
        // The fragment and its arguments are built on every create, but they are used only when
        // there is no saved state.
        Fragment exListFragment = new NPExpandableListFragmentActivity.NPExpandableListFragment();
        Bundle args = new Bundle();
        // The list fragment's loadData reads this key, and the resulting URL is passed to its area
        // load task.
        args.putString(NPExpandableListFragmentActivity.EXTRA_REQUEST_URL, ApiUrls.getScribeCatasUrl(2));
        exListFragment.setArguments(args);
        // Both fragments are added in separate transactions during onCreate; on recreation from
        // saved state the restored ones are kept instead.
        if (savedInstanceState == null) {
            addCoverFlowFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentPro, exListFragment).commit();
        }
        // Closes the create span opened by startTracing above.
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

    /**
     * Commits its own transaction into the cover-flow container; the only call is from onCreate
     * without saved state, which avoids a duplicate after recreation.
     */
    public final void addCoverFlowFragment() {
        NpCoverFlowFragment coverFlowFragment = NpCoverFlowFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add((R.id.frangment_npcoverflow), coverFlowFragment).commit();
    }

    public final void initViews() {
        // Back and search both use this activity as listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.btnBack).setOnClickListener(this);
        // The search button is made visible here; the layout alone does not decide that.
        findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(com.gartetor.R.string.newspaper);
    }

    /**
     * Part of the cover-flow listener contract; this screen does nothing when the cover flow
     * starts.
     */
    @Override
    public void onCoverFlowStart() {
    }

    @Override
    public void onCoverFlowItem(Object channelInfo) {
        // Items that are not RssChannelInfo are ignored.
        if (channelInfo instanceof RssChannelInfo) {
            RssChannelInfo info = (RssChannelInfo) channelInfo;
            Intent intent = new Intent(this, RssChannelContentActivity.class);
            intent.putExtra("channelInfo", info);
            // Started without a request code, so unlike the list fragment's child clicks no result
            // comes back.
            startActivity(intent);
            // Runs after startActivity so the helper acts on the launch that was just made.
            ActivityUtils.afterStartActivity(this);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clicks from views other than these two buttons do nothing.
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnSearch) {
            Intent intent = new Intent(this, ContentSearchActivity.class);
            // The search screen receives channel 9 as an extra.
            intent.putExtra("channel", 9);
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
