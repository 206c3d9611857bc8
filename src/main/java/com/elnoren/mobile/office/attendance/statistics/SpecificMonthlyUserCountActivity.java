/*
 * Shows a paged list of users behind one monthly attendance figure, under a header holding the
 * month and the person and record counts. All inputs arrive in one Parcelable intent extra.
 * onCreate reads it, builds the views and the view model, then asks for page 1. Each request
 * carries signed query params built from the current page. Results come back through the view
 * model's LiveData into onDataLoaded, which appends rows, updates the header and the load-more
 * footer, or shows an error or empty state. Pull-to-refresh and load-more both work through the
 * shared page counter and userList.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.mobile.office.bean.UserCountBean;
import com.elnoren.mobile.office.bean.UserCountParams;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.widget.ASErrorLayout;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.mobile.office.widget.StatisticsHeaderView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.CurrentFidHelper;

import java.util.ArrayList;
import java.util.List;

import app.book.Md5Util;

/**
 * 月统计上的人像：外出 / 加班 / 未打卡
 */
@NBSInstrumented
public class SpecificMonthlyUserCountActivity extends BaseActivity {

    /**
     * Rows per request. A response of exactly this size is taken to mean another page may exist.
     * The signed text in buildQueryParams writes the same value as a literal 20.
     */
    public static final int PAGE_SIZE = 20;

    // 整个页面唯一的参数
    public static final String PARAMS_KEY = "params";

    public CToolbar toolbar;
    public RelativeLayout headerContainer;
    public StatisticsHeaderView headerView;
    public ASErrorLayout errorLayout;
    public SwipeRecyclerView recyclerView;
    public SpecificMonthlyUserCountAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public PunchLoadingView loadingView;
    public LoadMoreFooter loadMoreFooter;

    /**
     * Set by readIntentParams and read by nearly every method. Its type (2, 3 or 4) chooses the
     * header labels, and it also supplies the title, the month time, the org id and the header
     * counts.
     */
    public StatisticsParams queryParams;

    public SpecificMonthlyUserCountViewModel viewModel;

    /**
     * The adapter is created with this list. Rows are appended or cleared here, and each change is
     * followed by notifyDataSetChanged.
     */
    public final List<UserCountBean> userList = new ArrayList<>();
    // 当前页码
    public int page = 1;

    /**
     * Only the left toolbar action closes the screen; other actions do nothing.
     */
    private void onToolbarAction(CToolbar toolbar, View v) {
        if (v == this.toolbar.getLeftAction()) {
            finish();
        }
    }

    /**
     * Page, list and adapter are reset before the request, so rows from the old pages never mix
     * with the fresh first page.
     */
    private void onRefresh() {
        refreshLayout.setRefreshing(true);
        page = 1;
        userList.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    private void onDataLoaded(UserCountParams userCountParams) {
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        // A null result means the request failed and shows the error state. An empty list shows
        // the no-data state instead. On a later page both only end the load more in the footer.
        if (userCountParams == null) {
            // Page was already raised by loadMoreListener, so stepping it back makes the next
            // load-more ask for the same page again. The footer is still told more data is
            // available.
            if (page > 1) {
                page--;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
                return;
            }
            onError();
            return;
        }

        if (userCountParams.getUserList() == null || userCountParams.getUserList().size() == 0) {
            // An empty later page marks the end of the list, so the footer is told nothing more is
            // available.
            if (page > 1) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
                updateLoadMoreState();
            } else {
                showEmpty();
            }
        } else {
            errorLayout.setVisibility(View.GONE);
            // The counts come from the intent's queryParams, not from the response, so every page
            // sets the same numbers.
            if (queryParams.getType() == 2) {
                // 外出
                setCountText(getResources().getString(R.string.wf_out_person_count), queryParams.getUserCount(),
                        getResources().getString(R.string.out_count2), queryParams.getNumber());
            } else if (queryParams.getType() == 3) {
                // 加班 次
                setCountText(getResources().getString(R.string.overtime_person_count), queryParams.getUserCount(),
                        getResources().getString(R.string.overtime_count2), queryParams.getNumber());
            } else if (queryParams.getType() == 4) {
                // 未打卡 次：只需要显示人数
                setCountText("", -1, getResources().getString(R.string.attendance_count2), queryParams.getUserCount());
            }

            List<UserCountBean> userCountBeans = userCountParams.getUserList();
            if (userCountBeans != null && userCountBeans.size() == PAGE_SIZE) {// 等于一页的数量，显示上拉加载
                // Example: 20 rows returned keeps load-more active, while 7 rows marks this as the
                // last page.
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            } else {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            }

            if (userCountBeans != null && userCountBeans.size() > 0) {
                userList.addAll(userCountBeans);
                adapter.notifyDataSetChanged();
            }
            // Sets the header back to wrap content, since an earlier error or empty state may have
            // stretched it to the full height.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerContainer.getLayoutParams();

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerContainer.setLayoutParams(layoutParams);

            updateLoadMoreState();
        }
    }

    /**
     * The local variable shadows the field, so this.queryParams is the intent data. The user id is
     * parsed from the account puid with Integer.parseInt, which throws on a non-numeric value.
     */
    public final ASQueryParams buildQueryParams() {
        ASQueryParams queryParams = new ASQueryParams();
        queryParams.setMonth(DateTimeUtils.formatYearMonth(this.queryParams.getTime()));
        queryParams.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        queryParams.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        queryParams.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        queryParams.setOrgId(this.queryParams.getOrgId());
        // The MD5 hex of bracketed key=value pairs in alphabetical key order (cpage, datetime,
        // deptId, groupId, month, pageSize, sign, uid), followed by the sign tag. On page 2 the
        // text starts "[cpage=2][datetime=". Any change in order or spelling changes the hash.
        String sign = Md5Util.md5Hex("[cpage=" + page + "]" + "[datetime=" + queryParams.getDateTime()
                + "][deptId=" + queryParams.getDeptId() + "][groupId=" + queryParams.getOrgId() + "][month=" + queryParams.getMonth() +
                "][pageSize=20][sign=officeApp][uid=" + queryParams.getUid() + "]" + PunchUtils.getSignTag());
        queryParams.setEnc(sign);
        return queryParams;
    }

    /**
     * Must run before initView and initData, which both read queryParams.
     */
    public final void readIntentParams() {
        queryParams = getIntent().getParcelableExtra(PARAMS_KEY);
    }

    public final void initRecyclerView() {
        // 头部
        headerContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_spec_monthly_usercount_header, null);
        // The header is inflated without a parent, so it gets RecyclerView layout params here.
        // onDataLoaded and showErrorOrEmpty later cast these params and resize them.
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView = headerContainer.findViewById(R.id.header_view);
        headerView.setMonthText(DateTimeUtils.formatYearMonth(queryParams.getTime()))//年月
                .setMonthTextColor(com.gartetor.R.color.color_999999);
        // The error layout sits inside the header, so error and empty messages appear under the
        // month and counts.
        errorLayout = headerContainer.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);

        // The same footer is both the footer view and the load-more view. It starts hidden, and
        // its hasMore state drives updateLoadMoreState.
        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        loadMoreFooter.hideFootView();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(headerContainer);//添加头布局到recylerView中
        recyclerView.addFooterView(loadMoreFooter);//底部footer;
        // 设置加载更多布局和触发加载事件
        recyclerView.setLoadMoreView(loadMoreFooter);//底部footerView
        recyclerView.setAutoLoadMore(true);//自动加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll re-checks whether the end-of-list footer should show.
                updateLoadMoreState();
            }
        });

        recyclerView.setLoadMoreListener(loadMoreListener);

        adapter = new SpecificMonthlyUserCountAdapter(this, userList, queryParams);
        recyclerView.setAdapter(adapter);
        // Stays hidden until onDataLoaded shows it; the loading view covers the screen until then.
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void observeData() {
        // Registered in initView, before onCreate calls initData, so the first result reaches
        // onDataLoaded.
        viewModel.getMediatorResult().observe(this, this::onDataLoaded);
    }

    public final void onError() {
        showErrorOrEmpty(true);
    }

    public final void showEmpty() {
        showErrorOrEmpty(false);
    }

    /**
     * Sets the header counts for the type to zero and picks the error or the no-data image and
     * text. It then stretches the header to the full height so the message fills the screen.
     */
    public final void showErrorOrEmpty(boolean isError) {
        // 显示 0
        if (queryParams.getType() == 2) {
            // 外出
            setCountText(getResources().getString(R.string.wf_out_person_count), 0,
                    getResources().getString(R.string.out_count2), 0);
        } else if (queryParams.getType() == 3) {
            // 加班 次
            setCountText(getResources().getString(R.string.overtime_person_count), 0,
                    getResources().getString(R.string.overtime_count2), 0);
        } else if (queryParams.getType() == 4) {
            // 未打卡 次：只需要显示人数
            setCountText("", -1, getResources().getString(R.string.attendance_count2), 0);
        }
        if (isError) {
            errorLayout.setErrorImage(R.drawable.as_page_error)
                    .setMessage(R.string.wf_data_error)
                    .setVisibility(View.VISIBLE);
        } else {
            errorLayout.setErrorImage(R.drawable.as_nodata_icon)
                    .setMessage(R.string.wf_no_data)
                    .setVisibility(View.VISIBLE);
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerContainer.getLayoutParams();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        headerContainer.setLayoutParams(layoutParams);
    }

    public final void initData() {
        // Requests the current page with PAGE_SIZE. The type is passed so the view model can
        // choose what to load.
        viewModel.loadStatistics(page, PAGE_SIZE, buildQueryParams(), queryParams.getType());
    }

    public final void initView() {
        toolbar = findViewById(R.id.title_bar);
        toolbar.setTitle(queryParams.getTitle());
        toolbar.setOnActionClickListener(this::onToolbarAction);

        initRecyclerView();

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue),
                getResources().getColor(R.color.wifi_light_red));
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // The view model is created here, which is why onCreate calls initData only after
        // initView.
        viewModel = new ViewModelProvider(this).get(SpecificMonthlyUserCountViewModel.class);
        observeData();
        loadingView = findViewById(R.id.loading_view);
        loadingView.setEmptyVisibility(View.GONE).setLoadingVisibility(View.VISIBLE).setVisibility(View.VISIBLE);
    }

    /**
     * The page is incremented before the request. A failed load is rolled back in onDataLoaded,
     * so the next attempt asks for that page again.
     */
    public final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The footer shows its loading state, then the page is raised before the request.
            loadMoreFooter.onLoading();
            page++;
            initData();
        }
    };

    /**
     * Acts only once no more pages exist. It shows the end footer when the items outnumber the
     * visible span, that is, when the list scrolls. Example: 25 items with positions 0 to 9
     * visible gives 24 > 9, so the footer shows. 5 items all visible as 0 to 4 gives 4 > 4, false,
     * so it is hidden.
     */
    public final void updateLoadMoreState() {
        if (!loadMoreFooter.hasMore()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (NullCheckUtils.isNotNull(layoutManager)) {
                int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (NullCheckUtils.isNotNull(recyclerView.getAdapter())) {
                    // NO_POSITION means nothing is laid out yet, and then the footer stays hidden.
                    if ((recyclerView.getAdapter().getItemCount() - 1) > (lastVisiblePosition - firstVisiblePosition)
                            && lastVisiblePosition != RecyclerView.NO_POSITION) {
                        loadMoreFooter.showFootView();
                    } else {
                        loadMoreFooter.hideFootView();
                    }
                }
            }
        }
    }

    /**
     * Builds each line as a label followed by a number, with the label in grey and the number in
     * blue. Example: a label of 5 characters and a count of 12 colors the range 0 to 5 grey and 5
     * to 7 blue.
     */
    public final void setCountText(String userStr1, int userCount, String userStr2, int number) {
        // 人数
        if (!TextUtils.isEmpty(userStr1) && userCount >= 0) {
            SpannableStringBuilder personCountText = new SpannableStringBuilder(userStr1 + userCount);
            personCountText.setSpan(new ForegroundColorSpan(getResources().getColor(com.gartetor.R.color.color_999999)), 0,
                    userStr1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            personCountText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.elnoren_blue)), userStr1.length(),
                            personCountText.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            headerView.setPersonText(personCountText);
        }

        // 次数
        if (!TextUtils.isEmpty(userStr2) && number >= 0) {
            SpannableStringBuilder countText = new SpannableStringBuilder(userStr2 + number);
            countText.setSpan(new ForegroundColorSpan(getResources().getColor(com.gartetor.R.color.color_999999)), 0,
                    userStr2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            countText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.elnoren_blue)), userStr2.length(),
                            countText.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            headerView.setRecordText(countText);
        }
    }


    public NBSTraceUnit traceUnit;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_monthly_user_count);
        // The intent params are read first because initView uses the title and month, and initData
        // needs both the view model and the params.
        readIntentParams();

        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
}
