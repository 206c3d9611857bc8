/*
 * Shows one day's punch records for a department, duty and seq as a paged list, loading PAGE_SIZE
 * records per request. onCreate reads the arguments, and onCreateView binds the views, view model
 * and scroll listener before requesting page 1. Each request builds query params, adds an MD5
 * signature over them and asks DailyStatisticsViewModel to load. The response arrives in
 * dataObserver, which merges the page into punchRecords (the same list the adapter holds), and
 * updateViews then refreshes the list, the empty or error layout and the footer. page is shared
 * state: load-more increments it before the request, and a failed later page steps it back.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.os.BaseBundle;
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
import com.elnoren.mobile.office.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchRecord;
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

@NBSInstrumented
public class DailyPunchRecordFragment extends BaseFragment {
    public static final String TAG = "DailyPunchRecordFragment";
    /**
     * Page size sent and signed with each request. A response with exactly this many records is
     * taken to mean another page may follow.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Used to delay adapter notification until the RecyclerView has finished its current layout
     * pass.
     */
    public static final Handler mainHandler = new Handler();

    public SwipeRecyclerView recyclerView;
    public PunchLoadingView loadingView;
    public ASErrorLayout errorLayout;
    public LoadMoreFooter loadMoreFooter;

    public DailyStatisticsAdapter adapter;
    public DailyStatisticsViewModel viewModel;
    /**
     * This same list instance is handed to DailyStatisticsAdapter, so changes here appear after a
     * notify call. Only dataObserver clears or fills it.
     */
    public final List<PunchRecord> punchRecords = new ArrayList<>();
    public long dateTime;
    public int duty;
    public int departmentId;
    /**
     * Stored as an absolute value: an argument of -2 is kept as 2 and then signed and sent as 2.
     */
    public int seq;
    /**
     * 1-based number of the page last requested. buildQueryParams does not carry it;
     * requestPunchPage signs it and passes it to loadDetails.
     */
    public int page;
    /**
     * Set false after a null or unsuccessful response. updateViews uses it to choose the error
     * message over the no-data message when the list is empty.
     */
    public boolean loadSuccess;
    /**
     * True only while the most recent scroll state reported is idle. Set by the scroll listener
     * and read through isScrollIdle.
     */
    public boolean scrollIdle;
    public String punchName;
    public NBSTraceUnit traceUnit;
    public final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // page is incremented before the request. If that page fails, dataObserver decrements
            // it, so the next load-more asks for the same page again.
            loadMoreFooter.onLoading();
            page++;
            requestPunchPage();
        }
    };
    public final Observer<Boolean> visibilityObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean s) {
            // A null value counts as not loading, so the loading view is hidden.
            loadingView.setLoadingVisibility(s == Boolean.TRUE ? View.VISIBLE : View.GONE);
        }
    };

    public final Observer<DailyDetailsResponse> dataObserver = new Observer<DailyDetailsResponse>() {
        @Override
        public void onChanged(@Nullable DailyDetailsResponse response) {
            // The list is cleared before the success check. A failed page-1 load therefore leaves
            // it empty, and updateViews shows the data-error message.
            if (page == 1) {
                punchRecords.clear();
            }

            if (response == null || !response.isSuccess()) {
                loadSuccess = false;
                // Only later pages are rolled back; a failed page 1 keeps page at 1.
                if (page > 1) {
                    page--;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
            } else {
                List<PunchRecord> list = response.getData().getPunchList();
                // Only a page of exactly PAGE_SIZE keeps load-more on. With 7 records paging ends;
                // with 10 another request is allowed, and if that page comes back empty, paging
                // ends there.
                if (CollectionUtils.isEmpty(list) || list.size() != PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    // 数据量满一页，继续加载更多
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }

                // A failed first-page response leaves hasMore and the footer state as they were;
                // a failed later page steps page back and keeps load-more enabled.
                if (!CollectionUtils.isEmpty(list)) {
                    punchRecords.addAll(list);
                }
                loadSuccess = true;
            }
            // Runs on both success and failure, so the loading flag, list, empty view and footer
            // are updated after every response.
            updateViews();
        }
    };


    /**
     * 刷新界面
     */
    public final void updateViews() {
        try {
            // The order matters. showEmptyView reads adapter.getItemCount(), which reads the
            // shared list directly, so the count is already current even when notifyAdapterSafely
            // defers the notify. Any exception in these steps is logged under TAG, and the
            // remaining steps are skipped.
            EventBus.getDefault().post(new RefreshState2(true));
            viewModel.setLoading(false);
            notifyAdapterSafely();
            showEmptyView(adapter.getItemCount() <= 0, !loadSuccess);
            checkAutoLoadMore();
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    /**
     * 根据列表内容决定显示或隐藏底部加载视图
     */
    public final void checkAutoLoadMore() {
        // Acts only once the footer reports no more pages; while more may load, the footer is left
        // as it is.
        if (!loadMoreFooter.hasMore()) {
            if (NullCheckUtils.isNotNull(recyclerView.getLayoutManager())) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if (NullCheckUtils.isNotNull(recyclerView.getAdapter())) {
                    // Worked example: 10 adapter items give totalCount 9. With rows 0 to 5
                    // visible, visibleCount is 5, and 9 > 5 shows the footer. If rows 0 to 9 all
                    // fit, 9 > 9 fails and the footer is hidden. A lastVisiblePosition of -1
                    // (nothing laid out) also hides it.
                    int totalCount = recyclerView.getAdapter().getItemCount() - 1;
                    int visibleCount = lastVisiblePosition - firstVisiblePosition;
                    if (totalCount > visibleCount && lastVisiblePosition != -1) {
                        loadMoreFooter.showFootView();
                    } else {
                        loadMoreFooter.hideFootView();
                    }
                }
            }
        }
    }

    /**
     * 安全地通知适配器更新
     */
    public final void notifyAdapterSafely() {
        // RecyclerView does not accept notifyDataSetChanged while it computes layout, so in that
        // case the call is posted to mainHandler to run afterwards.
        if (recyclerView.isComputingLayout()) {
            mainHandler.post(this::notifyDataChanged);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * onCreate reads these arguments back under the same keys; deptId ends up in departmentId.
     */
    public static DailyPunchRecordFragment newInstance(long dateTime, int deptId, int duty, int seq, String punchName) {
        DailyPunchRecordFragment fragment = new DailyPunchRecordFragment();
        Bundle args = new Bundle();
        args.putLong("dateTime", dateTime);
        args.putInt("departmentId", deptId);
        args.putInt("duty", duty);
        args.putInt("seq", seq);
        args.putString("punchName", punchName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取列表是否处于静止状态
     */
    public boolean isScrollIdle() {
        return scrollIdle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DailyPunchRecordFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default value (0 or null).
        BaseBundle bundle = getArguments();
        if (NullCheckUtils.isNotNull(bundle)) {
            dateTime = bundle.getLong("dateTime");
            departmentId = bundle.getInt("departmentId");
            duty = bundle.getInt("duty");
            seq = Math.abs(bundle.getInt("seq"));
            punchName = bundle.getString("punchName");
        }
    }

    @Nullable
            @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment", container);
        View view = inflater.inflate(R.layout.fragment_daily_punch_list, container, false);
        // The order matters. bindViews creates viewModel, recyclerView and the adapter, which the
        // scroll listener and observers need. Observers are attached before loadInitialData, so
        // dataObserver receives the first response.
        this.bindViews(view);

        this.setupScrollListener();

        this.observeViewModel();

        this.loadInitialData();

        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment");
        return view;
    }

    /**
     * 绑定视图组件
     */
    public final void bindViews(View view) {
        // 初始化ViewModel
        viewModel = new ViewModelProvider(this).get(DailyStatisticsViewModel.class);
        recyclerView = view.findViewById(R.id.dailyRecyclerView);
        errorLayout = view.findViewById(R.id.errorLayout);
        loadingView = view.findViewById(R.id.loadingView);
        // The footer is created hidden; checkAutoLoadMore decides later whether to show it.
        loadMoreFooter = new LoadMoreFooter(getActivity());
        loadMoreFooter.hideFootView();

        setupRecyclerView();
    }

    /**
     * 设置滚动监听器
     */
    public final void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event re-checks whether the footer should be visible.
                checkAutoLoadMore();
            }
        });
    }

    /**
     * 观察ViewModel数据变化
     */
    public final void observeViewModel() {
        // Both observers are tied to the view lifecycle owner, so LiveData stops delivering to
        // them once the view is destroyed.
        viewModel.getDetailsLiveData().observe(getViewLifecycleOwner(), dataObserver);
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), visibilityObserver);
    }

    /**
     * 加载初始数据
     */
    public final void loadInitialData() {
        resetAndLoad();
    }

    /**
     * 重置页码并加载第一页
     */
    public final void resetAndLoad() {
        page = 1;
        reloadData(dateTime, departmentId);
    }


    /**
     * 构建查询参数
     */
    public final ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDate(DateTimeUtils.formatDate(dateTime));
        // Set from the current clock rather than from dateTime, so this value, and with it the
        // signature, changes over time.
        params.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        params.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        // puid is parsed as an int; a non-numeric value throws NumberFormatException here and
        // aborts the request.
        int uid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
        params.setUid(uid);
        params.setOrgId(departmentId);
        params.setDuty(duty);
        params.setSeq(seq);
        return params;
    }

    /**
     * 重新加载数据
     */
    public void reloadData(long timeStamp, int deptId) {
        // Resets page to 1, so any caller reloads from the first page and dataObserver clears the
        // list when the response arrives.
        page = 1;
        dateTime = timeStamp;
        departmentId = deptId;
        requestPunchPage();
    }

    /**
     * 设置列表视图
     */
    public final void setupRecyclerView() {
        // The adapter receives punchRecords itself, plus the duty and punchName that onCreate read
        // before onCreateView runs.
        adapter = new DailyStatisticsAdapter(punchRecords, duty, punchName);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // Auto load-more and the footer both trigger the same loadMoreListener.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示空视图
     */
    public void showEmptyView(boolean show, boolean hasError) {
        // Both visible cases use the same image; hasError only picks the message.
        if (show) {
            if (hasError) {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_data_error)
                        .setVisibility(View.VISIBLE);
            } else {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_no_data)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 请求指定页的打卡记录
     */
    public final void requestPunchPage() {
        // Params are rebuilt for every request, so new dateTime and departmentId values set by
        // reloadData are picked up.
        ASQueryParams params = buildQueryParams();

        // 添加签名参数
        String enc = Md5Util.md5Hex(
                "[cpage=" + page + "]" +
                        "[date=" + params.getDate() + "]" +
                        "[datetime=" + params.getDateTime() + "]" +
                        "[deptId=" + params.getDeptId() + "]" +
                        "[duty=" + params.getDuty() + "]" +
                        "[groupId=" + params.getOrgId() + "]" +
                        "[pageSize=" + PAGE_SIZE + "]" +
                        "[seq=" + params.getSeq() + "]" +
                        "[sign=officeApp]" +
                        "[uid=" + params.getUid() + "]" +
                        PunchUtils.getSignTag()
        );

        // The signature is the MD5 hex of bracketed key=value pairs in a fixed order, followed by
        // PunchUtils.getSignTag(). The pairs are page, date, datetime, deptId, duty, groupId
        // (taken from orgId), pageSize, seq, a fixed sign entry and uid. It uses the same page and
        // params values that loadDetails sends next.
        params.setEnc(enc);

        // 通过ViewModel请求数据
        viewModel.loadDetails(page, PAGE_SIZE, params);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyPunchRecordFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

}
