/*
 * Plays a ringtone and shows a non-cancelable reminder dialog for the RemindInfo passed as the
 * "remindInfo" parcelable extra. When that extra is absent it finishes at once and plays no sound.
 * Either dialog button dismisses the dialog, and the dismiss listener then releases the player and
 * finishes the activity. The positive button also opens the Wi-Fi punch screen. onDestroy releases
 * the player a second time, which does nothing once the field has been cleared.
 */
package com.elnoren.mobile.office;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 用于展示提醒对话框的 Activity，展示时播放提醒铃声。
 */
@NBSInstrumented
public class ReminderDialogActivity extends BaseActivity {

    /**
     * Set by playRingtone and cleared to null by releasePlayer, so the null check makes later
     * releases no-ops.
     */
    public MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        RemindInfo remindInfo = intent.getParcelableExtra("remindInfo");
        // Turning off swipe-back leaves the dialog buttons or a finish call as the only ways out.
        SwipeBackHelper.get(this).setSwipeBackEnabled(false);
        if (remindInfo != null) {
            playRingtone();
            showRemindDialog(this, remindInfo);
        } else {
            // Without reminder data the overridden onBackPressed simply calls finish.
            onBackPressed();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出的时候释放铃声资源
        releasePlayer();
    }

    /**
     * Static callback for the negative button; the dismissal reaches onDialogDismissed, which
     * stops the ring and finishes.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The dismissal fires onDialogDismissed and so finishes this activity, and the punch screen is
     * opened from this same callback.
     */
    private void onGoToPunchCard(DialogInterface dialog, int which) {
        dialog.dismiss();
        openPunchCard();
    }

    /**
     * Shared end point for both buttons, because each of them dismisses the dialog.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        releasePlayer();
        finish();
    }

    public final Context getContext() {
        return this;
    }

    public final void openPunchCard() {
        PunchUtils.openWifiPunch(getContext());
    }

    public final void playRingtone() {
        // Created from the raw resource and started immediately; keeping it in the field lets
        // releasePlayer stop it later.
        mediaPlayer = MediaPlayer.create(this, R.raw.schedule_remind_ring);
        mediaPlayer.start();
    }

    /**
     * Stops only when playing, then releases and clears the field; any exception is logged rather
     * than thrown, so cleanup in onDestroy cannot crash the activity.
     */
    public final void releasePlayer() {
        try{
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            LogFacade.createWriter().e(ReminderDialogActivity.class.getSimpleName(), null, e);
        }
    }

    /**
     * Finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    public void showRemindDialog(Context ctx, RemindInfo remindInfo) {
        CustomerDialog dialog = new CustomerDialog(ctx);
        dialog.addMessage(remindInfo.getTitle());
        // Not cancelable, so back or an outside touch does not close the dialog; only its two
        // buttons do.
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.pcenter_contents_cancel), ReminderDialogActivity::dismissDialog);
        dialog
                .setPositiveButton(getResources().getString(R.string.go_to_punch_card), this::onGoToPunchCard)
                .show();
        // Attached right after show, so it is in place before any button tap can dismiss the
        // dialog.
        dialog.setOnDismissListener(this::onDialogDismissed);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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
