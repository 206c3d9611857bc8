/*
 * Shows one person's monthly out, overtime or leave records as a paged list under a header with
 * avatar, name, month, count and duration. onCreate reads the intent params and label strings,
 * builds the views and view model, then requests page 1. The view model's statistics LiveData
 * feeds showResult, which picks showList, showNoData or showError by the result's subtype and
 * page. pageIndex is the shared paging state: load-more raises it, refresh resets it to 1, and a
 * failed later page rolls it back. Fetched rows build up in items, which the adapter displays.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.BaseStatisticsBean;
import com.elnoren.mobile.office.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveSsBean;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OutSsBean;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.OvertimeSsBean;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.widget.ASErrorLayout;
import com.elnoren.mobile.office.widget.PunchLoadingView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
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

import app.book.Md5Util;

@NBSInstrumented
public class IndividualDetailActivity extends BaseActivity {

    /**
     * Intent key under which the caller must put the StatisticsParams parcelable that
     * readArguments reads.
     */
    public static final String EXTRA_PARAMS = "params";

    /**
     * Sent with each request, included in the signed string, and compared with each returned
     * page's size to decide whether more pages exist.
     */
    public static final int PAGE_SIZE = 20;

    public NBSTraceUnit traceUnit;

    public CToolbar toolbar;
    public RelativeLayout headerView;
    public RoundedImageView avatarView;
    public TextView nameView;
    public TextView dateView;
    public TextView leaveCountView;
    public TextView timeView;
    public ASErrorLayout errorLayout;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter footer;

    public IndividualDetailAdapter adapter;
    /**
     * Backing list shared with the adapter; showList appends pages and onRefresh clears it, each
     * time followed by notifyDataSetChanged.
     */
    public final List<BaseStatisticsBean> items = new ArrayList<>();

    public final SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // pageIndex is raised before initData, so buildQueryParams signs and requests the next
            // page.
            footer.onLoading();
            pageIndex++;
            initData();
        }
    };
    public PunchLoadingView loadingView;
    public SwipeRefreshLayout refreshLayout;

    public IndividualDetailViewModel viewModel;
    public StatisticsParams params;

    /**
     * Filled once in readArguments and passed to the show methods so header labels match the
     * record type.
     */
    public String outCountPrefix, outTimePrefix, overtimeCountPrefix, overtimeTimePrefix, leaveCountPrefix, leaveTimePrefix;
    public String countSuffix, timeSuffix;
    /**
     * Page numbers start at 1.
     */
    public int pageIndex = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed after the first request is sent.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_detail);
        // Order matters: readArguments sets params before initView reads its title, and initView
        // creates the view model before initData uses it.
        readArguments();
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void readArguments() {
        // The launching intent must carry this extra, because initView dereferences params right
        // away.
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        outCountPrefix = getResources().getString(R.string.out_count2);
        outTimePrefix = getResources().getString(R.string.out_time_prefix);
        overtimeCountPrefix = getResources().getString(R.string.overtime_count2);
        overtimeTimePrefix = getResources().getString(R.string.overtime_time_prefix);
        leaveCountPrefix = getResources().getString(R.string.leave_count_prefix);
        leaveTimePrefix = getResources().getString(R.string.leave_time_prefix);
        countSuffix = getResources().getString(R.string.count_suffix);
        timeSuffix = getResources().getString(R.string.time_suffix);
    }

    public final void initView() {
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(params.getTitle());
        toolbar.setOnActionClickListener(this::onToolbarAction);
        initListHeader();
        loadingView = findViewById(R.id.loading_view);
        // The loading view stays up until the first result reaches showResult.
        loadingView.setLoadingVisibility(View.VISIBLE).setEmptyVisibility(View.GONE).setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // A provider scoped to this activity returns the same view model instance across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(IndividualDetailViewModel.class);
        // Every emission, including null, goes to showResult, and only while this activity is
        // started.
        viewModel.getStatistics().observe(this, this::showResult);
    }

    public final void initListHeader() {
        // Inflated without a parent, so it gets no layout params; the next line gives it
        // RecyclerView.LayoutParams, which showList and showState later cast back.
        headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_leave_individual_header, null);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        avatarView = headerView.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this::onAvatarClick);
        nameView = headerView.findViewById(R.id.name);
        nameView.setOnClickListener(this::onNameClick);
        dateView = headerView.findViewById(R.id.date);
        leaveCountView = headerView.findViewById(R.id.leave_count);
        timeView = headerView.findViewById(R.id.time);
        errorLayout = headerView.findViewById(R.id.error_layout);
        // The error layout sits inside the header, so error and no-data states appear within the
        // list instead of replacing it.
        errorLayout.setVisibility(View.GONE);
        footer = new LoadMoreFooter(this);
        footer.onWaitToLoadMore(loadMoreListener);
        // The footer already holds the load-more listener but stays hidden until
        // updateLoadMoreState decides otherwise.
        footer.hideFootView();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footer);
        recyclerView.setLoadMoreView(footer);
        recyclerView.setAutoLoadMore(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll rechecks whether the footer should be visible.
                updateLoadMoreState();
            }
        });
        recyclerView.setLoadMoreListener(loadMoreListener);
        adapter = new IndividualDetailAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // The list stays hidden until a result arrives; showList and showState both make it
        // visible.
        recyclerView.setVisibility(View.GONE);
    }

    // Shows the footer only when the list is longer than the visible range.
    public final void updateLoadMoreState() {
        // While the footer still reports more pages, its visibility is left alone; it is toggled
        // only once loading has ended.
        if (footer.hasMore()) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!NullCheckUtils.isNotNull(manager)) return;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
        int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (!NullCheckUtils.isNotNull(recyclerView.getAdapter())) return;
        // Example: item count 30 with positions 0 to 11 visible gives 29 > 11, so the footer
        // shows; count 8 with 0 to 7 visible gives 7 > 7, so it hides. A last position of -1 means
        // nothing is laid out, and the footer is hidden.
        if (recyclerView.getAdapter().getItemCount() - 1 > lastItemPosition - firstItemPosition && lastItemPosition != -1) {
            footer.showFootView();
        } else {
            footer.hideFootView();
        }
    }

    public final void initData() {
        // The page index is passed here separately, while buildQueryParams only uses it for the
        // signature; the type is forwarded unchanged.
        viewModel.loadStatistics(pageIndex, PAGE_SIZE, buildQueryParams(), params.getType());
    }

    public final ASQueryParams buildQueryParams() {
        ASQueryParams asQueryParams = new ASQueryParams();
        // The month comes from the selected time, but datetime is read from the current clock, so
        // the signed string differs between calls.
        asQueryParams.setMonth(DateTimeUtils.formatYearMonth(params.getTime()));
        asQueryParams.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        asQueryParams.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        asQueryParams.setUid(params.getUid());
        // Fields are written as [key=value] in alphabetical key order, then
        // PunchUtils.getSignTag() is appended before hashing. Adding a field, renaming a key or
        // changing the order changes the enc value sent.
        String sign = Md5Util.md5Hex("[cpage=" + pageIndex + "]" +
                "[datetime=" + asQueryParams.getDateTime() + "]" +
                "[deptId=" + asQueryParams.getDeptId() + "]" +
                "[month=" + asQueryParams.getMonth() + "]" +
                "[pageSize=" + PAGE_SIZE + "]" +
                "[sign=officeApp]" +
                "[uid=" + asQueryParams.getUid() + "]" +
                PunchUtils.getSignTag());
        asQueryParams.setEnc(sign);

        return asQueryParams;
    }

    private void onToolbarAction(CToolbar toolbar, View view) {
        // Only the left action closes the screen; other toolbar actions are ignored.
        if (view == this.toolbar.getLeftAction()) {
            finish();
        }
    }

    private void onAvatarClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Avatar and name clicks open the same profile, keyed by the uid from params.
        openUserProfile(params.getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onNameClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        openUserProfile(params.getUid());
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onRefresh() {
        // pageIndex is reset and items cleared before the request, so the first page fills an
        // empty list instead of being appended; showResult stops the spinner.
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        items.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    private void showResult(BaseStatisticsDataParams result) {
        // Any result, including null, ends both the initial loading view and the refresh spinner.
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (result == null) {
            // A null result counts as an error; type 2 uses out labels, 3 overtime and 1 leave,
            // and any other type shows nothing further.
            if (params.getType() == 2) {
                showError(outCountPrefix, countSuffix, outTimePrefix, timeSuffix);
            } else if (params.getType() == 3) {
                showError(overtimeCountPrefix, countSuffix, overtimeTimePrefix, timeSuffix);
            } else if (params.getType() == 1) {
                showError(leaveCountPrefix, countSuffix, leaveTimePrefix, timeSuffix);
            }
            return;
        }

        // The subtype decides which list getter is read; a result of any other subtype changes
        // nothing beyond the hidden spinners.
        if (result instanceof OutParams) {
            List<OutSsBean> ssBeans = ((OutParams) result).getGoOutList();
            if (ssBeans == null || ssBeans.size() == 0) {
                showNoData(outCountPrefix, countSuffix, outTimePrefix, timeSuffix);
            } else {
                // The header's count and duration come from the caller's params, not from the
                // fetched rows.
                showList(ssBeans, outCountPrefix, params.getNumber(),
                        countSuffix, outTimePrefix, params.getDuration(), timeSuffix);
            }
        } else if (result instanceof OvertimeParams) {
            List<OvertimeSsBean> ssBeans = ((OvertimeParams) result).getOvertimeList();
            if (ssBeans == null || ssBeans.size() == 0) {
                showNoData(overtimeCountPrefix, countSuffix, overtimeTimePrefix, timeSuffix);
            } else {
                showList(ssBeans, overtimeCountPrefix, params.getNumber(),
                        countSuffix, overtimeTimePrefix, params.getDuration(), timeSuffix);
            }
        } else if (result instanceof LeaveParams) {
            List<LeaveSsBean> ssBeans = ((LeaveParams) result).getLeaveList();
            if (ssBeans == null || ssBeans.size() == 0) {
                showNoData(leaveCountPrefix, countSuffix, leaveTimePrefix, timeSuffix);
            } else {
                showList(ssBeans, leaveCountPrefix, params.getNumber(),
                        countSuffix, leaveTimePrefix, params.getDuration(), timeSuffix);
            }
        }
    }

    public final void showNoData(String countPrefix, String countSuffix, String timePrefix, String timeSuffix) {
        // For a later page, an empty result means the end: load-more finishes with no more pages
        // and the rows already shown are kept.
        if (pageIndex > 1) {
            recyclerView.loadMoreFinish(false, false);
            footer.onLoadFinish(false, false);
            updateLoadMoreState();
            return;
        }
        // An empty first page shows the no-data state with both values at zero.
        showState(false, countPrefix, 0, countSuffix, timePrefix, 0, timeSuffix);
    }

    public final void showError(String countPrefix, String countSuffix, String timePrefix, String timeSuffix) {
        // A failed later page rolls pageIndex back, so the next load-more asks for the same page
        // again; rows are kept and more pages are still reported.
        if (pageIndex > 1) {
            pageIndex--;
            recyclerView.loadMoreFinish(false, true);
            footer.onLoadFinish(false, true);
            return;
        }
        showState(true, countPrefix, 0, countSuffix, timePrefix, 0, timeSuffix);
    }

    public final void showList(List<? extends BaseStatisticsBean> list, String countPrefix, int count, String countSuffix,
                          String timePrefix, float duration, String timeSuffix) {
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The avatar URL is built from the uid, with the default drawable used as the placeholder.
        ImageLoader2.loadImage(this, "https://photo.example/p/" + params.getUid() + "_50",
                avatarView, R.drawable.ic_default_image);
        nameView.setText(params.getName());
        dateView.setText(DateTimeUtils.formatYearMonth(params.getTime()));
        bindCounts(countPrefix, R.color.color_333333, count, R.color.elnoren_blue, countSuffix, R.color.color_333333,
                timePrefix, R.color.color_333333, formatTime(duration), R.color.elnoren_blue, timeSuffix, R.color.color_333333);
        // Puts the header back to WRAP_CONTENT, undoing the MATCH_PARENT height that showState
        // sets.
        RecyclerView.LayoutParams headerLp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        headerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        headerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        headerView.setLayoutParams(headerLp);
        // 更新footer状态
        if (list.size() == PAGE_SIZE) {
            recyclerView.loadMoreFinish(false, true);
            footer.onLoadFinish(false, true);
        } else {
            recyclerView.loadMoreFinish(false, false);
            footer.onLoadFinish(false, false);
        }
        // Rows are appended after the footer state is set, then the footer check runs against the
        // new item count.
        items.addAll(list);
        adapter.notifyDataSetChanged();
        updateLoadMoreState();
    }

    public final void showState(boolean isError, String countPrefix, int count, String countSuffix,
                           String timePrefix, float duration, String timeSuffix) {
        // 设置mark样式
        if (isError) {
            // Error and no-data share one layout and differ only in image and message.
            errorLayout.setErrorImage(R.drawable.as_page_error)
                    .setMessage(R.string.wf_data_error)
                    .setVisibility(View.VISIBLE);
        } else {
            errorLayout.setErrorImage(R.drawable.as_nodata_icon)
                    .setMessage(R.string.wf_no_data)
                    .setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(this, "https://photo.example/p/" + params.getUid() + "_50",
                avatarView, R.drawable.ic_default_image);
        nameView.setText(params.getName());
        dateView.setText(DateTimeUtils.formatYearMonth(params.getTime()));
        bindCounts(countPrefix, R.color.color_333333, count, R.color.elnoren_blue, countSuffix, R.color.color_333333,
                timePrefix, R.color.color_333333, formatTime(duration), R.color.elnoren_blue, timeSuffix, R.color.color_333333);
        RecyclerView.LayoutParams headerLp = (RecyclerView.LayoutParams) headerView.getLayoutParams();
        headerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT lets the header fill the list area so the error layout has room.
        headerLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        headerView.setLayoutParams(headerLp);
    }

    public final String formatTime(float sumHours) {
        String timeStr = String.valueOf(sumHours);
        // Example: 8.0f prints as "8.0" and returns "8"; 7.5f stays "7.5". The int cast only drops
        // a fraction that printed as zero.
        if (timeStr.endsWith(".0") || timeStr.endsWith(".00") || timeStr.endsWith(".000")) {
            return "" + (int) sumHours;
        }
        return "" + sumHours;
    }

    public final void bindCounts(String countPrefix, int cPrefixColorId, int count, int cColorId, String countSuffix, int cSuffixColorId,
                            String timePrefix, int tPrefixColorId, String time, int tColorId, String timeSuffix, int tSuffixColorId) {
        // Example: a 3-character prefix, count 12 and a 2-character suffix give end0=3, end1=5 and
        // end2=7, so prefix, number and suffix each get their own color span.
        SpannableStringBuilder builder = new SpannableStringBuilder(countPrefix + count + countSuffix);
        int end0 = countPrefix.length();
        int end1 = (end0 + String.valueOf(count).length());
        int end2 = builder.length();
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(cPrefixColorId)), 0, end0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(cColorId)), end0, end1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(cSuffixColorId)), end1, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        leaveCountView.setText(builder);
        SpannableStringBuilder timeBuilder = new SpannableStringBuilder(timePrefix + time + timeSuffix);
        int timeEnd0 = timePrefix.length();
        // The time arrives already formatted, so its own string length marks where the number
        // ends.
        int timeEnd1 = (timeEnd0 + time.length());
        int timeEnd2 = timeBuilder.length();
        timeBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(tPrefixColorId)), 0, timeEnd0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        timeBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(tColorId)), timeEnd0, timeEnd1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        timeBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(tSuffixColorId)), timeEnd1, timeEnd2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        timeView.setText(timeBuilder);
    }

    public final void openUserProfile(int puid) {
        // Guest accounts do not open the profile, so the click does nothing for them.
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(this, null, "" + puid);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the tracing instrumentation first, then to normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // The start is reported before super.onStart, and the start tracing is closed after it.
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
    public void onResume() {
        // Resume and restart are each bracketed with begin and end tracing calls around the super
        // call.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

}
