/*
 * Shows a reminder received as plain intent extras in read-only form and lets the user save a copy
 * to their own list or share it. onCreate binds the views, reads the content, happen time and
 * creation time into fields, and displays them. onClick builds a new RemindBean from those fields
 * both when saving and when sharing, so the fields are the only state the screen keeps.
 */
package com.elnoren.reminder.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.remind.RemindManager;

import app.reminder.ReminderConstants;
import app.reminder.ReminderScheduler;

import java.util.Date;

/**
 * 从网络获取提醒
 */
@NBSInstrumented
public class RemindDetailByNetActivity extends AppCompatActivity implements View.OnClickListener {
    //头部
    public ImageView leftIcon;
    public ImageView addIcon;
    public TextView rightTitle;
    public TextView midTitle;
    public TextView happenTimeView; //发生时间

    public EditText contentEdit;
    public Button joinButton;
    /**
     * Filled from the "remindeContent" extra, with the key spelled as it stands.
     */
    public String remindContent;
    /**
     * Boxed values filled from extras with a default of 0; a happenTime of 0 is displayed as "未知".
     */
    public Long happenTime, creatTime;
    public NBSTraceUnit traceUnit;

    /**
     * Must run after setContentView and before onCreate writes to these views. It binds the views
     * and registers this activity for the back, share and join clicks.
     */
    public void initView() {
        //头部
        leftIcon = (ImageView) findViewById(R.id.actionbar_iv_left);
        addIcon = (ImageView) findViewById(R.id.actionbar_iv_add);
        rightTitle = (TextView) findViewById(R.id.actionbar_tv_right);
        midTitle = (TextView) findViewById(R.id.actionbar_tv_mid);

        //内容
        happenTimeView = (TextView) findViewById(R.id.detail_time_happen);
        contentEdit = (EditText) findViewById(R.id.detail_remind_content);
        joinButton = (Button) findViewById(R.id.join_reminder);

        //头部
        rightTitle.setVisibility(View.INVISIBLE);
        addIcon.setImageResource(R.mipmap.reminder_share_img);
        midTitle.setText("提醒详情");

        leftIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.actionbar_iv_left) {
            finish();

        } else if (id == R.id.join_reminder) {
            //提醒时间已过
            if (happenTime < System.currentTimeMillis()) {
                CxToast.makeText(this, "提醒时间已过").show();
            } else {
                ReminderScheduler scheduler = new ReminderScheduler(this);
                // The fourth argument, which RemindDetailActivity treats as the repeat interval,
                // is 0, so the saved copy does not repeat.
                scheduler.addReminder(new RemindBean(0, creatTime, happenTime, 0l, remindContent, 0));
                CxToast.makeText(this, "已保存至您的提醒列表").show();
                finish();
            }
        } else if (id == R.id.actionbar_iv_add) {
            // Sharing builds the same bean without saving it and is not limited by the happen
            // time.
            RemindManager.getInstance().dispatchRemind(this, new RemindBean(0, creatTime, happenTime, 0l, remindContent, 0));

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_detail_by_net);
        initView();
        remindContent = getIntent().getStringExtra("remindeContent");
        happenTime = getIntent().getLongExtra("happenTime", 0l);
        creatTime = getIntent().getLongExtra("creatTime", 0l);
        happenTimeView.setText(0 != happenTime ? ReminderConstants.DATE_FORMAT.format(new Date(happenTime)) : "未知");
        contentEdit.setText(remindContent);
        // Making the EditText non-focusable keeps the content read-only.
        contentEdit.setFocusable(false);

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
