/*
 * Shows a reminder for one schedule item. onCreate reads a ScheduleInfo from the "scheduleInfo"
 * intent extra, starts a ring sound and opens a dialog; if the extra is absent, it finishes at
 * once. The dialog offers cancel, mark as done, or a tap on its content to open the detail screen,
 * and every way of dismissing it finishes the activity. The ring player is stopped in onStop and
 * released in onDestroy, while the NBS instrumentation calls bracket the superclass lifecycle
 * calls.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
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
public class ScheduleRemindAlertActivity extends BaseActivity {
    /**
     * Set from the intent in onCreate and read by the dialog handlers.
     */
    public ScheduleInfo scheduleInfo;
    /**
     * Belongs to this activity, unlike the static player in DoneSoundPlayer, and is null after
     * onDestroy.
     */
    public MediaPlayer ringPlayer;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // getParcelableExtra returns null when the extra is missing, which leads to finish()
        // below.
        scheduleInfo = getIntent().getParcelableExtra("scheduleInfo");
        if (scheduleInfo != null) {
            ringPlayer = MediaPlayer.create(this, R.raw.schedule_remind_ring);
            ringPlayer.start();
            showRemindDialog(this, scheduleInfo);
        } else {
            finish();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void showRemindDialog(Context context, final ScheduleInfo scheduleInfo) {
        final CustomerDialog remindDialog = new CustomerDialog(context);
        remindDialog.setTitleText("待办事项");
        remindDialog.addMessage(scheduleInfo.getTitle());
        remindDialog.setCancelable(false);
        remindDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show() is called on the value setPositiveButton returns, so the dialog is already
        // visible when the content-click and dismiss listeners below are attached.
        remindDialog.setPositiveButton("标记完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks the item done and passes it to ScheduleAlarmManager.updateAlarm before
                // dismissing; the dismissal then finishes the activity.
                scheduleInfo.setDonestate(1);
                ScheduleAlarmManager.create(ScheduleRemindAlertActivity.this).updateAlarm(scheduleInfo);
                dialog.dismiss();
            }
        }).show();
        remindDialog.getContentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Opens the detail screen keyed by the item's cid under the "scheduleID" extra,
                // then dismisses the dialog.
                if (scheduleInfo != null) {
                    Intent intent = new Intent(ScheduleRemindAlertActivity.this, ScheduleDetailActivity.class);
                    intent.putExtra("scheduleID", scheduleInfo.getCid());
                    startActivity(intent);
                }
                remindDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Ties the activity's life to the dialog, so the cancel, done and content-tap
                // paths all end the activity.
                ScheduleRemindAlertActivity.this.finish();
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes key events straight to the superclass.
        return super.onKeyDown(keyCode, event);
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
        // Stops the ring once the screen is no longer visible; the isPlaying check skips a sound
        // that has already ended.
        if (ringPlayer != null && ringPlayer.isPlaying()) {
            ringPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees the player, and clearing the field makes later null checks skip it.
        if (ringPlayer != null) {
            ringPlayer.release();
            ringPlayer = null;
        }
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
}
