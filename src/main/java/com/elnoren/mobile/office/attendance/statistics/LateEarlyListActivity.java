/*
 * Shows one page-by-page list of late or early attendance records for a single day or a whole
 * month, chosen by the ASLateEarlyParams parcel in the launching intent. initView reads that
 * parcel and sets up the header, adapter and footer. setupListeners then observes the
 * LateEarlyViewModel's LiveData, and postLoad starts the first request. Refresh and load-more both
 * go through loadData, which signs the query in buildQueryParams. The observer merges each
 * response into the shared entries list and ends in updateListView. Tapping a monthly row passes
 * the edited params on to a per-user list screen.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LateEarlyEntity;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.SignUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.widget.LateEarlyHeaderView;
import com.elnoren.mobile.office.widget.MonthlyLateEarlyListHeader;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.CurrentFidHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 迟到早退列表Activity
 */
@NBSInstrumented
public class LateEarlyListActivity extends BaseActivity {
    
    /**
     * Extra key used both to read the parcel from the launching intent and to pass it on to
     * MonthlyUserLateEarlyListActivity.
     */
    public static final String EXTRA_PARAMS = "params";
    
    /**
     * A response page with exactly this many rows is taken to mean more pages may follow; fewer
     * rows means the list is complete.
     */
    public static final int PAGE_SIZE = 20;
    
    /**
     * Null until initView reads the intent; openMonthlyUserList later writes per-user fields into
     * this same object.
     */
    public ASLateEarlyParams params;
    
    /**
     * Page number starting at 1; when it is 1 the observer clears entries before adding rows, so a
     * refresh replaces the list instead of appending.
     */
    public int currentPage = 1;
    
    public CToolbar toolbar;
    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Only one header and adapter pair is built, chosen by isDailyEntry; the other pair stays
     * null, so every use below checks isDailyEntry first.
     */
    public LateEarlyHeaderView dailyHeader;
    public MonthlyLateEarlyListHeader monthlyHeader;
    public LateEarlyAdapter dailyAdapter;
    public MonthlyLateEarlyAdapter monthlyAdapter;
    /**
     * Single backing list handed to whichever adapter is built; the observer changes it in place
     * and then calls notifyDataSetChanged.
     */
    public final List<LateEarlyEntity> entries = new ArrayList<>();
    /**
     * Whether the latest response succeeded; an empty list uses its negation as the error flag
     * passed to the header.
     */
    public boolean loadSucceeded;
    public LateEarlyViewModel viewModel;
    public NBSTraceUnit traceUnit;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_late_early_list);
        initView();
        // initView calls finish and returns early when the extra is missing, leaving the views and
        // viewModel unset, so listeners and the first load run only with params present.
        if (params != null) {
            setupListeners();
            postLoad();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    public final void initView() {
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        if (params == null) {
            finish();
            return;
        }
        
        // The ViewModel provider is scoped to this activity, so one LiveData instance serves the
        // first load, every refresh and every load-more.
        viewModel = new ViewModelProvider(this).get(LateEarlyViewModel.class);
        
        toolbar = findViewById(R.id.titleBar);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue),
                getResources().getColor(R.color.wifi_light_red));
        
        // 初始化 RecyclerView
        setupRecyclerView();
        
        // 设置标题
        if (params.isDailyEntry()) {
            // The two flags select one of four titles: daily or monthly, each with a late or early
            // variant.
            toolbar.setTitle(params.isLateEntry()
                    ? getResources().getString(R.string.day_late_statics)
                    : getResources().getString(R.string.day_early_statics));
        } else {
            toolbar.setTitle(params.isLateEntry()
                    ? getResources().getString(R.string.month_late_statics)
                    : getResources().getString(R.string.month_early_statics));
        }
    }
    
    /**
     * 初始化 RecyclerView
     */
    public final void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreFooter = new LoadMoreFooter(this);
        // The footer stays hidden until updateLoadMoreState decides the list is long enough to
        // show it.
        loadMoreFooter.hideFootView();
        
        if (params.isDailyEntry()) {
            dailyHeader = new LateEarlyHeaderView(this);
            // A daily list shows a full date, while a monthly list shows year and month;
            // buildQueryParams uses the same two formats.
            dailyHeader.setDate(DateTimeUtils.formatDate(params.getTime()));
            dailyHeader.setLateEntry(params.isLateEntry());
            recyclerView.addHeaderView(dailyHeader);
            
            dailyAdapter = new LateEarlyAdapter(entries, params.isLateEntry());
            recyclerView.setAdapter(dailyAdapter);
        } else {
            monthlyHeader = new MonthlyLateEarlyListHeader(this);
            monthlyHeader.setDate(DateTimeUtils.formatYearMonth(params.getTime()));
            // Starts at 0 until the first successful response sets the server total.
            monthlyHeader.setCount(0);
            monthlyHeader.setLateEntry(params.isLateEntry());
            recyclerView.addHeaderView(monthlyHeader);
            
            monthlyAdapter = new MonthlyLateEarlyAdapter(entries, params.isLateEntry());
            recyclerView.setAdapter(monthlyAdapter);
        }
        
        // The same footer is added as a footer view, set as the load-more view and given the
        // listener, so it both shows progress and triggers paging.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
    }
    
    public final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // currentPage is raised before the request; a failed load-more lowers it again, so
            // the next attempt asks for the same page.
            loadMoreFooter.onLoading();
            currentPage++;
            loadData(true);
        }
    };
    
    public final void setupListeners() {
        // 观察数据变化
        viewModel.getResponseLiveData().observe(this, responseObserver);
        
        // The toolbar's left action behaves as the back button.
        toolbar.getLeftAction().setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            onBackPressed();
            NBSActionInstrumentation.onClickEventExit();
        });
        
        // Resetting to page 1 makes the observer clear entries, so pulled data replaces what was
        // shown.
        refreshLayout.setOnRefreshListener(() -> {
            currentPage = 1;
            postLoad();
        });
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The footer is checked again on every scroll, because its visibility depends on
                // how many rows fit on screen.
                updateLoadMoreState();
            }
        });
        
        if (!params.isDailyEntry()) {
            // Only the monthly list opens a per-user list; the daily adapter never gets an item
            // listener.
            monthlyAdapter.setItemClickListener(position -> {
                if (!CollectionUtils.isEmpty(entries)) {
                    openMonthlyUserList(entries.get(position));
                }
            });
        }
    }
    
    public final Observer<LateEarlyListResponse> responseObserver = new Observer<LateEarlyListResponse>() {
        @Override
        public void onChanged(@Nullable LateEarlyListResponse response) {
            // The list is cleared before success is checked, so a failed refresh leaves an empty
            // list that shows the error state.
            if (currentPage == 1) {
                entries.clear();
            }
            // A response counts as success only if it is non-null, has data and isSuccess returns
            // true; otherwise it takes the failure branch.
            if (NullCheckUtils.isNotNull(response)
                    && NullCheckUtils.isNotNull(response.getData())
                    && response.isSuccess()) {
                loadSucceeded = true;
                List<LateEarlyEntity> list;
                // The daily view reads lateList or earlyList by entry type, while the monthly view
                // always reads countList; both set the header count from total.
                if (params.isDailyEntry()) {
                    list = params.isLateEntry()
                            ? response.getData().getLateList()
                            : response.getData().getEarlyList();
                    dailyHeader.setCount(response.getData().getTotal());
                } else {
                    list = response.getData().getCountList();
                    monthlyHeader.setCount(response.getData().getTotal());
                }
                
                // Example: a page of 20 rows keeps load-more enabled, while 13 rows or an empty or
                // null list marks the end.
                if (!CollectionUtils.isEmpty(list) && list.size() == PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                } else {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                }
                
                if (!CollectionUtils.isEmpty(list)) {
                    entries.addAll(list);
                }
            } else {
                loadSucceeded = false;
                // Only a failed load-more steps the page back and keeps paging enabled; a failed
                // first page just stops the spinner and shows the error empty state.
                if (currentPage > 1) {
                    currentPage--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
            }
            // Runs on both branches, so the refresh spinner always stops and the empty state is
            // always recomputed.
            updateListView();
        }
    };
    
    public final void postLoad() {
        // Posting through the handler runs the first load after the current message, once onCreate
        // or the refresh callback has returned.
        getWeakHandler().post(() -> showRefreshAndLoad());
    }
    
    private void showRefreshAndLoad() {
        loadData(false);
    }
    
    /**
     * 加载数据
     */
    public final void loadData(boolean isLoadMore) {
        // Only a refresh shows the spinner; load-more shows its progress in the footer, which
        // onLoadMore has already switched to loading.
        if (!isLoadMore) {
            refreshLayout.setRefreshing(true);
        }
        // The query is rebuilt on every call, so it carries the currentPage value and a fresh
        // datetime for each request.
        viewModel.loadStatistics(params.isLateEntry(), currentPage, PAGE_SIZE, buildQueryParams());
    }
    
    /**
     * 构建查询参数
     */
    public final ASQueryParams buildQueryParams() {
        // Sets either date or month by entry type, together with the flag that tells them apart.
        ASQueryParams queryParams = new ASQueryParams();
        if (params.isDailyEntry()) {
            queryParams.setDate(DateTimeUtils.formatDate(params.getTime()));
            queryParams.setDailyEntry(true);
        } else {
            queryParams.setMonth(DateTimeUtils.formatYearMonth(params.getTime()));
            queryParams.setDailyEntry(false);
        }
        // The datetime comes from the current clock, formatted by formatHourKey.
        queryParams.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        queryParams.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        // Integer.parseInt throws NumberFormatException if the account puid is not a decimal
        // integer, and the load fails before any request.
        queryParams.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        queryParams.setOrgId(params.getOrgId());
        
        // 生成签名
        List<String> list = new ArrayList<>();
        list.add("cpage=" + currentPage);
        if (params.isDailyEntry()) {
            list.add("date=" + queryParams.getDate());
        }
        list.add("datetime=" + queryParams.getDateTime());
        list.add("deptId=" + queryParams.getDeptId());
        list.add("groupId=" + queryParams.getOrgId());
        if (!params.isDailyEntry()) {
            list.add("month=" + queryParams.getMonth());
        }
        list.add("pageSize=" + PAGE_SIZE);
        list.add("sign=officeApp");
        list.add("uid=" + queryParams.getUid());
        list.add("<SIGN_SECRET>");
        queryParams.setEnc(SignUtils.signValues(list));
        
        return queryParams;
    }
    
    public final void openMonthlyUserList(LateEarlyEntity entity) {
        Intent intent = new Intent(this, MonthlyUserLateEarlyListActivity.class);
        // These fields are written into the activity's own params object, so they remain set for
        // any later use of params on this screen.
        params.setUid(entity.getUid());
        params.setCount(entity.getTimes());
        // The casts truncate, so 2.9 hours becomes 2.
        params.setHour((int) entity.getHours());
        params.setMin((int) entity.getMinutes());
        params.setuName(entity.getUsername());
        intent.putExtra(EXTRA_PARAMS, params);
        startActivity(intent);
    }
    
    public final void updateLoadMoreState() {
        // Only runs once paging has ended; while more pages exist the footer is left as it is.
        if (!loadMoreFooter.hasMore()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (NullCheckUtils.isNotNull(layoutManager)) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (NullCheckUtils.isNotNull(recyclerView.getAdapter())) {
                    // Example: 25 items with positions 0 to 9 visible gives 24 > 9, so the footer
                    // shows; if every item fits on screen it hides, and -1 (nothing laid out) also
                    // hides it.
                    if (recyclerView.getAdapter().getItemCount() - 1 > lastPosition - firstPosition && lastPosition != -1) {
                        loadMoreFooter.showFootView();
                    } else {
                        loadMoreFooter.hideFootView();
                    }
                }
            }
        }
    }
    
    public final void updateListView() {
        // Stops the spinner for both refresh and load-more results before notifying the adapter.
        refreshLayout.setRefreshing(false);
        if (params.isDailyEntry()) {
            dailyAdapter.notifyDataSetChanged();
            updateEmptyState(dailyAdapter.getItemCount());
        } else {
            monthlyAdapter.notifyDataSetChanged();
            updateEmptyState(monthlyAdapter.getItemCount());
        }
    }
    
    public final void updateEmptyState(int size) {
        // With rows present the header shows the list state; with none it shows the empty state,
        // and the third flag is set when the last load failed.
        if (size > 0) {
            if (params.isDailyEntry()) {
                dailyHeader.updateEmptyState(true, false, false);
            } else {
                monthlyHeader.updateState(true, false, false);
            }
        } else {
            if (params.isDailyEntry()) {
                dailyHeader.updateEmptyState(false, true, !loadSucceeded);
            } else {
                monthlyHeader.updateState(false, true, !loadSucceeded);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the touch event to the tracing instrumentation before normal dispatch.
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
