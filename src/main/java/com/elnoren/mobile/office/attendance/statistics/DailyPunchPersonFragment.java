/*
 * Shows a paged list of users for one attendance day, department, duty and sequence, fetched
 * through DailyStatisticsViewModel and drawn by UnPunchedPersonAdapter in a SwipeRecyclerView with
 * a load-more footer. onCreate reads the query values from the arguments. onCreateView binds the
 * views, builds the list, registers the observers and only then requests the first page, so the
 * views and observers are ready when a result comes back. loadPage builds and signs the query for
 * the current pageIndex, and unPunchedObserver merges each returned page into clockUsers, which
 * the adapter reads directly. pageIndex is reset by updateQuery, raised by the load-more listener
 * and lowered again when a later page fails.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.office.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.ClockUser;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.widget.ASErrorLayout;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.RefreshState2;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.CurrentFidHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.book.Md5Util;

/**
 * 考勤详情列表
 */
@NBSInstrumented
public class DailyPunchPersonFragment extends BaseFragment {

    /**
     * The framework re-creates fragments through this no-argument constructor, so the query values
     * travel in the arguments Bundle set by newInstance.
     */
    public DailyPunchPersonFragment() {
        // Required empty public constructor
    }
    public static final String TAG = DailyPunchPersonFragment.class.getSimpleName();
    /**
     * Used in the request, in the signature and in the end-of-data check: a page of exactly 10
     * rows means more may follow.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * The adapter holds this same list instance, so the observer clears it and appends to it but
     * never replaces it.
     */
    public final List<ClockUser> clockUsers = new ArrayList<>();

    public UnPunchedPersonAdapter adapter;
    public ASErrorLayout errorLayout;
    public PunchLoadingView loadingView;
    /**
     * 分页参数
     */
    public int pageIndex;
    /**
     * 加载更多控件
     */
    public LoadMoreFooter loadMoreFooter;
    /**
     * 列表是否处于静止状态
     */
    public boolean isIdle;

    /**
     * 总数
     */
    public int totalCount;

    // MVVM 核心
    public DailyStatisticsViewModel viewModel;

    // 请求成功状态标识（供错误提示使用）
    public boolean requestSuccess;

    // 查询参数
    public long dateTime;
    public int departmentId;
    public int duty;
    public int seq;
    /**
     * Defers adapter notifications that arrive while RecyclerView is computing a layout.
     */
    public static final Handler mainHandler = new Handler();
    public String punchName;
    public SwipeRecyclerView recyclerView;
    public NBSTraceUnit traceUnit;

    /**
     * 创建实例
     */
    public static DailyPunchPersonFragment newInstance(long dateTime, int departmentId, int duty, int seq, String punchName) {
        DailyPunchPersonFragment fragment = new DailyPunchPersonFragment();
        Bundle args = new Bundle();

        // These keys must match the ones read back in onCreate.
        args.putLong("dateTime", dateTime);
        args.putInt("departmentId", departmentId);
        args.putInt("duty", duty);
        args.putInt("seq", seq);
        args.putString("punchName", punchName);

        fragment.setArguments(args);
        return fragment;
    }

    // ================= 生命周期 =================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the query fields keep their defaults of 0 and null.
        if (NullCheckUtils.isNotNull(bundle)) {
            dateTime = bundle.getLong("dateTime");
            departmentId = bundle.getInt("departmentId");
            duty = bundle.getInt("duty");
            seq = bundle.getInt("seq");
            punchName = bundle.getString("punchName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment", container);
        View root = inflater.inflate(R.layout.fragment_daily_punch_list, container, false);

        // The order matters: bindViews creates the viewModel, recyclerView and adapter that the
        // next calls use, and initData starts the request last.
        bindViews(root);
        setupScrollListener();
        observeViewModel();

        initData();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment");
        return root;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                        "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.office.attendance.statistics.DailyPunchPersonFragment");
    }

    // ================= ViewModel 观察 =================

    public final void observeViewModel() {
        // Observing with the view lifecycle owner removes the observers when the view is
        // destroyed, so a re-created view does not register them twice.
        viewModel.getUnPunchedLiveData()
                .observe(getViewLifecycleOwner(), unPunchedObserver);

        viewModel.getLoadingLiveData()
                .observe(getViewLifecycleOwner(), loadingObserver);

    }

    private void notifyAdapterNow() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 重置分页，并按新的日期和部门重新加载
     *
     * @param dateTime
     * @param departmentId
     */
    public void updateQuery(long dateTime, int departmentId) {
        // pageIndex is set to 1 before loadPage, so page 1 is both signed and requested, and the
        // observer clears the old rows when the response arrives.
        this.pageIndex = 1;
        this.dateTime = dateTime;
        this.departmentId = departmentId;
        loadPage();
    }

    public final Observer<DailyUnPunchedResponse> unPunchedObserver = new Observer<DailyUnPunchedResponse>() {
        @Override
        public void onChanged(@Nullable DailyUnPunchedResponse unPunchedResponse) {
            // The list is cleared on page 1 even if the response failed. A failed refresh
            // therefore leaves an empty list, and finishLoading then shows the data-error message.
            if (pageIndex == 1) {
                clockUsers.clear();
            }

            if (unPunchedResponse != null && unPunchedResponse.isSuccess()) {
                List<ClockUser> tempData = unPunchedResponse.getData().getUnpunchList();
                totalCount = unPunchedResponse.getData().getTotal();
                // With PAGE_SIZE 10, a 10-row page keeps load-more enabled, while a 7-row or empty
                // page ends it. If the total is an exact multiple of 10, the end is only detected
                // by one more request that returns an empty page. totalCount is stored but plays
                // no part in this decision.
                if (!CollectionUtils.isEmpty(tempData) && tempData.size() == PAGE_SIZE) {
                    // 需要加载更多
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                } else {
                    // 没有更多数据了
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                }
                if (!CollectionUtils.isEmpty(tempData)) {
                    clockUsers.addAll(tempData);
                }

                requestSuccess = true;
            } else {
                requestSuccess = false;
                // Lowering pageIndex after a failed later page means the next load-more asks for
                // the same page again. For example, if page 3 fails the index falls back to 2, and
                // the next onLoadMore requests 3 again. The footer stays in "has more" state so
                // the user can retry.
                if (pageIndex > 1) {
                    pageIndex--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
            }

            // Runs after both success and failure, so the loading state and the empty or error
            // view are always refreshed.
            finishLoading();
        }
    };

    public final Observer<Boolean> loadingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isLoading) {
            // Both null and false hide the loading view.
            loadingView.setLoadingVisibility(isLoading == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * 完成数据加载后更新界面
     */
    public final void finishLoading() {
        // Any exception is only logged. The steps after the failing one are skipped for that
        // response.
        try {
            // Posts RefreshState2(true) on the default EventBus once per response, whether it
            // succeeded or failed.
            EventBus.getDefault().post(new RefreshState2(true));
            viewModel.setLoading(false);
            notifyAdapterSafely();

            // 区分无数据与错误
            boolean isEmpty = adapter.getItemCount() <= 0;
            // Whether the list is empty decides if a message shows, and requestSuccess picks which
            // one. A failed page 1 shows the data-error text, and a successful empty page 1 shows
            // the no-data text. A failed page 2 that still has rows shows nothing.
            showEmptyState(isEmpty, !requestSuccess);

            updateLoadMoreState();
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    /**
     * 更新加载更多的数据状态
     */
    public final void updateLoadMoreState() {
        // Acts only once no more pages remain. While more pages exist, the footer is driven by the
        // load-more callbacks.
        if (!loadMoreFooter.hasMore()) {

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (NullCheckUtils.isNotNull(layoutManager)) {
                // The cast relies on the LinearLayoutManager installed in setupRecyclerView.
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                int lastVisibleItem = linearManager.findLastVisibleItemPosition();
                int firstVisibleItem = linearManager.findFirstVisibleItemPosition();
                RecyclerView.Adapter adapter1 = recyclerView.getAdapter();
                if (NullCheckUtils.isNotNull(adapter1)) {
                    // The footer shows only when the items overflow the visible range. With 25
                    // items and rows 0–9 visible, 24 > 9, so it shows. With 5 items and rows 0–4
                    // visible, 4 > 4 is false, so it hides. A last position of -1 means nothing is
                    // laid out yet, which also hides it.
                    if (adapter1.getItemCount() - 1 > lastVisibleItem - firstVisibleItem && lastVisibleItem != -1) { // 表示数据项填满一页
                        loadMoreFooter.showFootView();
                    } else {
                        loadMoreFooter.hideFootView();
                    }
                }
            }
        }
    }

    // ================= UI 控制 =================

    /**
     * 统一处理空页面 / 错误页，避免混乱
     */
    public void showEmptyState(boolean show, boolean isError) {
        // isError matters only when show is true; otherwise the error layout is simply hidden.
        if (show) {
            if (isError) {
                errorLayout
                        .setErrorImage(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_data_error)
                        .setVisibility(View.VISIBLE);
            } else {
                errorLayout
                        .setErrorImage(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_no_data)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多监听
     */
    public final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // pageIndex is raised before loadPage so the next page is both signed and requested.
            // The observer lowers it again if that page fails.
            loadMoreFooter.onLoading();
            pageIndex++;
            loadPage();
        }
    };

    // ================= 数据请求 =================

    public final void initData() {
        resetAndLoad();
    }

    /**
     * 构建查询参数
     */
    public final ASQueryParams buildQueryParams() {
        ASQueryParams qp = new ASQueryParams();

        qp.setDate(DateTimeUtils.formatDate(dateTime));
        // This value comes from the current clock, not from dateTime, so two calls can sign
        // different inputs.
        qp.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));

        // deptId comes from CurrentFidHelper, while the fragment's departmentId is sent as orgId
        // and signed under the name groupId.
        qp.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        // parseInt throws NumberFormatException if the account puid is not numeric, and nothing
        // here catches it.
        qp.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        qp.setOrgId(departmentId);
        qp.setDuty(duty);
        qp.setSeq(seq);

        return qp;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 页面可见性变化（统计用）
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 执行分页请求，并进行接口签名
     */
    public final void loadPage() {

        // Fresh parameters are built on every call, so each request uses the current pageIndex,
        // dateTime, departmentId and clock.
        ASQueryParams asQueryParams = buildQueryParams();

        // The signature covers every query field in bracketed name=value form, alphabetical by
        // name, followed by the key from PunchUtils.getSignTag(). Any change to field order,
        // spelling, or the values here must be matched by the request itself, or the computed enc
        // will not match the parameters sent.
        String enc = Md5Util.md5Hex("[cpage=" + pageIndex + "]"
                + "[date=" + asQueryParams.getDate() + "]"
                + "[datetime=" + asQueryParams.getDateTime() + "]"
                + "[deptId=" + asQueryParams.getDeptId() + "]"
                + "[duty=" + asQueryParams.getDuty() + "]"
                + "[groupId=" + asQueryParams.getOrgId() + "]"
                + "[pageSize=" + PAGE_SIZE + "]"
                + "[seq=" + asQueryParams.getSeq() + "]"
                + "[sign=officeApp]"
                + "[uid=" + asQueryParams.getUid() + "]"
                + PunchUtils.getSignTag()
        );
        // enc is set only after every signed field is final, since changing a field afterwards
        // would make it stale.
        asQueryParams.setEnc(enc);

        // 请求数据：查看未到详情
        viewModel.loadUnPunched(pageIndex, PAGE_SIZE, asQueryParams);
    }

    // ================= 分页 =================
    public final void resetAndLoad() {
        // updateQuery sets pageIndex to 1 again. This reloads page 1 with the current dateTime and
        // departmentId.
        pageIndex = 1;
        updateQuery(dateTime, departmentId);
    }

    public final void notifyAdapterSafely() {
        // Calling notifyDataSetChanged while RecyclerView computes a layout throws
        // IllegalStateException. Posting the call runs it after the current layout pass.
        if (recyclerView.isComputingLayout()) {
            mainHandler.post(() -> notifyAdapterNow());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Read only through isScrollIdle.
                isIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The visible range changes on every scroll, so the footer decision is recomputed
                // here.
                updateLoadMoreState();
            }
        });
    }

    /**
     * 初始化 RecyclerView
     */
    public final void setupRecyclerView() {
        // The adapter gets the duty and punchName read in onCreate. updateQuery changes only the
        // date and department, not these.
        adapter = new UnPunchedPersonAdapter(clockUsers, duty, punchName);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The footer is registered both as a footer view and as the load-more view. Auto load-more
        // then calls loadMoreListener when the list reaches its end.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    // ================= View 绑定 =================

    public final void bindViews(View root) {
        // A ViewModelProvider scoped to this fragment keeps the same viewModel across view
        // re-creation.
        viewModel = new ViewModelProvider(this).get(DailyStatisticsViewModel.class);

        recyclerView = root.findViewById(R.id.dailyRecyclerView);
        loadingView = root.findViewById(R.id.loadingView);
        errorLayout = root.findViewById(R.id.errorLayout);
        loadMoreFooter = new LoadMoreFooter(getActivity());
        // Hidden until the first page result decides whether it is needed.
        loadMoreFooter.hideFootView();
        setupRecyclerView();
    }

    // ================= 对外辅助方法 =================

    public boolean isScrollIdle() {
        // Returns the last reported scroll state, and false before any scroll event.
        return isIdle;
    }
}
