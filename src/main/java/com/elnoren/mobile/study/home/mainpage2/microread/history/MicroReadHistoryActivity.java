/*
 * Shows browsing history as a paged list. onCreate gets MicroReadHistoryViewModel, then initView
 * finds the views and attaches listeners, and init sets up the RecyclerView with an auto load-more
 * footer. init also builds the adapter over the view model's recommend list, observes results and
 * asks for the first page. Each page request goes through viewModel.loadNextPage. dataObserver
 * hides the loading view, redraws the list on result 1 and ends the load-more state with whether
 * more pages remain. A tap on a row opens that row's resource through ResourceOpenHelper, whose
 * instance is cleared when the activity is destroyed.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.history;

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
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.home.mainpage2.microread.history.adapter.MicroReadHistoryAdapter;
import com.elnoren.mobile.study.home.mainpage2.microread.history.viewmodel.MicroReadHistoryViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

/**
 * <p>
 * 历史浏览界面
 */
@NBSInstrumented
public class MicroReadHistoryActivity extends BaseActivity implements
        SwipeRecyclerView.LoadMoreListener {

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    @SuppressWarnings("FieldCanBeLocal")
    public LoadMoreFooter loadMoreFooter;
    public View loadingView;
    public MicroReadHistoryViewModel viewModel;
    @SuppressWarnings("FieldCanBeLocal")
    public MicroReadHistoryAdapter adapter;
    public NBSTraceUnit traceUnit;
    /**
     * No data is passed in here; the adapter was built with viewModel.getRecommendList() in init
     * and is only told to redraw.
     */
    public final Observer<TData<List<RecommendData>>> dataObserver = new Observer<TData<List<RecommendData>>>() {
        @Override
        public void onChanged(@Nullable TData<List<RecommendData>> model) {
            loadingView.setVisibility(View.GONE);
            if (model != null) {
                int result = model.getResult();
                // Only result 1 redraws the list; any other result, or a null model, skips the
                // redraw but still ends the load-more state below.
                if (result == 1) {
                    adapter.notifyDataSetChanged();
                }
            }
            // The second argument is true while the view model reports more pages, so scrolling to
            // the end can load again; on the last page it becomes false and auto loading stops.
            loadMoreFooter.onLoadFinish(false, !viewModel.isLastPage());
            recyclerView.loadMoreFinish(false, !viewModel.isLastPage());
            updateFooterState();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and activityCreateEndIns ends it after setup, so
        // the timing covers layout inflation and the first page request.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mainpage_history);
        // The provider ties the view model to this activity, so its list and paging state outlive
        // a configuration change.
        viewModel = new ViewModelProvider(this).get(MicroReadHistoryViewModel.class);
        // initView must run before init, because init uses toolbar and recyclerView, which
        // initView assigns.
        initView();
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ResourceOpenHelper instance that openResource uses, after the activity has
        // finished tearing down.
        ResourceOpenHelper.getInstance(getApplication()).clearInstance();
    }

    /**
     * The footer is created before the observer is registered, because dataObserver and
     * updateFooterState both use loadMoreFooter and adapter.
     */
    public final void init() {
        toolbar.setTitle(R.string.string_home_history_label);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        // The footer stays hidden until updateFooterState finds enough items for it to matter.
        loadMoreFooter.hideFootView();
        adapter = new MicroReadHistoryAdapter(viewModel.getRecommendList());
        recyclerView.setAdapter(adapter);
        viewModel.getResultLiveData().observe(this, dataObserver);
        loadData(false);
    }

    public final void initView() {
        toolbar = findViewById(R.id.cb_top);
        recyclerView = findViewById(R.id.rv_list);
        loadingView = findViewById(R.id.v_loading);
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * A first load shows the full-screen loading view, and a load-more relies on the footer. In
     * both cases the view model decides which page to fetch.
     */
    public void loadData(boolean loadMore) {
        if (!loadMore) {
            loadingView.setVisibility(View.VISIBLE);
        }
        viewModel.loadNextPage();
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    public final CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            // Only the left toolbar action closes the screen; taps on other actions are ignored.
            if (view == cToolbar.getLeftAction()) {
                MicroReadHistoryActivity.this.finish();
            }
        }
    };

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The click position indexes the view model's list; openResource does nothing for a
            // null entry or an entry without a resource.
            RecommendData data = viewModel.getRecommendAt(position);
            openResource(data);
        }
    };

    public final void openResource(final RecommendData data) {
        if (data != null) {
            Resource resource = data.getResource();
            if (resource != null) {
                ResourceOpenHelper.getInstance(getApplication()).openResource(this,
                        this, resource);
            }
        }
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The footer is checked again on every scroll step, so it shows or hides as the
            // visible range changes.
            updateFooterState();
        }
    };

    /**
     * The footer is hidden when the list is empty or nothing is laid out (last position
     * NO_POSITION). It is shown when the list holds more items than the visible span; for example,
     * 20 items with positions 0 to 7 visible give 20 > 7, so it is shown.
     */
    public final void updateFooterState() {
        if (loadMoreFooter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
        } else if (adapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount = adapter.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // The difference is one less than the number of visible rows; for example, positions 0
            // to 7 give 7.
            int visibleItemCount = lastVisibleItem - layoutManager.findFirstVisibleItemPosition();
            if (totalItemCount > visibleItemCount && lastVisibleItem != RecyclerView.NO_POSITION) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch goes to the gesture instrumentation first, and then normal dispatch runs
        // unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left entirely to the base activity.
        return super.onKeyDown(keyCode, event);
    }
}
