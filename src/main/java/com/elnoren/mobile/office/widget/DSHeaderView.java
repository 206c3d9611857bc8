/*
 * Builds the header of a daily attendance statistics list and wires its child views together. The
 * header is sized as a RecyclerView item so that it can sit at the top of that list. Callers
 * configure it through the with* and set* methods: the group and date, the per-shift punch counts,
 * and the work-hour figures. setWorkHours only stores the figures; setClockUsers writes the labels
 * and schedules a chart resize on a main-thread Handler. Shift tabs are built by updateWorkShifts.
 * A tab click selects it at once and reports a 1-based shift number after a delay, the same
 * numbering updatePunchCounts takes.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.WorkAttendanceShiftViewAdapter;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.ClockUser;
import com.elnoren.mobile.office.bean.CountBean;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.PunchCardUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

@NBSInstrumented
public class DSHeaderView extends LinearLayout {

    public ASErrorLayout errorLayout;
    public DateMonthSelectLayout dateMonthSelectLayout;
    public AttendanceGroupSelectLayout groupSelectLayout;
    public AppCompatTextView toggleWorkHoursTv;
    public LinearLayout workHourLayout, workHourContainer;
    public TodayWorkHoursLayout workHoursLayout;
    public TodayAttendanceStatisticsLayout statisticsLayout;
    public MagicIndicator workShiftIndicator;
    /**
     * Pixel width of each shift tab, computed in updateWorkShifts and read by the navigator
     * adapter when it builds the titles.
     */
    public int itemWidth;
    /**
     * Stored by setWorkHours and read later by setClockUsers and updateWorkHoursHeight, so
     * setWorkHours must come first.
     */
    public float maxWorkHours, avgWorkHours, baseWorkHours;
    /**
     * Both lists start empty and are later replaced by reference with the caller's lists, not
     * copied.
     */
    public List<ClockUser> clockUsers = new ArrayList<>();
    public List<CountBean> countBeans = new ArrayList<>();
    public int totalUserCount;
    public TextView baseWorkHourTv, avgWorkHourTv;
    /**
     * Starts as the on-duty resource string and is overwritten by any non-empty start name in a
     * CountBean; the last non-empty value is kept.
     */
    public String startName;
    public String endName;
    /**
     * Stays null until updateWorkShifts runs with isInit false; the adapter reports zero tabs
     * while it is null.
     */
    public List<String> shiftNames;
    public RecyclerView recyclerView;
    public WorkAttendanceShiftViewAdapter shiftAdapter;
    /**
     * Attached to the shift indicator in initViews and used to move the tab selection.
     */
    public final FragmentContainerHelper navigatorHelper = new FragmentContainerHelper();
    /**
     * Main-looper handler that runs every delayed task here: chart resizes and shift-switch
     * notifications.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Divider shown to the right of the shift tabs; its bounds are set once in initViews.
     */
    public Drawable dividerDrawable;
    public TextView punchCountTv, punch2CountTv;

    public TextView punchTv1, punchTv2;
    public DSPunchCountView punchCountView;
    public OnWorkShiftSwitchChangeListener workShiftSwitchListener;
    /**
     * Defaults to the time this view was built until setCurrentDate replaces it.
     */
    public Date date = new Date();

    public DSHeaderView withAttendanceGroupName(String groupName) {
        groupSelectLayout.setAttendanceGroupName(groupName);
        return this;
    }

    public DSHeaderView withDateSelectListener(DateMonthSelectLayout.OnMonthDateSelectListener dateSelectListener) {
        dateMonthSelectLayout.setDateSelectListener(dateSelectListener);
        return this;
    }

    /**
     * An empty or null list hides the group selector and the work-hour section and resets the
     * group id to -1. The list is stored either way, and a non-empty list does not show those
     * views again; showAttendanceGroup does that.
     */
    public DSHeaderView withCountBeans(List<CountBean> countBeans, int totalUserCount) {
        this.countBeans = countBeans;
        if (CollectionUtils.isEmpty(countBeans)) {
            hideGroupSelect();
        }
        this.totalUserCount = totalUserCount;
        return this;
    }

    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout, boolean refreshEnable) {
        workHoursLayout.setRefreshLayout(refreshLayout, refreshEnable);
    }

    public interface OnWorkShiftSwitchChangeListener {
        void onWorkShiftSwitched(int shiftNo);
    }

    public DSHeaderView(Context context) {
        this(context, null);
    }

    public DSHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DSHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The layout must be inflated into this view before any findViewById call. The
     * RecyclerView.LayoutParams set here are what showEmptyState later casts getLayoutParams to.
     */
    public final void initViews() {
        View.inflate(getContext(), R.layout.view_daily_statistics_header, this);
        setBackgroundColor(Color.WHITE);
        this.setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorLayout = findViewById(R.id.errorLayout);
        startName = getContext().getResources().getString(R.string.on_duty);
        endName = getContext().getResources().getString(R.string.off_work);
        groupSelectLayout = findViewById(R.id.attendanceGroupSelectLayout);
        dateMonthSelectLayout = findViewById(R.id.dateMonthSelectLayout);
        toggleWorkHoursTv = findViewById(R.id.toggleShowWorkHoursTv);
        workHourLayout = findViewById(R.id.viewWorkHourLayout);
        workHourContainer = findViewById(R.id.workHourContainer);
        statisticsLayout = findViewById(R.id.todayAttendanceStcsLayout);
        workHoursLayout = findViewById(R.id.todayWorkHourLayout);
        workShiftIndicator = findViewById(R.id.workShiftMagicIndicator);
        // The helper is attached before updateWorkShifts gives the indicator a navigator, so its
        // handlePageSelected calls reach the indicator.
        navigatorHelper.attachMagicIndicator(workShiftIndicator);

        dividerDrawable = getContext().getResources().getDrawable(R.drawable.work_attendance_shift_divider);
        // setCompoundDrawables draws nothing for a drawable without bounds, so its minimum size is
        // applied here once.
        dividerDrawable.setBounds(0, 0, dividerDrawable.getMinimumWidth(), dividerDrawable.getMinimumHeight());

        baseWorkHourTv = findViewById(R.id.baseWorkHourTv);
        avgWorkHourTv = findViewById(R.id.avgWorkHourTv);
        punchCountView = findViewById(R.id.punchCountView);
        punchCountTv = findViewById(R.id.punchCountTv);
        punch2CountTv = findViewById(R.id.punch2CountTv);
        punchTv1 = findViewById(R.id.punchTv1);
        punchTv2 = findViewById(R.id.punchTv2);

        bindClickListeners();
    }

    public final void bindClickListeners() {
        toggleWorkHoursTv.setOnClickListener(this::toggleWorkHours);
    }

    /**
     * Passing -1 through setGroupId keeps the group selector and the statistics layout on the same
     * "no group" id.
     */
    public void hideGroupSelect() {
        groupSelectLayout.setVisibility(GONE);
        workHourLayout.setVisibility(GONE);
        setGroupId(-1);
    }

    public int getAttendanceGroupId() {
        return groupSelectLayout.getAttendanceGroupID();
    }

    public int getCurrentPage() {
        return workHoursLayout.getCurrentPage();
    }

    public long getDateTime() {
        return date.getTime();
    }

    /**
     * The labels read baseWorkHours and avgWorkHours as stored by setWorkHours; String.valueOf
     * prints a float such as 8 as "8.0". The chart itself is redrawn later by the posted update.
     */
    public void setClockUsers(List<ClockUser> clockUsers) {
        this.clockUsers = clockUsers;
        baseWorkHourTv.setText(String.format(getContext().getString(R.string.base_work_hours), String.valueOf(baseWorkHours)));
        avgWorkHourTv.setText(String.format(getContext().getString(R.string.today_avg_work_hours), String.valueOf(avgWorkHours)));
        postWorkHoursUpdate();
    }

    public void setCurrentDate(Date date) {
        this.date = date;
        statisticsLayout.setCurrentDate(date);
    }

    public void setCurrentPage(int page) {
        workHoursLayout.setCurrentPage(page);
    }

    /**
     * Keeps the group selector and the statistics layout on the same group id.
     */
    public void setGroupId(int groupId) {
        groupSelectLayout.setAttendanceGroupID(groupId);
        statisticsLayout.setGroupId(groupId);
    }

    public void setOnGroupSelectListener(AttendanceGroupSelectLayout.OnAttendanceGroupSelectListener onGroupSelectListener) {
        groupSelectLayout.setOnAttendanceGroupSelectListener(onGroupSelectListener);
    }

    public void setOnLoadMoreListener(TodayWorkHoursLayout.OnLoadMoreListener onLoadMoreListener) {
        workHoursLayout.setOnLoadMoreListener(onLoadMoreListener);
    }

    public void setOnWorkShiftSwitchChangeListener(OnWorkShiftSwitchChangeListener listener) {
        workShiftSwitchListener = listener;
    }

    /**
     * Removes every queued task on the handler, including pending chart resizes and shift-switch
     * notifications that have not yet run.
     */
    public void cancelPendingUpdates() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Undoes hideGroupSelect: it shows both sections again, loads the group and propagates its id.
     */
    public void showAttendanceGroup(int groupId, String name, List<AttendanceRules> rules) {
        groupSelectLayout.setVisibility(VISIBLE);
        workHourLayout.setVisibility(VISIBLE);
        groupSelectLayout.setAttendanceGroup(groupId, name, rules);
        setGroupId(groupId);
    }

    public void setStatistics(int overTimeCount, int lateCount, int earlyCount, int absentCount, int outCount, int leaveCount, int totalUserCount) {
        statisticsLayout.setStatistics(overTimeCount, lateCount, earlyCount, absentCount, outCount, leaveCount, totalUserCount);
    }

    public void setWorkHours(float maxHours, float baseHours, float avgHours) {
        maxWorkHours = maxHours;
        baseWorkHours = baseHours;
        avgWorkHours = avgHours;
    }

    /**
     * Runs updateWorkHoursHeight on the main thread after 20 ms. Each call queues its own run, so
     * repeated calls resize the chart repeatedly.
     */
    public final void postWorkHoursUpdate() {
        handler.postDelayed(this::updateWorkHoursHeight, 20);
    }

    /**
     * Only expanding the section queues a chart update, so the chart is resized with the current
     * data each time it becomes visible.
     */
    private void toggleWorkHours(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (workHourContainer.getVisibility() == VISIBLE) {
            workHourContainer.setVisibility(GONE);
            toggleWorkHoursTv.setText(getResources().getString(R.string.view_work_hours));
            toggleWorkHoursTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_arrow_down), null);
        } else {
            workHourContainer.setVisibility(VISIBLE);
            toggleWorkHoursTv.setText(getResources().getString(R.string.stow_work_hours));
            toggleWorkHoursTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_arrow_up), null);
            postWorkHoursUpdate();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The footer is reset before the new data goes in. The chart height comes from ChartDimens and
     * is truncated to whole pixels. The cast requires workHoursLayout to sit in a LinearLayout.
     */
    private void updateWorkHoursHeight() {
        workHoursLayout.resetLoadMoreFooter();
        float density = getResources().getDisplayMetrics().density;
        float height = (int) ChartDimens.chartHeightPx(density, maxWorkHours);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) workHoursLayout.getLayoutParams();
        layoutParams.height = (int) height;
        workHoursLayout.setLayoutParams(layoutParams);

        // The load-more footer is requested only while the chart is on page 1.
        boolean hasFooter = getCurrentPage() == 1;
        workHoursLayout.setData(maxWorkHours, baseWorkHours, avgWorkHours, clockUsers, hasFooter, height);
    }

    /**
     * Tabs appear only for two or more shifts. With isInit true the indicator is shown but the
     * tabs and widths are left as they are.
     */
    public void updateWorkShifts(int scheduleSize, boolean isInit) {
        if (scheduleSize > 1) {
            // 多于一个班次时，展示班次切换
            workShiftIndicator.setVisibility(VISIBLE);
            if (!isInit) {
                shiftNames = new ArrayList<>();
                for (int i = 1; i <= scheduleSize; i++) {
                    // Labels are numbered from 1, matching the 1-based shift number passed to the
                    // listener.
                    shiftNames.add("班次" + i);
                }
                // 班次大于等于4个时按4等分可用宽度，否则按班次数等分
                float items = getContext().getResources().getDisplayMetrics().widthPixels -
                        getContext().getResources().getDisplayMetrics().density * 43;
                // On a 1080 px screen at density 3, the usable width is 1080 - 129 = 951 px. Three
                // shifts give 317 px each; five shifts give 951/4 = 237 px each, and adjust mode
                // is off, so those tabs overflow the width.
                if (shiftNames.size() >= 4) {
                    itemWidth = (int) (items / 4);
                } else {
                    itemWidth = (int) (items / shiftNames.size());
                }

                CommonNavigator commonNavigator = new CommonNavigator(getContext());
                commonNavigator.setAdjustMode(false);
                commonNavigator.setAdapter(shiftNavigatorAdapter);
                workShiftIndicator.setNavigator(commonNavigator);
                // Selection is reset to the first tab without notifying the shift-switch listener.
                navigatorHelper.handlePageSelected(0);
            }
        } else {
            workShiftIndicator.setVisibility(GONE);
        }
    }

    /**
     * shiftNo is 1-based, so shift 1 reads countBeans[0]. Out-of-range numbers and null beans
     * leave the views unchanged.
     */
    public void updatePunchCounts(int shiftNo) {
        if (CollectionUtils.isEmpty(countBeans) || countBeans.size() < 1) {
            return;
        }
        int index = shiftNo - 1;
        if (index >= 0 && index <= countBeans.size() - 1) {
            CountBean countBean = countBeans.get(index);
            if (countBean != null) {
                punchCountView.setCounts(countBean.getClockInCount(), countBean.getClockOutCount(), countBean.getPunchCount(), totalUserCount);
                punchCountTv.setText(String.valueOf(countBean.getClockInCount()));
                punch2CountTv.setText(String.valueOf(countBean.getClockOutCount()));
                // An empty name keeps the previous shift's name rather than going back to the
                // resource default.
                if (!StringUtils3.isEmpty(countBean.getStartName())) {
                    startName = countBean.getStartName();
                }
                if (!StringUtils3.isEmpty(countBean.getEndName())) {
                    endName = countBean.getEndName();
                }
                punchTv1.setText(PunchCardUtils.splitPunchCardText(startName));
                punchTv2.setText(PunchCardUtils.splitPunchCardText(endName));
            }
        }
    }

    public final CommonNavigatorAdapter shiftNavigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return shiftNames == null ? 0 : shiftNames.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleViewForWorkShift titleView = new SimplePagerTitleViewForWorkShift(context);
            titleView.setWidth(itemWidth);
            titleView.setNormalColor(Color.GRAY);
            titleView.setSelectedColor(Color.BLACK);
            titleView.setTextSize(12);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(R.style.text_bold);
            }

            titleView.setText(shiftNames.get(index));
            // Dividers appear only with three or more tabs and never after the last one; with
            // three tabs, indices 0 and 1 get one.
            if (shiftNames.size() > 2) {
                // 3个及以上班次时，除最后一项外右侧显示分隔线
                if (index != shiftNames.size() - 1) {
                    titleView.setCompoundDrawables(null, null, dividerDrawable, null);
                }
            }
            titleView.setOnClickListener(v -> onShiftClicked(index, v));
            return titleView;
        }

        // The tab is selected at once; the listener hears about it 150 ms later, and
        // cancelPendingUpdates can drop that notification.
        private void onShiftClicked(int index, View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            navigatorHelper.handlePageSelected(index);
            handler.postDelayed(() -> notifyShiftSwitched(index), 150);
            NBSActionInstrumentation.onClickEventExit();
        }

        private void notifyShiftSwitched(int index) {
            if (workShiftSwitchListener != null) {
                // Converts the 0-based tab index to a 1-based shift number; tab 0 reports shift 1.
                workShiftSwitchListener.onWorkShiftSwitched(index + 1);
            }
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            WrapPagerIndicatorForWorkShift indicator = new WrapPagerIndicatorForWorkShift(context);
            indicator.setFillColor(Color.WHITE);
            // A 10 dp corner radius converted to pixels.
            indicator.setRoundRadius(10f * context.getResources().getDisplayMetrics().density);
            return indicator;
        }
    };

    /**
     * The error flag only picks the message. With wrap false the header fills the parent's height,
     * and with wrap true it wraps its content. The cast relies on the RecyclerView.LayoutParams
     * installed in initViews.
     */
    public void showEmptyState(boolean wrap, boolean show, boolean error) {
        if (show) {
            if (error) {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon).setMessage(R.string.wf_data_error).setVisibility(VISIBLE);
            } else {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon).setMessage(R.string.wf_no_data).setVisibility(VISIBLE);
            }
        } else {
            errorLayout.setVisibility(GONE);
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = wrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
    }

    public SwipeRecyclerView getWorkHoursRecyclerView() {
        return workHoursLayout.getWorkHourRecyclerView();
    }

    public DSLoadMoreFooter getTodayWorkHourFooter() {
        return workHoursLayout.getFooter();
    }

    /**
     * Performs the same collapse as toggleWorkHours but without click instrumentation, so it can
     * be called from code.
     */
    public void collapseWorkHours() {
        workHourContainer.setVisibility(GONE);
        toggleWorkHoursTv.setText(getResources().getString(R.string.view_work_hours));
        toggleWorkHoursTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.icon_arrow_down), null);
    }

    public String getEndName() {
        return endName;
    }

    public String getStartName() {
        return startName;
    }
}
