/*
 * Runs the daily attendance statistics screen: a header view holds the selected date, attendance
 * group, work-shift switch, summary counts and a paged work-hours list, and a ViewPager holds one
 * child page per punch filter. onCreateView binds the views, attaches the view-model observers and
 * requests the group list. The group observer picks the first group and calls reloadAll, which
 * fires the count, unpunched-summary and work-hours requests. Each result comes back through its
 * own LiveData observer. The summary result rebuilds the filters, tab titles and child pages and
 * stops the spinner. The callbacks share workShift, countLoaded, unPunchJson and filterBeans, and
 * date, group and pull-refresh changes reset workShift to 1 and countLoaded to false before
 * reloading.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.AttendanceGroupResponse;
import com.elnoren.mobile.office.apiresponse.DailyCountResponse;
import com.elnoren.mobile.office.apiresponse.DailyWorkHoursResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.ClockUser;
import com.elnoren.mobile.office.bean.CountBean;
import com.elnoren.mobile.office.bean.DailyWorkHoursBean;
import com.elnoren.mobile.office.bean.StatisticsFilterBean;
import com.elnoren.mobile.office.utils.AttendanceContext;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.widget.CustomConstraintLayout;
import com.elnoren.mobile.office.widget.DSHeaderView;
import com.elnoren.mobile.office.widget.RefreshState2;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.common.CurrentFidHelper;
import app.common.TabIndicatorAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.book.Md5Util;

/**
 * 每日考勤
 */
@NBSInstrumented
public class DailyStatisticsFragment extends BaseFragment {

    /**
     * Static, so every instance shares it; it posts UI work to the main thread: starting the
     * spinner, the delayed tab rebuild and stopping the spinner from the event callback.
     */
    private final static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Kept index-aligned with filterBeans: buildFilters refills tabTitles and rebuildFragments
     * refills fragments in filterBeans order. Both lists are handed to their adapters in bindViews
     * and afterwards only cleared and refilled, followed by notifyDataSetChanged.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();

    // 当前页面的筛选条件
    private final List<StatisticsFilterBean> filterBeans = new ArrayList<>();

    /**
     * Scoped to this fragment through ViewModelProvider(this); its four LiveData streams deliver
     * every server result this screen shows.
     */
    private DailyStatisticsViewModel viewModel;
    private TabIndicatorAdapter tabAdapter;
    private MagicIndicator magicIndicator;
    private FragmentAdapter fragmentAdapter;
    private ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private CustomConstraintLayout constraintLayout;
    /**
     * Source of the query state: date, attendance group id and name, current work-hours page and
     * the start and end names used for filters.
     */
    private DSHeaderView headerView;

    // 是否可以进行下拉刷新操作
    private boolean canRefresh;

    // 各打卡项的未打卡数量, 以 seq 为键
    private JSONObject unPunchJson;

    /**
     * 工作班次  默认单班制
     */
    private int workShift = 1;

    /**
     * 统计数据请求是否已完成
     */
    private boolean countLoaded;

    private NBSTraceUnit _nbs_trace;

    public static DailyStatisticsFragment newInstance() {
        return new DailyStatisticsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks wrap this and the other lifecycle callbacks; they do not change fragment
        // behaviour.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment", container);
        View view = inflater.inflate(R.layout.fragment_daily_statistics_new, container, false);
        // Must run before observeViewModel and resetAndLoad, which use the viewModel,
        // refreshLayout, appBarLayout and headerView assigned in bindViews.
        bindViews(view);
        observeViewModel();
        resetAndLoad();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment");
        return view;
    }

    private void bindViews(View view) {
        viewModel = new ViewModelProvider(this).get(DailyStatisticsViewModel.class);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh starts disabled. onOffsetChanged enables it only while the app bar is
        // fully expanded, and the pager listener turns it off during swipes.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.elnoren.reminder.R.color.elnorenBlue), getResources().getColor(R.color.wifi_light_red));
        appBarLayout = view.findViewById(R.id.ab_layout_daily_statistics);
        constraintLayout = view.findViewById(R.id.constraintLayout);
        constraintLayout.setupRefreshLayout(refreshLayout);
        headerView = view.findViewById(R.id.ds_header_view);
        magicIndicator = view.findViewById(R.id.ds_tabs_indicator);
        viewPager = view.findViewById(R.id.view_pager);

        // When the app bar has a Behavior, a drag callback that always returns true lets it be
        // dragged by touching the bar itself. Without a Behavior this step is skipped.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior != null) {
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return true;
                }
            });
        }

        bindListeners();

        // The tab adapter reads tabTitles directly and is given the pager, so tapping a tab can
        // switch pages.
        tabAdapter = new TabIndicatorAdapter(tabTitles);
        tabAdapter.setPager(viewPager);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(tabAdapter);
        // With adjust mode off the tabs keep their natural width and can scroll instead of being
        // stretched across the bar.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setIndicatorOnTop(true);          // 指示器在tab之上
        magicIndicator.setNavigator(commonNavigator);
        // The listener forwards scroll events to the indicator, because the indicator is not bound
        // to the pager any other way.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Child pages use the child fragment manager, so their lifecycle is nested inside this
        // fragment's.
        fragmentAdapter = new FragmentAdapter(fragments, this.getChildFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setOffscreenPageLimit(0);
        resetPager();
    }

    // 重置ViewPager
    private void resetPager() {
        // Both the indicator and the pager are moved back to the first tab; this is called again
        // after every tab rebuild.
        magicIndicator.onPageSelected(0);
        viewPager.setCurrentItem(0);
    }

    private void bindListeners() {
        // Wires the header callbacks for date, group, shift switch and load more.
        // bindRefreshLayout receives canRefresh's value at this moment, which is still the default
        // false.
        headerView
        /* 选择日期 */
        .withDateSelectListener(this::onDateSelected)
        /* 选择考勤组签 */
        .setOnGroupSelectListener(this::onGroupSelected);
        /* 工作班次切换  */
        headerView.setOnWorkShiftSwitchChangeListener(this::onWorkShiftSwitched);
        /* 下拉刷新 */
        headerView.bindRefreshLayout(refreshLayout, canRefresh);
        /* 加载更多 */
        headerView.setOnLoadMoreListener(this::onLoadMore);
    }

    /**
     * 选择时间
     */
    private void onDateSelected(Date date) {
        // Resets workShift to 1 and countLoaded to false so the next count response is treated as
        // a first load and the tabs are rebuilt for a single shift.
        countLoaded = false;
        workShift = 1;
        headerView.setCurrentDate(date);
        headerView.collapseWorkHours();
        reloadAll();
    }

    /**
     * 选择考勤组
     */
    private void onGroupSelected(int groupId, String groupName) {
        // Same reset as a date change; the header stores the new group id, which buildBaseParams
        // then sends as orgId.
        countLoaded = false;
        workShift = 1;
        headerView.withAttendanceGroupName(groupName).setGroupId(groupId);
        headerView.collapseWorkHours();
        reloadAll();
    }

    /**
     * 工作班次切换回调
     */
    private void onWorkShiftSwitched(int workShift) {
        // workShift is not sent in any request. Re-requesting counts and the summary makes their
        // observers run again with the new value, re-rendering punch counts and rebuilding tabs.
        // Work hours are not reloaded.
        this.workShift = workShift;
        reloadCounts();
    }

    private void onRefresh() {
        // Pull-to-refresh uses the same reset as a date or group change.
        countLoaded = false;
        workShift = 1;
        reloadAll();
    }

    //下拉刷新监听
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded and negative means partly or fully collapsed. With a total
        // range of 300, -120 and -300 both disable refresh, while 0 enables it.
        if ((verticalOffset < 0) && (verticalOffset != -appBarLayout.getTotalScrollRange())) {
            canRefresh = false;
            updateRefreshState();
        } else if (verticalOffset == -appBarLayout.getTotalScrollRange()) {
            canRefresh = false;
            updateRefreshState();
        }
        if (verticalOffset >= 0) {
            canRefresh = true;
            updateRefreshState();
        }
    }

    private void updateRefreshState() {
        // The swipe layout and the custom constraint layout are kept in agreement about whether a
        // pull may start.
        refreshLayout.setEnabled(canRefresh);
        constraintLayout.setCanRefresh(canRefresh);
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void observeViewModel() {
        // The check prevents a double registration when onCreateView runs again for a new view;
        // onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        refreshLayout.setOnRefreshListener(this::onRefresh);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> DailyStatisticsFragment.this.onOffsetChanged(appBarLayout, verticalOffset));

        // Observers are tied to the view lifecycle owner, so they detach in onDestroyView and are
        // attached afresh with each new view.
        viewModel.getCountLiveData().observe(getViewLifecycleOwner(), countObserver);
        viewModel.getSummaryLiveData().observe(getViewLifecycleOwner(), unPunchObserver);
        viewModel.getGroupLiveData().observe(getViewLifecycleOwner(), groupObserver);
        viewModel.getWorkHoursLiveData().observe(getViewLifecycleOwner(), workHoursObserver);
    }

    /**
     * 重置
     */
    private void resetAndLoad() {
        // The spinner start is posted to a later main-loop pass instead of being set during view
        // creation. The group request starts the load chain, because its observer calls reloadAll.
        headerView.setCurrentPage(1);
        MAIN_HANDLER.postDelayed(this::showRefreshing, 0);
        requestGroup();
    }

    /**
     * 1. 更新统计数据
     * 2. 更新未打卡信息
     * 3. 更新工作时长
     */
    private void reloadAll() {
        // The page is reset to 1 so the work-hours list restarts from its first page. The three
        // requests complete independently, and this code does not fix their arrival order.
        refreshLayout.setRefreshing(true);
        headerView.setCurrentPage(1);
        requestCount();
        requestSummary();
        requestWorkHours();
    }

    /**
     * 进重新刷新班次更新状态
     * 1. 更新统计数据
     * 2. 更新未打卡信息
     */
    private void reloadCounts() {
        requestCount();
        requestSummary();
    }

    /**
     * 请求统计数据
     */
    private void requestCount() {
        // Builds the request signature: bracketed key=value pairs in alphabetical key order, with
        // groupId carrying orgId and sign fixed. The PunchUtils tag is appended, and the MD5 hex
        // of the whole string is set as enc.
        ASQueryParams params = buildBaseParams();
        //sign 为固定值：officeApp
        String enc = "[date=" + params.getDate() + "][datetime=" + params.getDateTime() + "][deptId="
                + params.getDeptId() + "][groupId=" + params.getOrgId() + "][sign=officeApp][uid=" + params.getUid() + "]" + PunchUtils.getSignTag();
        enc = Md5Util.md5Hex(enc);
        params.setEnc(enc);
        viewModel.loadCount(params);
    }

    /**
     * 请求未打卡信息
     */
    private void requestSummary() {
        // Uses the same signature string as requestCount; only the view-model call differs.
        ASQueryParams params = buildBaseParams();
        //sign 为固定值：officeApp
        String enc = "[date=" + params.getDate() + "][datetime=" + params.getDateTime() + "][deptId="
                + params.getDeptId() + "][groupId=" + params.getOrgId() + "][sign=officeApp][uid=" + params.getUid() + "]" + PunchUtils.getSignTag();
        enc = Md5Util.md5Hex(enc);
        params.setEnc(enc);
        viewModel.loadSummary(params);
    }

    private void requestGroup() {
        ASQueryParams params = buildBaseParams();
        //sign 为固定值：officeApp
        String enc = "[datetime=" + params.getDateTime() + "][deptId=" + params.getDeptId() + "][sign=officeApp][uid=" + params.getUid() + "]" + PunchUtils.getSignTag();
        enc = Md5Util.md5Hex(enc);
        params.setEnc(enc);
        viewModel.loadGroup(params);
    }

    public void requestWorkHours() {
        ASQueryParams params = buildBaseParams();
        // The page comes from headerView, which reloadAll resets to 1; ten rows are requested per
        // page.
        params.setcPage(headerView.getCurrentPage());
        /*---------------------- 每页显示十条数据 ----------------------*/
        params.setPageSize(10);
        // Adds cpage and pageSize to the signature, still in alphabetical key order.
        String enc = "[cpage=" + params.getcPage() + "][date=" + params.getDate() + "][datetime=" + params.getDateTime() + "][deptId="
                + params.getDeptId() + "][groupId=" + params.getOrgId() + "][pageSize=" + params.getPageSize()
                + "][sign=officeApp][uid=" + params.getUid() + "]" + PunchUtils.getSignTag();
        enc = Md5Util.md5Hex(enc);
        params.setEnc(enc);
        viewModel.loadWorkHours(params);
    }

    private ASQueryParams buildBaseParams() {
        ASQueryParams params = new ASQueryParams();
        // date is the selected day and dateTime is the current clock time in hour-key form. uid
        // comes from Integer.parseInt, which throws NumberFormatException for a non-numeric puid.
        params.setDate(DateTimeUtils.formatDate(headerView.getDateTime()));
        params.setDateTime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
        params.setDeptId(CurrentFidHelper.getCurrentWfwfid());
        params.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        params.setOrgId(headerView.getAttendanceGroupId());
        return params;
    }

    private final Observer<DailyCountResponse> countObserver = new Observer<DailyCountResponse>() {
        @Override
        public void onChanged(@Nullable DailyCountResponse countResponse) {
            // Defaults to one shift, so a null or failed response, or one with no schedules, still
            // renders a single-shift switcher.
            int count = 1;
            if ((countResponse != null) && countResponse.isSuccess()) {
                CountBean countBean = countResponse.getData();
                // 设置全天数据统计
                headerView
                        .setStatistics(countBean.getOvertimeCount(), countBean.getLateCount(), countBean.getEarlyCount(),
                                countBean.getNoAttendCount(), countBean.getGoOutCount(), countBean.getLeaveCount(), countBean.getTotalUserCount());
                // 考勤班次个数
                if (!CollectionUtils.isEmpty(countBean.getSchedules())) {
                    // One shift per schedule: two schedules give updateWorkShifts(2, ...).
                    count = countBean.getSchedules().size();
                    // 设置表格信息
                    headerView.withCountBeans(countBean.getSchedules(), countBean.getTotalUserCount()).updatePunchCounts(workShift);
                }
            }
            // countLoaded is false on the first response after a reset and then set true, so later
            // responses, such as those after a shift switch, report an earlier load.
            headerView.updateWorkShifts(count, countLoaded);
            headerView.updatePunchCounts(workShift);
            countLoaded = true;
        }
    };

    private void rebuildFragments() {
        // A negative seq creates a record page and a zero or positive seq creates a person page;
        // both get abs(seq). For example, seq -2 gives DailyPunchRecordFragment with 2, and seq 2
        // gives DailyPunchPersonFragment with 2.
        fragments.clear();
        for (StatisticsFilterBean bean : filterBeans) {
            if (bean.getSeq() < 0) {
                DailyPunchRecordFragment fragment = DailyPunchRecordFragment.newInstance(headerView.getDateTime(),
                        headerView.getAttendanceGroupId(), bean.getDuty(), Math.abs(bean.getSeq()), bean.getPunchName());
                fragments.add(fragment);
            } else {
                DailyPunchPersonFragment fragment = DailyPunchPersonFragment.newInstance(headerView.getDateTime(), headerView.getAttendanceGroupId(),
                        bean.getDuty(), Math.abs(bean.getSeq()), bean.getPunchName());
                fragments.add(fragment);
            }
        }
        fragmentAdapter.notifyDataSetChanged();
    }

    private void buildFilters() {
        filterBeans.clear();

        // A workShift of zero or less builds no filters, which leaves the pager with no tabs.
        if (workShift > 0) {
            String havePunchString = getResources().getString(R.string.have_punched);
            String notHavePunchString = getResources().getString(R.string.not_have_punched);
            // The header's start and end names and the punched/not-punched labels feed
            // AttendanceContext, which produces the filter list for the given number of shifts.
            filterBeans.addAll(AttendanceContext.buildStatisticsFilters(workShift,
                    new String[]{headerView.getStartName(), headerView.getEndName()}, new String[]{havePunchString, notHavePunchString}));
        }

        buildTabTitles();
    }

    private void buildTabTitles() {
        tabTitles.clear();
        // 依据未打卡数量设置标题
        for (StatisticsFilterBean bean : filterBeans) {
            // optInt returns 0 for a missing key, and the key is the seq as text, including its
            // sign. With {"3":5}, seq 3 gets "Name(5)" and seq -3 gets a plain name. Before the
            // first summary arrives, unPunchJson is null and no counts are shown.
            int unPunchCount = 0;
            if (NullCheckUtils.isNotNull(unPunchJson)) {
                unPunchCount = unPunchJson.optInt(String.valueOf(bean.getSeq()));
            }

            if (unPunchCount > 0) {
                tabTitles.add(bean.getName() + "(" + unPunchCount + ")");
            } else {
                tabTitles.add(bean.getName());
            }
        }
        tabAdapter.notifyDataSetChanged();
    }

    private final Observer<DailyCountResponse> unPunchObserver = this::handleUnPunchResponse;
    // 处理未打卡数量信息
    private void handleUnPunchResponse(DailyCountResponse response) {
        if ((response != null) && response.isSuccess()) {
            // If the text does not parse, unPunchJson becomes an empty object and titles show no
            // counts. A failed or null response keeps the previous unPunchJson.
            String noPunchNumber = response.getData().getUnPunch();
            try {
                unPunchJson = new JSONObject(noPunchNumber);
            } catch (JSONException exception) {
                exception.printStackTrace();
                unPunchJson = new JSONObject();
            }
        }

        // The rebuild runs after a 50 ms delay even when the response failed, so the spinner
        // started by reloadAll still stops.
        MAIN_HANDLER.postDelayed(() -> this.onDataLoaded(), 50);
    }

    private void onDataLoaded() {
        // Filters must come first, because rebuildFragments iterates filterBeans; the pager then
        // returns to the first tab and the spinner stops.
        buildFilters();
        rebuildFragments();
        resetPager();
        stopRefreshing();
    }

    private final Observer<DailyWorkHoursResponse> workHoursObserver = new Observer<DailyWorkHoursResponse>() {
        @Override
        public void onChanged(@Nullable DailyWorkHoursResponse response) {

            // A null response, a failed response or empty data all end the load-more state with
            // the same two calls as "no more pages".
            if (NullCheckUtils.isNotNull(response) && response.isSuccess()) {
                DailyWorkHoursBean workHoursBeans = response.getData();
                if (NullCheckUtils.isNotNull(workHoursBeans)) {
                    List<ClockUser> clockUserList = workHoursBeans.getList();
                    // 当前是全天页面才设置相关信息
                    if (headerView.getCurrentPage() == 1) {
                        /*----------------------- 设置全员工作时长和日计划工作时长 -----------------------*/
                        float schedueHours = 0;
                        // The chart scale is the first user's hours when the list has users,
                        // otherwise the schedule, and never less than the schedule. A fractional
                        // value rounds up and is capped at 24. With schedule 8, a first user at
                        // 9.5 gives 10; 7 gives 8; 23.5 gives 24.
                        if (CollectionUtils.isEmpty(clockUserList)) {
                            schedueHours = workHoursBeans.getSchedule();
                        } else {
                            schedueHours = clockUserList.get(0).getWorkingHours();
                        }
                        if (schedueHours <= workHoursBeans.getSchedule()) {
                            schedueHours = workHoursBeans.getSchedule();
                        }
                        BigDecimal scheduleHoursDecimal = new BigDecimal(schedueHours);
                        if (scheduleHoursDecimal.doubleValue() != scheduleHoursDecimal.intValue()) {
                            schedueHours = scheduleHoursDecimal.intValue() + 1;
                            if (schedueHours >= 24f) {
                                schedueHours = 24f;
                            }
                        }
                        // Passes the computed scale, the raw schedule and the average hours.
                        headerView.setWorkHours(schedueHours, workHoursBeans.getSchedule(), workHoursBeans.getAvg());
                    }

                    /*------------------------ 加载更多 ------------------------*/
                    if (CollectionUtils.isEmpty(clockUserList) || headerView.getCurrentPage() >= workHoursBeans.getTotalPage()) {
                        // There are no more pages when this page is empty or current page is at
                        // least the total. Page 3 of 3 passes false as the second flag; page 2 of
                        // 3 passes true.
                        headerView.getWorkHoursRecyclerView().loadMoreFinish(false, false);
                        headerView.getTodayWorkHourFooter().onLoadFinish(false, false);
                    } else {
                        headerView.getWorkHoursRecyclerView().loadMoreFinish(false, true);
                        headerView.getTodayWorkHourFooter().onLoadFinish(false, true);
                    }
                    // The users of every page, not just the first, are handed to the header.
                    headerView.setClockUsers(clockUserList);
                } else {
                    headerView.getWorkHoursRecyclerView().loadMoreFinish(false, false);
                    headerView.getTodayWorkHourFooter().onLoadFinish(false, false);
                }
            } else {
                headerView.getWorkHoursRecyclerView().loadMoreFinish(false, false);
                headerView.getTodayWorkHourFooter().onLoadFinish(false, false);
            }
        }
    };

    private void onLoadMore(int page) {
        // Uses the page stored in headerView rather than the page argument.
        requestWorkHours();
    }

    private final Observer<AttendanceGroupResponse> groupObserver = new Observer<AttendanceGroupResponse>() {
        @Override
        public void onChanged(@Nullable AttendanceGroupResponse attendanceGroupResponse) {
            // Only a successful, non-empty group list is used. The first group becomes the
            // selection and the whole list is offered for picking; with no groups the selector is
            // hidden.
            List<AttendanceRules> attendanceRules = new ArrayList<>();
            if (NullCheckUtils.isNotNull(attendanceGroupResponse)) {
                if (attendanceGroupResponse.isSuccess() && !CollectionUtils.isEmpty(attendanceGroupResponse.getData())) {
                    attendanceRules.addAll(attendanceGroupResponse.getData());
                }
            }
            if (!CollectionUtils.isEmpty(attendanceRules)) {
                AttendanceRules group = attendanceRules.get(0);
                if (group != null) {
                    headerView.showAttendanceGroup(group.getId(), group.getName(), attendanceRules);
                }
            } else {
                headerView.hideGroupSelect();
            }
            // reloadAll runs whether or not a group was found, so the counts still load, using
            // whatever group id the header holds.
            reloadAll();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFinish(RefreshState2 refreshState2) {
        // The event is delivered on the main thread. The spinner stops only for a finish event and
        // only while this fragment is still added.
        if (NullCheckUtils.isNotNull(refreshState2)) {
            if (refreshState2.isRefreshFinish()) {
                if (isAdded()) {
                    MAIN_HANDLER.post(this::stopRefreshing);
                }
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in observeViewModel, which runs from onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.office.attendance.statistics.DailyStatisticsFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 滑动监听
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // Refreshes the newly selected child with the current date and group. Record pages get
            // reloadData and person pages get updateQuery; a page that is not yet added is skipped
            // and keeps the values it was created with.
            magicIndicator.onPageSelected(position);
            FragmentAdapter adapter = (FragmentAdapter) viewPager.getAdapter();
            if (NullCheckUtils.isNotNull(adapter)) {
                Fragment fragment = adapter.getItem(position);
                if (NullCheckUtils.isNotNull(fragment) && (fragment instanceof DailyPunchRecordFragment) && fragment.isAdded()) {
                    DailyPunchRecordFragment punchRecordFragment = (DailyPunchRecordFragment) fragment;
                    punchRecordFragment.reloadData(headerView.getDateTime(), headerView.getAttendanceGroupId());
                } else if (NullCheckUtils.isNotNull(fragment) && (fragment instanceof DailyPunchPersonFragment) && fragment.isAdded()) {
                    DailyPunchPersonFragment personFragment = (DailyPunchPersonFragment) fragment;
                    personFragment.updateQuery(headerView.getDateTime(), headerView.getAttendanceGroupId());
                }
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            magicIndicator.onPageScrollStateChanged(state);
            // State 0 is idle: refresh follows canRefresh when swiping stops and is turned off
            // while dragging or settling.
            if (state == 0) {
                refreshLayout.setEnabled(canRefresh);
            } else {
                refreshLayout.setEnabled(false);
            }
        }
    };
}
