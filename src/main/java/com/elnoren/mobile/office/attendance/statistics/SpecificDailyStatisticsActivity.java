/*
 * Shows one day's attendance records of a single kind in a paged list. The kind comes from the
 * type in the StatisticsParams passed through the intent: 1 is leave, 2 is going out, 3 is
 * overtime, and any other type is absence. onCreate reads those params, builds the views and
 * creates and observes exactly one view model for that type, then initData sends the first
 * request. Each load-more increments pageIndex and calls initData again, while pull-to-refresh
 * resets it to 1 and clears the shared records list. LiveData observers receive results, append
 * rows to records, fill the header counts and decide from the page size whether more pages exist.
 * Every request carries an enc value that buildParams computes from its query fields.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.elnoren.mobile.fanya.ui.AutoGridView;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AbsentParams;
import com.elnoren.mobile.office.bean.BaseStatisticsBean;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveSsBean;
import com.elnoren.mobile.office.bean.LeaveTypeBean;
import com.elnoren.mobile.office.bean.LeaveTypeParams;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OutSsBean;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.OvertimeSsBean;
import com.elnoren.mobile.office.bean.StatisticsParams;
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
import app.common.LeaveTypeAdapter;
import app.common.TypeColors;

import java.util.ArrayList;
import java.util.List;

import app.book.Md5Util;

/**
 * The annotation and the NBS calls in the touch and lifecycle overrides feed the networkbench
 * instrumentation library; the screen logic lives in the other methods.
 */
@NBSInstrumented
public class SpecificDailyStatisticsActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the StatisticsParams parcelable;
     * loadParamsFromIntent reads it.
     */
    public static final String EXTRA_PARAMS = "params";
    /**
     * Rows requested per page. A reply with exactly this many rows is taken to mean another page
     * may exist, so a total of 40 ends with a third request that returns no rows before paging
     * stops.
     */
    public static final int PAGE_SIZE = 20;

    public CToolbar toolbar;
    public RelativeLayout headerLayout;
    public TextView dateText;
    public AutoGridView summaryView;
    public LeaveTypeAdapter summaryAdapter;
    public StatisticsHeaderView headView;
    public ASErrorLayout errorLayout;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public SwipeRefreshLayout refreshLayout;
    public PunchLoadingView loadingView;
    /**
     * Renders the records list; it is built with the type so its rows match the kind of record
     * loaded.
     */
    public SpecificDailyStatisticsAdapter adapter;
    public NBSTraceUnit traceUnit;

    /**
     * This same list instance is handed to summaryAdapter, so handleLeaveTypes refills it in place
     * and the grid only needs a notify.
     */
    public final List<LeaveTypeBean> leaveTypes = new ArrayList<>();
    /**
     * Backing list shared with adapter. Result handlers append each page here and only onRefresh
     * clears it, so pages accumulate in request order.
     */
    public final List<BaseStatisticsBean> records = new ArrayList<>();

    /**
     * initView creates only the view model matching params.getType(); the other three stay null,
     * and initData and the observers touch only the matching one.
     */
    public DailyAbsentViewModel absentViewModel;
    public DailyLeaveViewModel leaveViewModel;
    public DailyOutViewModel outViewModel;
    public DailyOvertimeViewModel overtimeViewModel;
    public StatisticsParams params;

    /**
     * Runs when SwipeRecyclerView reaches the end and is also registered on the footer. It
     * advances to the next page before requesting it, and finishFailedLoadMore steps back if that
     * request fails.
     */
    public final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            pageIndex++;
            initData();
        }
    };

    /**
     * 1-based page number sent as cpage; onRefresh resets it to 1.
     */
    public int pageIndex = 1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lets the NBS gesture instrumentation see each touch before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only the toolbar's left action is handled, and it closes the screen.
     */
    private void onToolbarAction(CToolbar toolbar, View action) {
        if (action == this.toolbar.getLeftAction()) {
            finish();
        }
    }

    /**
     * Clears the rows and notifies the adapter before reloading, so the fresh page 1 isn't
     * appended after stale rows. Whichever result handler runs next turns the spinner off again.
     */
    private void onRefresh() {
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        records.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    /**
     * Paged form of buildParams, which adds cpage and pageSize both to the query and to the enc
     * input.
     */
    public final ASQueryParams buildPagedParams() {
        return buildParams(true);
    }

    /**
     * Must run before initView and initData, which all read params; if the extra is missing,
     * params stays null.
     */
    public final void loadParamsFromIntent() {
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);
    }

    /**
     * The header is inflated without a parent, so it gets RecyclerView layout params here.
     * showRecordHeader and the status methods later cast getLayoutParams() to that class and
     * switch its height between WRAP_CONTENT and MATCH_PARENT. The date and leave-type grid start
     * hidden for types 2 and 3, and the count header and error layout stay hidden until a result
     * arrives.
     */
    public final void initHeaderView() {
        headerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_header_daily_statistics, null);
        headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateText = headerLayout.findViewById(R.id.date);
        dateText.setText(DateTimeUtils.formatDateWithPattern(params.getTime(), "yyyy-MM-dd"));
        dateText.setVisibility(params.getType() == 2 || params.getType() == 3 ? View.GONE : View.VISIBLE);
        summaryView = headerLayout.findViewById(R.id.summary_view);
        summaryView.setVisibility(params.getType() == 2 || params.getType() == 3 ? View.GONE : View.VISIBLE);
        summaryAdapter = new LeaveTypeAdapter(this, leaveTypes);
        summaryView.setAdapter(summaryAdapter);
        headView = headerLayout.findViewById(R.id.head_view);
        headView.setVisibility(View.GONE);
        headView.setShowDivider(true);
        errorLayout = headerLayout.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the request for the current pageIndex. For type 1 it first fetches the leave types
     * with unpaged params, and handleLeaveTypes then requests the leave page itself. As a result
     * every leave page, load-more included, refetches the types first. Any type other than 1, 2 or
     * 3 goes to the absent view model.
     */
    public final void initData() {
        if (params.getType() == 2) {
            outViewModel.loadOut(pageIndex, PAGE_SIZE, buildPagedParams());
        } else if (params.getType() == 3) {
            overtimeViewModel.loadOvertime(pageIndex, PAGE_SIZE, buildPagedParams());
        } else if (params.getType() == 1) {
            leaveViewModel.loadLeaveType(buildParams(false));
        } else {
            absentViewModel.loadAbsent(pageIndex, PAGE_SIZE, buildPagedParams());
        }
    }

    /**
     * The views are built before the view model is created because initRecyclerView creates the
     * header, and the absent branch already touches headView. The observers are attached here,
     * before onCreate calls initData.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(params.getTitle());
        toolbar.setOnActionClickListener(this::onToolbarAction);
        initRecyclerView();
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        if (params.getType() == 2) {
            outViewModel = new ViewModelProvider(this).get(DailyOutViewModel.class);
            observeOutData();
        } else if (params.getType() == 3) {
            overtimeViewModel = new ViewModelProvider(this).get(DailyOvertimeViewModel.class);
            observeOvertimeData();
        } else if (params.getType() == 1) {
            leaveViewModel = new ViewModelProvider(this).get(DailyLeaveViewModel.class);
            observeLeaveData();
        } else {
            // The absence header is drawn without a divider.
            headView.setShowDivider(false);
            absentViewModel = new ViewModelProvider(this).get(DailyAbsentViewModel.class);
            observeAbsentData();
        }
        loadingView = findViewById(R.id.loading_view);
        // The loading indicator covers the screen until the first result handler hides it.
        loadingView.setLoadingVisibility(View.VISIBLE).setEmptyVisibility(View.GONE).setVisibility(View.VISIBLE);
    }

    /**
     * Header and footer are attached to the SwipeRecyclerView before the adapter is set. The list
     * stays hidden until a result handler shows it.
     */
    public final void initRecyclerView() {
        initHeaderView();
        loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        loadMoreFooter.hideFootView();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(headerLayout);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        // Footer visibility is re-evaluated on every scroll, since the footer is only wanted when
        // the list is longer than the screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateLoadMoreState();
            }
        });
        recyclerView.setLoadMoreListener(loadMoreListener);
        adapter = new SpecificDailyStatisticsAdapter(this, records, params.getType());
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: params are loaded before initView, which reads them and creates the
        // view model that initData calls.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_daily_statistics);
        loadParamsFromIntent();
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void observeAbsentData() {
        // Each AbsentParams emission goes to showAbsentResult, including null for a failed
        // request.
        absentViewModel.getAbsentParams().observe(this, this::showAbsentResult);
    }

    /**
     * Handles one page of absence results. Null means failure: from page 2 on, the page is rolled
     * back quietly; on page 1, the error state replaces the list. A total of zero or less shows
     * the empty state. Otherwise the rows are appended, and a page of exactly PAGE_SIZE rows keeps
     * load-more on: 20 rows leave it enabled, while 7 rows end paging.
     */
    private void showAbsentResult(AbsentParams result) {
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        if (result == null) {
            if (!finishFailedLoadMore()) {
                onError();
            }
            return;
        }
        if (result.getTotal() <= 0) {
            showNoRecords();
        } else {
            showRecordHeader(false, R.string.wf_absent_record, result.getTotal(), getResources().getString(R.string.absent_record_suffix), result.getUserCount(), getResources().getString(R.string.absent_person_suffix));
            List<BaseStatisticsBean> noAttendList = result.getNoAttendList();
            // The second loadMoreFinish argument says whether more data may follow, and the list
            // and footer are both told the same thing.
            if (noAttendList != null && noAttendList.size() == PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            } else {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            }
            if (noAttendList != null && noAttendList.size() > 0) {
                records.addAll(noAttendList);
                adapter.notifyDataSetChanged();
            }
            // Footer visibility is rechecked because the new rows changed the list length.
            updateLoadMoreState();
        }
    }

    /**
     * Two streams are observed: the leave-type list, which gates the leave request, and the leave
     * records themselves.
     */
    public final void observeLeaveData() {
        leaveViewModel.getLeaveTypeParams().observe(this, this::handleLeaveTypes);
        leaveViewModel.getLeaveParams().observe(this, this::showLeaveResult);
    }

    /**
     * Step one of the leave flow. A null reply is a failure: it is rolled back on later pages and
     * shown through setStatusView on page 1. An empty type list shows no data and never requests
     * records. Otherwise the types are passed to TypeColors.ensureColors via getLeaveTypes(),
     * copied into leaveTypes, and the current page of leave records is requested with paged
     * params.
     */
    private void handleLeaveTypes(LeaveTypeParams leaveType) {
        if (leaveType == null) {
            loadingView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            if (!finishFailedLoadMore()) {
                showLeaveTypeError();
            }
            return;
        }
        if (leaveType.getLeaveTypeList() == null || leaveType.getLeaveTypeList().size() == 0) {
            loadingView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            showNoLeaveTypes();
        } else {
            TypeColors.ensureColors(leaveType.getLeaveTypes());
            leaveTypes.clear();
            leaveTypes.addAll(leaveType.getLeaveTypeList());
            leaveViewModel.loadLeave(pageIndex, PAGE_SIZE, buildPagedParams());
        }
    }

    /**
     * Same null, empty and paging rules as showAbsentResult. This header keeps the date and the
     * leave-type grid visible, and the grid is notified because handleLeaveTypes refilled
     * leaveTypes just before this request.
     */
    private void showLeaveResult(LeaveParams result) {
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        if (result == null) {
            if (!finishFailedLoadMore()) {
                onError();
            }
            return;
        }
        if (result.getTotal() <= 0) {
            showNoRecords();
        } else {
            showRecordHeader(true, R.string.wf_leave_record, result.getTotal(), getResources().getString(R.string.leave_record_suffix), result.getUserCount(), getResources().getString(R.string.leave_person_suffix));
            summaryAdapter.notifyDataSetChanged();
            List<LeaveSsBean> leaveList = result.getLeaveList();
            if (leaveList != null && leaveList.size() == PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            } else {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            }
            if (leaveList != null && leaveList.size() > 0) {
                records.addAll(leaveList);
                adapter.notifyDataSetChanged();
            }
            updateLoadMoreState();
        }
    }

    public final void observeOutData() {
        // Failures arrive as null emissions and are handled in showOutResult.
        outViewModel.getOutParams().observe(this, this::showOutResult);
    }

    /**
     * Going-out results, with the same null, empty and paging rules as showAbsentResult; the date
     * and grid stay hidden.
     */
    private void showOutResult(OutParams result) {
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        if (result == null) {
            if (!finishFailedLoadMore()) {
                onError();
            }
            return;
        }
        if (result.getTotal() <= 0) {
            showNoRecords();
        } else {
            showRecordHeader(false, R.string.wf_out_record, result.getTotal(), getResources().getString(R.string.out_record_suffix), result.getUserCount(), getResources().getString(R.string.out_person_suffix));
            List<OutSsBean> goOutList = result.getGoOutList();
            if (goOutList != null && goOutList.size() == PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            } else {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            }
            if (goOutList != null && goOutList.size() > 0) {
                records.addAll(goOutList);
                adapter.notifyDataSetChanged();
            }
            updateLoadMoreState();
        }
    }

    public final void observeOvertimeData() {
        // Overtime emissions, null included, go to showOvertimeResult.
        overtimeViewModel.getOvertimeParams().observe(this, this::showOvertimeResult);
    }

    /**
     * Overtime results, with the same rules as showAbsentResult; the date and grid stay hidden.
     */
    private void showOvertimeResult(OvertimeParams result) {
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        if (result == null) {
            if (!finishFailedLoadMore()) {
                onError();
            }
            return;
        }
        if (result.getTotal() <= 0) {
            showNoRecords();
        } else {
            showRecordHeader(false, R.string.wf_over_time_record, result.getTotal(), getResources().getString(R.string.overtime_record_suffix), result.getUserCount(), getResources().getString(R.string.overtime_person_suffix));
            List<OvertimeSsBean> overtimeList = result.getOvertimeList();
            if (overtimeList != null && overtimeList.size() == PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            } else {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            }
            if (overtimeList != null && overtimeList.size() > 0) {
                records.addAll(overtimeList);
                adapter.notifyDataSetChanged();
            }
            updateLoadMoreState();
        }
    }

    /**
     * Shows the counts header for a non-empty result. showLeaveType true shows the date and
     * leave-type grid; false hides both. The height goes back to WRAP_CONTENT because the empty
     * and error states stretch the header to MATCH_PARENT. Without this reset, rows loaded after a
     * refresh would sit below a full-screen header.
     */
    public final void showRecordHeader(boolean showLeaveType, int title, int total, String unit, int personCount, String personUnit) {
        dateText.setVisibility(showLeaveType ? View.VISIBLE : View.GONE);
        summaryView.setVisibility(!showLeaveType ? View.GONE : View.VISIBLE);
        // The title, both units and the person suffix share this gray; the record count is blue
        // and the person count yellow.
        int grayColor = com.gartetor.R.color.color_999999;
        bindHeaderText(title, 13.0F, grayColor, total, 14, R.color.elnoren_blue, unit, 13, grayColor, personCount, 14, R.color.wifi_yellow, personUnit, 13, grayColor);
        errorLayout.setVisibility(View.GONE);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
        layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        headerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns true when the failed request was a load-more page. pageIndex is stepped back so the
     * next load-more asks for the same page, existing rows stay, and more data is still reported
     * so the user can retry. On page 1 it returns false and changes nothing, leaving the caller to
     * show the error state.
     */
    private boolean finishFailedLoadMore() {
        if (pageIndex <= 1) {
            return false;
        }
        pageIndex--;
        recyclerView.loadMoreFinish(false, true);
        loadMoreFooter.onLoadFinish(false, true);
        return true;
    }

    /**
     * Error state for a failed first page of records.
     */
    public final void onError() {
        showStatusState(true);
    }

    /**
     * Empty state used when the reported total is zero or less.
     */
    public final void showNoRecords() {
        showStatusState(false);
    }

    /**
     * Builds two spanned strings, count plus unit for records and count plus unit for people. The
     * count digits take the count size and color, and the rest takes the unit size and color;
     * sizes are in dp because AbsoluteSizeSpan is given true. For example, 125 with a
     * three-character suffix gives offset 3, so characters 0 to 3 are 14dp blue and 3 to 6 are
     * 13dp gray. Color arguments are resource ids resolved here.
     */
    public final void bindHeaderText(int status, float titleTextSize, int titleColor, int recordCount, int recordCountTextDpSize, int recordCountColor, String recordUnit, int recordUnitTextDpSize, int recordUnitColor, int personCount, int personCountTextDpSize, int personCountColor, String personCountUnit, int personCountUnitTextDpSize, int personCountUnitColor) {
        String temp = recordCount + recordUnit;
        SpannableStringBuilder recordText = new SpannableStringBuilder(temp);
        int offset = String.valueOf(recordCount).length();
        recordText.setSpan(new AbsoluteSizeSpan(recordCountTextDpSize, true), 0, offset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        recordText.setSpan(new ForegroundColorSpan(getResources().getColor(recordCountColor)), 0, offset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        recordText.setSpan(new AbsoluteSizeSpan(recordUnitTextDpSize, true), offset, recordText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        recordText.setSpan(new ForegroundColorSpan(getResources().getColor(recordUnitColor)), offset, recordText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int realCount = personCount;
        // The absent view shows the user count from the launch parameters in the record colour
        if (params.getType() == 7) {
            realCount = params.getUserCount();
        }

        String temp1 = realCount + personCountUnit;
        SpannableStringBuilder personUnits = new SpannableStringBuilder(temp1);
        // The offset is measured on realCount, not personCount, so the span boundary matches
        // whichever number is actually printed.
        int offset1 = String.valueOf(realCount).length();
        personUnits.setSpan(new AbsoluteSizeSpan(personCountTextDpSize, true), 0, offset1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        personUnits.setSpan(new ForegroundColorSpan(getResources().getColor(params.getType() == 7 ? recordCountColor : personCountColor)), 0, offset1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        personUnits.setSpan(new AbsoluteSizeSpan(personCountUnitTextDpSize, true), offset1, personUnits.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        personUnits.setSpan(new ForegroundColorSpan(getResources().getColor(personCountUnitColor)), offset1, personUnits.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Making the head view visible here is what reveals it, since initHeaderView leaves it
        // gone.
        headView.setTitle(status).setTitleTextSize(titleTextSize).setTitleColor(titleColor).setPersonText(personUnits).setRecordText(recordText).setVisibility(View.VISIBLE);
    }

    /**
     * Used when the leave-type request itself failed on page 1.
     */
    public final void showLeaveTypeError() {
        setStatusView(true);
    }

    /**
     * Full-height message for the leave-type stage. The date, count header and grid are hidden,
     * and only the error or no-data image and text remain. The list is made visible because the
     * message lives in its header.
     */
    public final void setStatusView(boolean error) {
        dateText.setVisibility(View.GONE);
        if (error) {
            errorLayout.setErrorImage(R.drawable.as_page_error).setMessage(R.string.wf_data_error).setVisibility(View.VISIBLE);
        } else {
            errorLayout.setErrorImage(R.drawable.as_nodata_icon).setMessage(R.string.wf_no_data).setVisibility(View.VISIBLE);
        }
        headView.setVisibility(View.GONE);
        summaryView.setVisibility(View.GONE);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
        layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
        headerLayout.setLayoutParams(layoutParams);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the server returns no leave types, in which case no leave records are requested.
     */
    public final void showNoLeaveTypes() {
        setStatusView(false);
    }

    /**
     * Empty or error state for the record stage, with the header stretched to fill the list. For
     * types 2, 3 and 7 the header shows both counts as 0. For type 1 the date, a zero-count header
     * and the leave-type grid are shown. Any other type gets no header text.
     */
    public final void showStatusState(boolean error) {
        dateText.setVisibility(params.getType() == 1 ? View.VISIBLE : View.GONE);
        if (error) {
            errorLayout.setErrorImage(R.drawable.as_page_error).setMessage(R.string.wf_data_error).setVisibility(View.VISIBLE);
        } else {
            errorLayout.setErrorImage(R.drawable.as_nodata_icon).setMessage(R.string.wf_no_data).setVisibility(View.VISIBLE);
        }
        // For leave, the error layout configured just above is hidden again, so a failed and an
        // empty leave result both show the zero-count header.
        if (params.getType() == 1) {
            errorLayout.setVisibility(View.GONE);
        }
        if (params.getType() == 2) {
            bindHeaderText(R.string.wf_out_record, 13.0F, com.gartetor.R.color.color_999999, 0, 14, R.color.elnoren_blue, getResources().getString(R.string.out_record_suffix), 13, com.gartetor.R.color.color_999999, 0, 14, R.color.wifi_yellow, getResources().getString(R.string.out_person_suffix), 13, com.gartetor.R.color.color_999999);
        } else if (params.getType() == 3) {
            bindHeaderText(R.string.wf_over_time_record, 13.0F, com.gartetor.R.color.color_999999, 0, 14, R.color.elnoren_blue, getResources().getString(R.string.overtime_record_suffix), 13, com.gartetor.R.color.color_999999, 0, 14, R.color.wifi_yellow, getResources().getString(R.string.overtime_person_suffix), 13, com.gartetor.R.color.color_999999);
        } else if (params.getType() == 1) {
            bindHeaderText(R.string.wf_leave_record, 13.0F, com.gartetor.R.color.color_999999, 0, 14, R.color.elnoren_blue, getResources().getString(R.string.leave_record_suffix), 13, com.gartetor.R.color.color_999999, 0, 14, R.color.wifi_yellow, getResources().getString(R.string.leave_person_suffix), 13, com.gartetor.R.color.color_999999);
        } else if (params.getType() == 7) {
            bindHeaderText(R.string.wf_absent_record, 13.0F, com.gartetor.R.color.color_999999, 0, 14, R.color.elnoren_blue, getResources().getString(R.string.absent_record_suffix), 13, com.gartetor.R.color.color_999999, 0, 14, R.color.wifi_yellow, getResources().getString(R.string.absent_person_suffix), 13, com.gartetor.R.color.color_999999);
        }
        if (params.getType() == 1) {
            summaryAdapter.notifyDataSetChanged();
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
        layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
        headerLayout.setLayoutParams(layoutParams);
    }

    // Shows the footer only when the items outgrow the visible area
    public final void updateLoadMoreState() {
        // Skipped while a page is loading, so the footer's loading row stays visible. The visible
        // span is the last minus the first visible position. With positions 0 to 9 and 25 adapter
        // items, 24 > 9, so the footer shows; with 8 items, 7 ≤ 9 hides it. A last position of -1,
        // meaning nothing is laid out, also hides it.
        if (!(loadMoreFooter.getStatus() == LoadMoreFooter.STATUS_LOADING)) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (NullCheckUtils.isNotNull(layoutManager)) {
                // The cast holds because initRecyclerView installs a LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (NullCheckUtils.isNotNull(recyclerView.getAdapter())) {
                    if (recyclerView.getAdapter().getItemCount() - 1 > lastVisibleItemPosition - firstVisibleItemPosition && lastVisibleItemPosition != -1) {
                        loadMoreFooter.showFootView();
                    } else {
                        loadMoreFooter.hideFootView();
                    }
                }
            }
        }
    }

    /**
     * Builds the request fields and their enc. The date is the chosen day as yyyy-MM-dd, datetime
     * comes from DateTimeUtils.formatHourKey on the current time, and uid is the account puid
     * parsed as an int, so a non-numeric puid makes Integer.parseInt throw.
     */
    public final ASQueryParams buildParams(boolean isPagedQuery) {
        ASQueryParams params1 = new ASQueryParams();
        params1.setDate(DateTimeUtils.formatDateWithPattern(params.getTime(), "yyyy-MM-dd"));
        params1.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        params1.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        params1.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        params1.setOrgId(params.getOrgId());
        // enc is computed over the bracketed query parameters followed by the sign key
        String queryString = (isPagedQuery ? "[cpage=" : "") + (isPagedQuery ? pageIndex : "") + (isPagedQuery ? "]" : "") +
                "[date=" + params1.getDate() + "]" +
                "[datetime=" + params1.getDateTime() + "]" +
                "[deptId=" + params1.getDeptId() + "]" +
                "[groupId=" + params1.getOrgId() + "]" +
                (isPagedQuery ? "[pageSize=" : "") + (isPagedQuery ? PAGE_SIZE : "") + (isPagedQuery ? "]" : "") +
                "[sign=" + "officeApp" + "]" +
                "[uid=" + params1.getUid() + "]" +
                PunchUtils.getSignTag();
        // With isPagedQuery true and pageIndex 2, the string starts with [cpage=2] and has
        // [pageSize=20] after groupId. When false, both pairs are absent rather than empty,
        // because all three ternaries for each yield empty strings. Any change to the order or to
        // a value changes enc.
        params1.setEnc(Md5Util.md5Hex(queryString));
        return params1;
    }

    @Override
    public void onStart() {
        // The lifecycle overrides bracket their super calls with NBS instrumentation events and
        // add no screen logic.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
