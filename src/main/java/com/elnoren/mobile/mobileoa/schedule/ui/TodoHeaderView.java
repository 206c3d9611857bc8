/*
 * Inflates a header layout into this RelativeLayout and makes its schedule row clickable, and a
 * tap on that row opens the schedule web page under a fixed title and records an analytics event.
 * Every constructor leads to the three-argument one, so initView runs once per instance and sets
 * topScheduleView before any click can arrive.
 */
package com.elnoren.mobile.mobileoa.schedule.ui;

import analytics.Analytics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TodoHeaderView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set by initView from the inflated layout; onClick compares the clicked view with it by
     * identity.
     */
    public LinearLayout topScheduleView;

    public TodoHeaderView(Context context) {
        this(context, null);
    }

    public TodoHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodoHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.layout_todo_top_schedule, this);
        topScheduleView = (LinearLayout) findViewById(R.id.top_schedule);
        topScheduleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the whole handler, so any new branch
        // belongs between them.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == topScheduleView) {
            WebAppLauncher.launchWithTitle(v.getContext(), "日程", "https://office.example/front/apps/schedule/index");
            Analytics.onScheduleOpened();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
