/*
 * Shows a paged ranking of leave records for one department and month, taken from the intent's
 * "params" extra. Loading runs in two steps through LeaveRankingViewModel. requestRanking fetches
 * the leave types, and leaveTypeObserver then calls requestPage, whose result reaches
 * responseObserver and fills the leaves list. Four LiveData observers drive the loading indicator,
 * the empty state, the header's type data and the list. The leaves list, pageIndex and the
 * loadingMore flag are shared between the request methods and these observers. Each request
 * carries an MD5 signature over its parameters, built just before it is sent.
 */
package com.elnoren.mobile.office.attendance.statistics;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.office.PunchBaseActivity;
import com.elnoren.mobile.office.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.office.bean.ASBundleParams;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LeaveBean;
import com.elnoren.mobile.office.bean.LeaveTypeBean;
import com.elnoren.mobile.office.bean.LeaveTypeParams;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.viewmodel.LeaveRankingViewModel;
import com.elnoren.mobile.office.widget.ASErrorLayout;
import com.elnoren.mobile.office.widget.LeaveTypeRankingHeaderView;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.PunchTopTitleLayout;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.CurrentFidHelper;
import app.common.TypeColors;

import java.util.ArrayList;
import java.util.List;

import app.book.Md5Util;

@NBSInstrumented
public class LeaveTypeRankingActivity extends PunchBaseActivity {

    /**
     * Page size sent with every page request; a response with exactly this many users is taken to
     * mean another page may exist.
     */
    public static final int PAGE_SIZE = 20;

    public ASBundleParams bundleParams;
    public ASErrorLayout errorLayout;
    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView recyclerView;
    public PunchLoadingView loadingView;
    public LeaveTypeRankingHeaderView headerView;
    public LoadMoreFooter loadMoreFooter;
    public LeaveRankingViewModel viewModel;
    public LeaveRankingAdapter adapter;
    public NBSTraceUnit traceUnit;

    /**
     * Backing data passed to the adapter at creation; responseObserver clears it on page 1,
     * appends later pages, then notifies the adapter.
     */
    public final List<LeaveBean> leaves = new ArrayList<>();
    /**
     * Despite its name, set only by a type-switch change; it makes leaveTypeObserver skip one
     * automatic page request, and the observer clears it on every delivery.
     */
    public boolean loadingMore;
    /**
     * One-based page of the last ranking request; 0 until the first request, reset to 1 on a fresh
     * load and raised by one per load-more.
     */
    public int pageIndex;

    /**
     * Shared by the footer and the recycler view; switches the footer to its loading state and
     * asks for the next page of the current list type.
     */
    public final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            requestPage(headerView.getLeaveListType(), true);
        }
    };

    public final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            // A null value is treated as false, so the indicator is hidden.
            loadingView.setLoadingVisibility(aBoolean == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Swaps between the no-data error layout and the list; a null value counts as not empty and
     * shows the list.
     */
    public final Observer<Boolean> emptyObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean aBoolean) {
            if (Boolean.TRUE == aBoolean) {
                errorLayout.setMessage(R.string.wf_no_data)
                        .setErrorImage(R.drawable.as_nodata_icon)
                        .setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Second step of a load: refreshes the header's type choices when any arrive and, unless
     * suppressed by loadingMore, starts a fresh page-1 ranking request.
     */
    public final Observer<LeaveTypeParams> leaveTypeObserver = new Observer<LeaveTypeParams>() {
        @Override
        public void onChanged(@Nullable LeaveTypeParams leaveTypeParams) {
            if (leaveTypeParams != null) {
                List<LeaveTypeBean> leaveTypeList = leaveTypeParams.getLeaveTypeList();
                if (!CollectionUtils.isEmpty(leaveTypeList)) {
                    TypeColors.ensureColors(leaveTypeParams.getLeaveTypes());
                    headerView.setTypeData(leaveTypeList, headerView.getLeaveType());
                }
                if (!loadingMore) {
                    requestPage(headerView.getLeaveListType(), false);
                }
                loadingMore = false;
            } else {
                loadingMore = false;
                // A null result ends the load with the empty state, and no page request follows.
                viewModel.setEmpty(true);
            }
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Handles every ranking page; for page 1 the old rows are dropped before anything else, so
     * even a failed first page leaves an empty list and the empty state.
     */
    public final Observer<LeaveTypeResponse> responseObserver = new Observer<LeaveTypeResponse>() {
        @Override
        public void onChanged(@Nullable LeaveTypeResponse leaveTypeResponse) {
            if (pageIndex == 1) {
                leaves.clear();
            }

            if (leaveTypeResponse != null && leaveTypeResponse.isSuccess()) {
                List<LeaveBean> userList = leaveTypeResponse.getData().getUserList();
                // With PAGE_SIZE 20, a page of 20 users keeps load-more enabled, while 13 users,
                // an empty list or a null list marks the end.
                if (CollectionUtils.isEmpty(userList) || userList.size() != PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }

                if (!CollectionUtils.isEmpty(userList)) {
                    leaves.addAll(userList);
                }
            } else if (pageIndex > 1) {
                // A failed load-more gives its page back so the next attempt asks for it again.
                pageIndex--;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            // Runs on success and failure alike, so the refresh spinner and loading flag always
            // end.
            refreshListView();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_leave_type_ranking;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end mark follows it, so the measured span
        // covers the base class's creation work.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the refresh spinner before the first request so the user sees progress while the leave
     * types load.
     */
    private void startInitialLoad() {
        refreshLayout.setRefreshing(true);
        initData();
    }

    @Override
    public void bindListeners() {
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);

        // Pull-to-refresh restarts the whole two-step load from the leave types.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Footer visibility is recomputed on every scroll, because whether the list
                // overflows the screen can change after data or layout updates.
                updateFooterState();
            }
        });

        headerView.setOnSwitchCheckedListener(new LeaveTypeRankingHeaderView.OnSwitchCheckedListener() {
            @Override
            public void onLeaveSwitchChecked(boolean checked) {
                // Changing the list type needs only a fresh page 1; the leave types stay as they
                // are.
                requestPage(headerView.getLeaveListType(), false);
            }

            @Override
            public void onTypeSwitchChecked(boolean checked) {
                // Skip the automatic page request once the new leave types arrive
                loadingMore = true;
                refreshLayout.setRefreshing(true);
                requestRanking(headerView.getLeaveType());
            }
        });

        // The adapter reports a position that is used directly as an index into leaves.
        adapter.setItemClickListener(position -> openIndividualDetail(position));

    }

    /**
     * Same sequence as the initial load, used as the pull-to-refresh callback.
     */
    private void onRefresh() {
        refreshLayout.setRefreshing(true);
        initData();
    }

    @Override
    public void initViews() {
        // The same key is used when this screen opens IndividualDetailActivity.
        bundleParams = getIntent().getParcelableExtra("params");
        if (bundleParams == null) {
            finish();
        }

        // Scoped to this activity, so the observers registered in observeViewModel see this
        // ViewModel's LiveData.
        viewModel = new ViewModelProvider(this).get(LeaveRankingViewModel.class);

        errorLayout = findViewById(R.id.errorLayout);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));

        recyclerView = findViewById(R.id.recyclerView);

        PunchTopTitleLayout titleLayout = findViewById(R.id.titleLayout);
        loadingView = findViewById(R.id.loadingView);

        initHeaderView();
        initLoadMoreFooter();

        titleLayout.setTitleText(getString(R.string.leave_ranking))
                .setRightVisibility(View.GONE);

        // updateFooterState casts the layout manager to LinearLayoutManager, so the two must stay
        // in step.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new LeaveRankingAdapter(leaves);
        adapter.setRankType(headerView.getLeaveListType());
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setAdapter(adapter);
        // Hidden until emptyObserver receives a non-empty result and makes it visible.
        recyclerView.setVisibility(View.GONE);

    }

    @Override
    public void initData() {
        // Starts the chain: leave types first, then leaveTypeObserver requests page 1.
        requestRanking(headerView.getLeaveType());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads bundleParams, so it has to run after initViews has read the intent extra.
     */
    public final void initHeaderView() {
        headerView = new LeaveTypeRankingHeaderView(this);
        headerView.setDate(DateTimeUtils.formatChineseYearMonth(bundleParams.getDate()));
    }

    public final void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(this);
        // Starts hidden; updateFooterState shows it only once the list is longer than the screen.
        loadMoreFooter.hideFootView();
    }

    /**
     * The signed string includes the datetime value from this very params object, so signature and
     * request share one timestamp.
     */
    public final void requestRanking(int leaveType) {
        ASQueryParams params = buildQueryParams();
        // Signature over the alphabetically ordered query parameters followed by the sign key
        String enc = Md5Util.md5Hex("[datetime=" + params.getDateTime() + "][deptId=" + params.getDeptId()
                + "][groupId=" + params.getOrgId() + "][month=" + params.getMonth() + "][sign=officeApp][type="
                + leaveType + "][uid=" + params.getUid() + "]" + PunchUtils.getSignTag());
        params.setEnc(enc);
        viewModel.loadLeaveTypes(params, leaveType);
    }

    /**
     * A fresh load resets to page 1 and shows the spinner. Load-more only advances pageIndex,
     * which responseObserver gives back if the page fails.
     */
    public final void requestPage(int leaveListType, boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex++;
        } else {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
        }

        ASQueryParams params = buildQueryParams();
        // The signed text hard-codes pageSize=20 to match PAGE_SIZE; changing one without the
        // other makes the signature cover a different page size than the one requested.
        String enc = Md5Util.md5Hex("[cpage=" + pageIndex + "][datetime=" + params.getDateTime() + "][deptId="
                + params.getDeptId() + "][groupId=" + params.getOrgId() + "][month=" + params.getMonth()
                + "][pageSize=20][sign=officeApp][type=" + leaveListType + "][uid=" + params.getUid() + "]"
                + PunchUtils.getSignTag());

        params.setEnc(enc);
        viewModel.loadLeaveRanking(params, leaveListType, pageIndex, PAGE_SIZE);
    }

    /**
     * Bound to this activity's lifecycle, so callbacks stop once it is destroyed.
     */
    public final void observeViewModel() {
        viewModel.getLoadingLiveData().observe(this, loadingObserver);
        viewModel.getLeaveTypeLiveData().observe(this, leaveTypeObserver);
        viewModel.getEmptyLiveData().observe(this, emptyObserver);
        viewModel.getLeaveRankingLiveData().observe(this, responseObserver);
    }

    /**
     * Builds a new object per request; date and month get the same year-month text, and datetime
     * comes from the current clock.
     */
    public final ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDate(DateTimeUtils.formatYearMonth(bundleParams.getDate()));
        params.setMonth(DateTimeUtils.formatYearMonth(bundleParams.getDate()));
        params.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        params.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        // The account's puid must be numeric; Integer.parseInt throws NumberFormatException
        // otherwise.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        params.setOrgId(bundleParams.getDepartmentID());

        return params;
    }

    /**
     * Shows the footer when more items exist than are visible; while it is loading, the state is
     * left alone. Example: 25 items, with positions 0 to 9 visible, gives 24 > 9, so it shows. 8
     * items, with 0 to 7 visible, gives 7 > 7, which is false, so it hides.
     */
    public final void updateFooterState() {
        if (!(loadMoreFooter.getStatus() == LoadMoreFooter.STATUS_LOADING)) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (NullCheckUtils.isNotNull(layoutManager)) {
                LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                int lastItemPosition = lm.findLastVisibleItemPosition();
                int firstItemPosition = lm.findFirstVisibleItemPosition();
                int visibleItemCount = lastItemPosition - firstItemPosition;
                if (NullCheckUtils.isNotNull(recyclerView.getAdapter())) {
                    if (recyclerView.getAdapter().getItemCount() - 1 > visibleItemCount &&
                            (lastItemPosition != -1)) {
                        loadMoreFooter.showFootView();
                    } else {
                        loadMoreFooter.hideFootView();
                    }
                }
            }
        }
    }

    /**
     * Common end of every ranking response: stops both progress indicators and syncs the adapter
     * to the header's current list type before redrawing.
     */
    public final void refreshListView() {
        refreshLayout.setRefreshing(false);
        viewModel.setLoading(false);
        adapter.setRankType(headerView.getLeaveListType());
        adapter.notifyDataSetChanged();

        // Drives emptyObserver, so an item count of zero swaps the list for the no-data layout.
        viewModel.setEmpty(adapter.getItemCount() <= 0);

        updateFooterState();
    }

    /**
     * Order matters: views and the ViewModel must exist before observers and listeners reference
     * them, and the first load comes last.
     */
    @Override
    public void initWithState(Bundle savedInstanceState) {
        initViews();
        observeViewModel();
        bindListeners();
        postInitialLoad();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    private void openIndividualDetail(int position) {
        LeaveBean leave = leaves.get(position);
        Intent intent = new Intent(this, IndividualDetailActivity.class);

        StatisticsParams params = new StatisticsParams();
        params.setUid(leave.getUid());
        params.setName(leave.getUname());
        params.setTime(bundleParams.getDate());
        params.setTitle(getString(R.string.leave_individual));
        params.setType(1);
        params.setOrgId(bundleParams.getDepartmentID());
        params.setNumber(leave.getNumber());
        params.setDuration(leave.getDuration());

        // StatisticsParams goes out under the same "params" key this activity reads its own input
        // from.
        intent.putExtra("params", params);
        startActivity(intent);
    }

    public final void postInitialLoad() {
        // Posting defers the first load to a later message, after the current initialization call
        // has returned.
        getWeakHandler().post(this::startInitialLoad);
    }
}
