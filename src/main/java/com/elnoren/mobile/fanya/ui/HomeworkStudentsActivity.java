/*
 * Hosts two pages of HomeworkStudentsFragment in a ViewPager under a two-button radio header, and
 * keeps header and pager in step in both directions. Both pages receive the same student count,
 * course, class, knowledge and job extras copied from the launching Intent; they differ only in
 * the "finished" flag, which is true for page 0 and false for page 1. Selecting a page checks the
 * matching radio button, and tapping a button moves the pager to its page. Each lifecycle override
 * wraps the framework call with performance instrumentation.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class HomeworkStudentsActivity extends BaseActivity {

    public RadioGroup tabGroup;
    public NBSTraceUnit _nbs_trace;public RadioButton leftTab;
    public RadioButton rightTab;
    public ViewPager viewPager;

    /**
     * Must run after setContentView, as onCreate arranges, because every view here is found in
     * that layout.
     */
    public final void initViews() {
        tabGroup = findViewById(R.id.rg_head);
        leftTab = findViewById(R.id.rb_notice_tab_left);
        rightTab = findViewById(R.id.rb_notice_tab_right);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new HomeworkPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Any position other than 0 checks the right tab; with getCount fixed at 2 that is
                // only position 1.
                if (position == 0) {
                    tabGroup.check(leftTab.getId());
                } else {
                    tabGroup.check(rightTab.getId());
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab clicks only move the pager. The pager's onPageSelected then checks the tab, so a
        // swipe and a tap both end in the same state.
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                viewPager.setCurrentItem(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                viewPager.setCurrentItem(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The header back button closes this activity.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Replaces the tab's whole label with the bare number; a count of 12 becomes "12".
     */
    public void setLeftTabCount(int count) {
        leftTab.setText(count + "");
    }

    public void setRightTabCount(int count) {
        rightTab.setText(count + "");
    }

    /**
     * Builds a new fragment with a fresh arguments bundle on every getItem call. A state pager
     * adapter may destroy pages and recreate them later, so each page must be rebuildable from its
     * arguments alone.
     */
    public class HomeworkPagerAdapter extends FragmentStatePagerAdapter {
        public HomeworkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Fragment fragment = new HomeworkStudentsFragment();
                Bundle args = new Bundle();
                // The student count defaults to 0 when the extra is missing. Missing string extras
                // are passed on as null.
                args.putInt("students", getIntent().getIntExtra("students", 0));
                args.putString("courseid", getIntent().getStringExtra("courseid"));
                args.putString("clazzid", getIntent().getStringExtra("clazzid"));
                args.putString("knowledgeid", getIntent().getStringExtra("knowledgeid"));
                args.putString("jobid", getIntent().getStringExtra("jobid"));
                // Page 0 is the finished list, matching the left tab.
                args.putBoolean("finished", true);
                fragment.setArguments(args);
                return fragment;
            } else {
                Fragment fragment = new HomeworkStudentsFragment();
                Bundle args = new Bundle();
                args.putInt("students", getIntent().getIntExtra("students", 0));
                args.putString("courseid", getIntent().getStringExtra("courseid"));
                args.putString("clazzid", getIntent().getStringExtra("clazzid"));
                args.putString("knowledgeid", getIntent().getStringExtra("knowledgeid"));
                args.putString("jobid", getIntent().getStringExtra("jobid"));
                // Page 1 is the unfinished list, matching the right tab.
                args.putBoolean("finished", false);
                fragment.setArguments(args);
                return fragment;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that creation is measured in full; the layout
        // has to be set before initViews looks up its views.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_students);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
