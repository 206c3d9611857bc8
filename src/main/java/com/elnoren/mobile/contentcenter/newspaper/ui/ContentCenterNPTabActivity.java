/*
 * Shows newspapers in a swipeable pager with three tabs, all, region and hot, added to
 * NPTabsAdapter in that order. Each tab is a fragment class plus a Bundle whose "requestUrl" entry
 * names the list to fetch. Tab-label styling is posted to the pager's message queue, so it runs
 * after onCreate has set the adapter and added the tabs. The pager opens on page
 * NPTabsAdapter.maxCount / 2. The only click listener is on the done button, which closes the
 * activity, and the lifecycle overrides add monitoring hooks around the super calls.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 显示报纸的activity
 */
@NBSInstrumented
public class ContentCenterNPTabActivity extends DefaultFragmentActivity implements
        View.OnClickListener {
    public ViewPager viewPager;
    public PagerTitleStrip titleStrip;
    /**
     * Created in onCreate and filled by the three add methods; it must exist before any of them is
     * called.
     */
    public NPTabsAdapter tabsAdapter;
    public Context context;
    /**
     * Tab labels passed to the adapter alongside each fragment.
     */
    public final String hotTabTitle = "热门";
    public final String allTabTitle = "全部";
    public final String regionTabTitle = "地区";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.content_center_fragment_tabs);
        // 页面顶部Tab处理
        findViewById(R.id.btnDone).setOnClickListener(this);
        titleStrip = (PagerTitleStrip) findViewById(R.id.pagerTitle);

        ((TextView) findViewById(R.id.tvTitle)).setText(com.gartetor.R.string.newspaper);

        viewPager = (ViewPager) findViewById(R.id.pager);

        // Runs before the adapter is set, but the styling work is only posted here, so it executes
        // later, once the tabs exist.
        styleTabs();

        // 初始化分页
        tabsAdapter = new NPTabsAdapter(this);
        viewPager.setAdapter(tabsAdapter);

        // 添加全部栏目
        addAllTab();

        // 添加地区分类栏目
        addRegionTab();

        // 添加热门栏目
        addHotTab();

        // 默认显示中间位置的栏目
        viewPager.setCurrentItem(NPTabsAdapter.maxCount / 2);
        // Marks the end of creation for the monitoring agent, after the pager is set up.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Each add method builds a new Bundle holding only "requestUrl"; the hot and all tabs share
     * the plain list fragment and differ only in URL and title.
     */
    public final void addHotTab() {
        Bundle barg = new Bundle();
        barg.putString("requestUrl", ApiUrls2.SHOW_HOT_NP_URL);
        tabsAdapter.addTab(NPCommonListFragmentActivity.NPCommonListFragment.class, barg, hotTabTitle);
    }

    public final void addAllTab() {
        Bundle barg = new Bundle();
        barg.putString("requestUrl", ApiUrls2.SHOW_ALL_NP_PAGED_URL);
        tabsAdapter.addTab(NPCommonListFragmentActivity.NPCommonListFragment.class, barg, allTabTitle);
    }

    /**
     * The region tab uses the expandable list fragment, fed by the category URL built with
     * argument 2.
     */
    public final void addRegionTab() {
        Bundle barg = new Bundle();
        barg.putString("requestUrl", ApiUrls.getScribeCatasUrl(2));
        tabsAdapter.addTab(NPExpandableListFragmentActivity.NPExpandableListFragment.class,
                barg, regionTabTitle);
    }

    public final void styleTabs() {
        viewPager.post(new Runnable() {
            // Holds the monitoring agent's inspection object for this runnable.
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                titleStrip.setBackgroundResource(R.drawable.tab_indicator_holo);
                // Every child of the strip is cast to TextView, so the strip must hold only text
                // views. The second child also gets half the screen width, the selected state and
                // the indicator background; on a 1080 px wide screen that is 540 px.
                for (int j = 0; j < titleStrip.getChildCount(); j++) {
                    TextView nextChild = (TextView) titleStrip.getChildAt(j);
                    if (j == 1) {
                        nextChild.setWidth(ScreenUtil.getScreenSize(ContentCenterNPTabActivity.this).getWidth() / 2);
                        nextChild.setSelected(true);
                        nextChild.setBackgroundResource(R.drawable.tab_indicator_holo);
                    }
                    nextChild.setGravity(Gravity.CENTER);
                    nextChild.setTextSize(16);
                    nextChild.setTextColor(Color.parseColor("#0488BE"));
                    // Ten dp becomes pixels for the current density, and the bottom adds 5 raw
                    // pixels. At density 3 that gives 30 px on the sides and top and 35 px at the
                    // bottom.
                    int padding = (int) DimensionUtils.dpToPx(ContentCenterNPTabActivity.this,10);
                    nextChild.setPadding(padding, padding,
                            padding, padding + 5);
                }
                // Closes the monitoring bracket opened by preRunMethod at the start of run.
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // The view id is not checked, because only the done button is registered with this
        // listener.
        NBSActionInstrumentation.onClickEventEnter(v);
        finish();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
