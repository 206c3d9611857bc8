/*
 * Shows attendance statistics as two tabs, daily and monthly, each backed by a fragment in a
 * ViewPager with swiping turned off, so the page changes only when a tab is selected. The base
 * activity's initWithState builds the screen in this order: views, then data, then listeners. Tab
 * titles come from a string array resource and replace the titles that the adapter supplies. The
 * shared TypeColors state is cleared both when the views are set up and when the activity is
 * destroyed, so colors from an earlier visit are not carried over. The lifecycle overrides wrap
 * each super call in NBS tracing calls.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.office.PunchBaseActivity;
import com.elnoren.mobile.office.widget.PunchTopTitleLayout;
import com.google.android.material.tabs.TabLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.common.TypeColors;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AttendanceStatisticsActivity extends PunchBaseActivity {

    /**
     * Assigned in initViews and used by initData to bind the tabs to the pager.
     */
    public TabLayout tabLayout;
    public NoScrollViewPager viewPager;
    public NBSTraceUnit traceUnit;
    /**
     * Holds the fragments in tab order: daily at index 0 and monthly at index 1. These indexes
     * line up with the string array used for the tab titles.
     */
    public final List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_attendance_statistics;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initViews() {
        // Clears shared colors before any fragment is created, so each new visit starts with an
        // empty color set.
        TypeColors.clearColors();
        PunchTopTitleLayout titleLayout = findViewById(R.id.titleLayout);
        viewPager = findViewById(R.id.viewPager);
        // Turns off swiping, so the page changes only through the tab strip.
        viewPager.setNoScroll(true);
        tabLayout = findViewById(R.id.tabLayout);
        // 8 == View.GONE
        titleLayout.setTitleRes(R.string.attendance_statistics).setRightVisibility(8);
    }

    /**
     * initViews must run before initData because initData uses tabLayout and viewPager, which are
     * null until they are looked up.
     */
    @Override
    public void initWithState(Bundle savedInstanceState) {
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Passes every touch to the gesture instrument before normal dispatch, without changing what
     * the dispatch returns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void initData() {
        String[] tabArray = getResources().getStringArray(R.array.attendance_statistics_tab_title);

        // Binding the tabs before the adapter is set works because TabLayout listens for adapter
        // changes and builds one tab per page once the adapter is attached.
        tabLayout.setupWithViewPager(viewPager);
        DailyStatisticsFragment dailyStatisticsFragment = DailyStatisticsFragment.newInstance();
        MonthlyStatisticsFragment monthlyStatisticsFragment = MonthlyStatisticsFragment.newInstance();

        fragments.add(dailyStatisticsFragment);
        fragments.add(monthlyStatisticsFragment);

        // Once this adapter is attached, the tabs exist, so the loop below can rename them.
        viewPager.setAdapter(new FragmentAdapter(fragments, getSupportFragmentManager()));
        // Overwrites each tab's text with the matching array entry. When the array has more
        // entries than there are tabs, getTabAt returns null for the extra indexes and they are
        // skipped. When it has fewer, the remaining tabs keep the titles the adapter supplied.
        for (int i = 0; i < tabArray.length; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setText(tabArray[i]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts a trace named after this class before super.onCreate runs, and the trace is
        // closed right after it, so the trace covers the base class's create work.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears shared colors on exit so they do not leak into other screens that use TypeColors.
        TypeColors.clearColors();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
        // The state monitor is told the activity started before super.onStart runs, and in onStop
        // it is told the activity stopped before super.onStop runs.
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
