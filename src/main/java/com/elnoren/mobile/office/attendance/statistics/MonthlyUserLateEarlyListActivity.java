/*
 * Shows one user's monthly late-arrival or early-departure records as a paged list with
 * pull-to-refresh and a load-more footer. onCreate reads the ASLateEarlyParams extra in initView,
 * wires the views and listeners, then posts the first-page load. Every load goes through loadData,
 * which builds a signed ASQueryParams and asks LateEarlyViewModel for page pageIndex. Results come
 * back through responseObserver, which fills the entries list the adapter reads, and updateViews
 * then redraws. pageIndex is shared state: refresh resets it to 1, load-more raises it before
 * requesting, and a failed later page lowers it again.
 */
package com.elnoren.mobile.office.attendance.statistics;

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
import com.elnoren.mobile.office.widget.MonthlyUserLateEarlyHeader;
import com.elnoren.mobile.util.CollectionUtils;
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

@NBSInstrumented
public class MonthlyUserLateEarlyListActivity extends BaseActivity {
    private static final String PARAMS_EXTRA = "params";
    /**
     * Sent as the page size, and also compared with each result's size to decide whether another
     * page may exist.
     */
    private static final int PAGE_SIZE = 20;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter loadMoreFooter;
    private MonthlyUserLateEarlyHeader header;

    private ASLateEarlyParams params;
    private LateEarlyViewModel viewModel;
    private MonthlyUserLateEarlyAdapter adapter;
    /**
     * One-based page number of the most recent request.
     */
    private int pageIndex = 1;
    /**
     * True when the latest response succeeded; its negation is passed to the header when the list
     * is empty.
     */
    private boolean hasData;
    /**
     * The same instance is given to the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private final List<LateEarlyEntity> entries = new ArrayList<>();
    public NBSTraceUnit traceUnit;

    private final Observer<LateEarlyListResponse> responseObserver = new Observer<LateEarlyListResponse>() {
        @Override
        public void onChanged(@Nullable LateEarlyListResponse response) {
            // Page 1 replaces the list. A failed first-page response therefore leaves the list
            // empty rather than keeping the old rows.
            if (pageIndex == 1) {
                entries.clear();
            }
            if (response != null && response.getData() != null && response.isSuccess()) {
                hasData = true;
                List<LateEarlyEntity> data = response.getData().getPunchList();
                // A short page ends paging. For example, 13 of 20 rows marks no more pages, while
                // exactly 20 rows allows another load-more, even if that next page turns out to be
                // empty.
                if (CollectionUtils.isEmpty(data) || data.size() != PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                if (!CollectionUtils.isEmpty(data)) {
                    entries.addAll(data);
                }
            } else {
                hasData = false;
                // Steps back so that the next load-more asks for the same page that failed, and
                // re-enables load-more.
                if (pageIndex > 1) {
                    pageIndex--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
            }

            updateViews();
        }
    };

    private void initView() {
        // Without the extra the activity finishes, and onCreate then skips listeners and loading
        // because the views and the view model stay unset.
        params = getIntent().getParcelableExtra(PARAMS_EXTRA);
        if (params == null) {
            finish();
            return;
        }

        viewModel = new ViewModelProvider(this).get(LateEarlyViewModel.class);
        toolbar = findViewById(R.id.titleBar);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue),
                getResources().getColor(R.color.wifi_light_red));

        header = new MonthlyUserLateEarlyHeader(this);
        header.bind(params);
        loadMoreFooter = new LoadMoreFooter(this);
        // Stays hidden until checkLoadMore decides, from what is visible, whether it should show.
        loadMoreFooter.hideFootView();

        initRecyclerView();
        toolbar.setTitle(getResources().getString(params.isLateEntry()
                ? R.string.late_statics_detail
                : R.string.early_statics_detail));
    }

    private void bindListeners() {
        viewModel.getResponseLiveData().observe(this, responseObserver);

        toolbar.getLeftAction().setOnClickListener(this::onBackClick);
        refreshLayout.setOnRefreshListener(this::reloadFromStart);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event, so the footer's visibility follows the current
                // visible range.
                checkLoadMore();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(header);
        recyclerView.addFooterView(loadMoreFooter);
        // The same listener drives both the list's own load-more trigger and the footer's
        // wait-to-load state.
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);

        // Needs params already set, because the late/early flag is read here; initView only calls
        // this after its null check.
        adapter = new MonthlyUserLateEarlyAdapter(entries, params.isLateEntry());
        recyclerView.setAdapter(adapter);
    }

    private final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            // Raised before the request is built, so the signed cpage matches; responseObserver
            // lowers it again on failure.
            pageIndex++;
            loadData(true);
        }
    };

    private void reloadFromStart() {
        pageIndex = 1;
        postLoadFirstPage();
    }

    private void updateViews() {
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        // Counts only the adapter's items. An empty list puts the header into its empty state and
        // also passes whether the last response failed.
        if (adapter.getItemCount() > 0) {
            header.updateState(true, false, false);
        } else {
            header.updateState(false, true, !hasData);
        }
    }

    /**
     * Acts only when the footer reports no more pages. For example, with 5 items visible from
     * position 0 to 4, 5 - 1 <= 4, so the whole list fits and the footer is hidden. With 30 items
     * visible from 0 to 9 the footer is shown. A last position of -1 (nothing laid out) also hides
     * it.
     */
    private void checkLoadMore() {
        if (!loadMoreFooter.hasMore()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (NullCheckUtils.isNotNull(layoutManager)) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (NullCheckUtils.isNotNull(recyclerView.getAdapter())) {
                    // 最后一条显示出来了
                    if (recyclerView.getAdapter().getItemCount() - 1 <=
                            lastItemPosition - firstItemPosition || lastItemPosition == -1) {
                        loadMoreFooter.hideFootView();
                    } else {
                        loadMoreFooter.showFootView();
                    }
                }
            }
        }

    }

    private void postLoadFirstPage() {
        // Defers the load to a later handler message instead of running it inside the current
        // callback.
        getWeakHandler().post(this::loadFirstPage);
    }

    private void loadFirstPage() {
        loadData(false);
    }

    private ASQueryParams buildQueryParams() {
        ASQueryParams queryParams = new ASQueryParams();
        // The month comes from the passed record time, while datetime is taken from the current
        // clock at build time.
        queryParams.setMonth(DateTimeUtils.formatYearMonth(params.getTime()));
        queryParams.setDailyEntry(false);
        queryParams.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        queryParams.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        // Integer.parseInt throws NumberFormatException if the uid string is not a decimal
        // integer.
        queryParams.setUid(Integer.parseInt(params.getUid()));
        // This is the last read of the params field; the local list declared next shadows it, so
        // any new field read must go above that declaration.
        queryParams.setOrgId(params.getOrgId());

        // Signature input: request parameters in key order, then the signing key
        List<String> params = new ArrayList<>();
        // cpage and pageSize are signed here, but pageIndex and PAGE_SIZE are also passed to
        // loadDetails directly, so both must carry the same values.
        params.add("cpage=" + pageIndex);
        params.add("datetime=" + queryParams.getDateTime());
        params.add("deptId=" + queryParams.getDeptId());
        params.add("groupId=" + queryParams.getOrgId());
        params.add("month=" + queryParams.getMonth());
        params.add("pageSize=" + PAGE_SIZE);
        params.add("sign=officeApp");
        params.add("uid=" + queryParams.getUid());
        params.add("SIGN_KEY_PLACEHOLDER");
        // The signature over the ordered strings becomes the enc value; changing the order, a key
        // or a value changes it.
        queryParams.setEnc(SignUtils.signValues(params));

        return queryParams;
    }

    private void loadData(boolean loaderMore) {
        // The pull-to-refresh spinner is used only for first-page loads; load-more relies on the
        // footer's loading state.
        if (!loaderMore) {
            refreshLayout.setRefreshing(true);
        }
        viewModel.loadDetails(params.isLateEntry(), pageIndex, PAGE_SIZE, buildQueryParams());
    }

    private void onBackClick(View view) {
        // The enter and exit instrumentation calls bracket the back action.
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end marker follows all setup and the
        // posted load.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_late_early_list);
        initView();
        // Guards against the early finish in initView, which leaves the fields that bindListeners
        // uses unset.
        if (params != null) {
            bindListeners();
            postLoadFirstPage();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // The started and stopped state notices are sent before the matching super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
