/*
 * Shows the user's recent resource records, with a toolbar edit action, an empty view and a
 * footer. The view model's records fill the whole list first. The same records then go to the
 * owner resolver, whose output comes back through recordListObserver to refresh one row or replace
 * the list. Records are reloaded in onStart and when an EventBus refresh event arrives;
 * registration happens in initView and is undone in onDestroy. initView must run before init,
 * because init uses the toolbar and list that initView looks up. The lifecycle overrides also call
 * tracing instrumentation around the superclass calls.
 */
package com.elnoren.mobile.study.home.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.home.record.adapter.CommonUseRecordAdapter;
import com.elnoren.mobile.study.record.viewmodel.RecentRecordViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import dalnetia.share.ResourceOwnerResolver;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import event2.RefreshState2;

@NBSInstrumented
public class CommonUseRecordActivity extends BaseActivity implements CToolbar.OnActionClickListener, OnItemClickListener {

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View emptyView;
    public LoadMoreFooter loadMoreFooter;
    public LinearLayoutManager layoutManager;
    public CommonUseRecordAdapter adapter;
    public RecentRecordViewModel viewModel;
    public ResourceOwnerResolver recordRepository;
    public NBSTraceUnit traceUnit;
    /**
     * Gets the resolver's output for the records already shown; a null or empty list is ignored so
     * the current rows stay.
     */
    public final Observer<List<ResourceLog>> recordListObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
            if (resourceLogs == null || resourceLogs.isEmpty()) {
                return;
            }

            // Posting defers the adapter update to the view's message queue instead of running it
            // inside the LiveData dispatch.
            recyclerView.post(() -> updateRecords(resourceLogs));
        }

        private void updateRecords(List<ResourceLog> resourceLogs) {
            int size = resourceLogs.size();
            // A single record is refreshed in place, otherwise the whole list is replaced
            if (size == 1) {
                adapter.refreshItem(resourceLogs.get(0));
            } else {
                adapter.setData(resourceLogs);
            }
        }
    };

    /**
     * Main data path: every delivery from the view model replaces the list and refreshes the
     * footer, empty view and edit action.
     */
    public final Observer<List<ResourceLog>> resourceLogObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
            // Closes any pending load-more with both flags false before the new data is applied.
            recyclerView.loadMoreFinish(false, false);
            adapter.setData(resourceLogs);
            // Runs after setData so the footer check sees the new item count.
            updateLoadMore();
            setEmptyViewVisible(resourceLogs == null || resourceLogs.isEmpty());
            // The edit action is hidden whenever there is nothing to edit.
            toolbar.getRightAction().setVisibility(resourceLogs == null || resourceLogs.isEmpty() ? View.GONE : View.VISIBLE);
            // The resolver's result comes back later through recordListObserver.
            recordRepository.resolveOwners(CommonUseRecordActivity.this, resourceLogs);
        }
    };

    public static void start(Context context) {
        Intent starter = new Intent(context, CommonUseRecordActivity.class);
        // A non-Activity context, such as the application context, has no task to start into, so
        // NEW_TASK is required there or startActivity fails.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
		 super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonuse_record);
        // Scoped to this activity, so the view model and its LiveData survive configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(RecentRecordViewModel.class);
        recordRepository = new ResourceOwnerResolver();
        initView();
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_record);
        emptyView = findViewById(R.id.view_empty);
        loadMoreFooter = new LoadMoreFooter(this);
        // The same footer is added as a list footer and as the load-more view, so it is counted in
        // getFooterCount.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        toolbar.setOnActionClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // Paired with the unregister in onDestroy, so refresh events reach this activity only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    public final void init() {
        toolbar.setTitle(R.string.string_home_recent_more);
        toolbar.getRightAction().setActionText(R.string.string_home_record_edit);
        toolbar.getRightAction().setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(this);
        adapter = new CommonUseRecordAdapter();
        recyclerView.setAdapter(adapter);
        // Both observers are bound to this activity's lifecycle and stop receiving values once it
        // is destroyed.
        viewModel.getRecentRecords().observe(this, resourceLogObserver);
        recordRepository.getResourceLogs().observe(this, recordListObserver);
    }

    @Override
    public void onActionClick(CToolbar cToolbar, View v) {
        if (v == cToolbar.getLeftAction()) {
            onBackPressed();
        } else if (v == cToolbar.getRightAction()) {
            MainRecordManagerActivity.start(this);
        }
    }

    public final void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-checks the footer on every scroll, because the visible range changes.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLoadMore();
        }
    };

    // Shows the footer only when the records do not all fit on screen
    public final void updateLoadMore() {
        // Example: first visible 0, last 9, 21 items with 1 footer gives 20 records > 9, so the
        // footer shows. Five records with positions 0..5 visible (footer included) gives 5 > 5
        // false, so it hides. A last position of -1 means nothing is laid out, so it hides.
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // When the footer reports more data, its state is left untouched.
        if (loadMoreFooter.hasMore()) {
            return;
        }

        if (recyclerView.getAdapter() != null) {
            int itemCount = recyclerView.getAdapter().getItemCount();
            int footerCount = recyclerView.getFooterCount();
            int visibleChildCount = lastVisibleItemPosition - firstVisibleItemPosition;
            int recyclerItemCount = itemCount - footerCount;
            if (recyclerItemCount > visibleChildCount && lastVisibleItemPosition != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no event arrives during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The record is taken from the view model by position, not from the adapter; a null result
        // ends the click.
        ResourceLog recentRecord = viewModel.getRecentRecord(position);
        if (recentRecord == null) {
            return;
        }
        // For records with a top sign of 1 or more, the toggle and save calls are started before
        // the resource opens.
        if (recentRecord.getTopSign() >= 1) {
            viewModel.toggleCommonUse(recentRecord).observe(CommonUseRecordActivity.this, new EmptyObserver<>());
            viewModel.saveCommonUse(recentRecord).observe(CommonUseRecordActivity.this, new EmptyObserver<>());
        }
        ResourceOpenHelper.getInstance(this).openResourceLog(this, this, recentRecord);
    }

    @Subscribe
    public void onReceiveRecordRefreshEvent(RefreshState2 refreshApp) {
        // A null event or one without the refresh flag does not reload.
        if (refreshApp != null && refreshApp.refresh) {
            viewModel.loadRecentRecords();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

	@Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
        // Reloads on every start, including the return from the record manager opened by the edit
        // action.
        viewModel.loadRecentRecords();
        NBSAppInstrumentation.activityStartEndIns();
    }
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch event is passed to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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

}
