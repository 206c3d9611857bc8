/*
 * Shows the user's RSS subscriptions as a draggable grid by filling in the hooks of
 * MySubscriptionActivity. The base onCreate binds the header, then calls injectViews,
 * createAdapter and loadData, while this subclass supplies the grid layout, the adapter, the load
 * task and the actions for adding or opening an entry. Loading runs an RssCollectionsLoadTask
 * whose LoadCallback refills the shared items list. The lifecycle overrides wrap the base calls
 * with NBS tracing hooks and change nothing else.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.rss.RssCollectionsLoadTask;

@NBSInstrumented
public class MyRss extends MySubscriptionActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public int getResourceType() {
        // A positive value makes the base class register a cloud sync listener once the service
        // connects, and load cloud history for this type when the user is not a guest.
        return 5;
    }

    @Override
    public String getEmptyTip() {
        return getResources().getString(R.string.tip_rss_no_data);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAddClicked() {
        startActivity(new Intent(this, RssSubscribeMarketActivity.class));
    }


    @Override
    public void onItemOpen(IResourceInfo info) {
        Intent intent = new Intent(this, RssChannelContentActivity.class);
        // The tapped entry travels under the "channelInfo" key, so the content screen must read
        // that same key.
        intent.putExtra("channelInfo", info);
        startActivity(intent);
        // The transition animation is set right after startActivity so that it applies to this
        // launch.
        overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
        ActivityUtils.afterStartActivity(this);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Runs after super.injectViews, which binds titleView before setText below. The grid lives
        // in a separately inflated layout that the base onCreate later hands to viewSwitcher.
        inflatedView = LayoutInflater.from(this).inflate(R.layout.my_rss_grid, null);
        gridView = (GridView) inflatedView.findViewById(R.id.gvRss);
        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleView.setText("网络阅读");

    }

    @Override
    public void createAdapter() {
        adapter = new RssAdapter(this, items);
    }

    @Override
    public boolean isSubjectMode() {
        return false;
    }

    @Override
    public void loadData() {
        // A load that is still running is cancelled first so a stale task stops appending to
        // items; the new task's onPreExecute clears the list.
        if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()) {
            loadTask.cancel(true);
        }
        loadTask = new RssCollectionsLoadTask(this);
        loadTask.setTaskListener(new LoadCallback());
        loadTask.setCollectionsDao(rssDao);
        // Passes the same 5 that getResourceType returns, where the base loadData passes 2.
        loadTask.execute(new Integer[]{5});
    }

    @Override
    public int[] getFixedPositions() {
        // Unlike the base default of count minus one, this marks the position one past the last
        // adapter item as undraggable; with 4 items that is position 4.
        return new int[]{adapter.getCount()};
    }

    @Override
    public void onEmptyList() {
        // LoadCallback calls this only when the first load ends with no items; only guests see the
        // wait toast.
        if (AccountManager.getInstance().isGuest()) {
            CxToast.makeText(MyRss.this, R.string.loading_content_please_wait).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base setup, including the first loadData,
        // falls inside the traced span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
