/*
 * Handles the punch-reminder alarm broadcast by loading the stored RemindInfo for the intent's
 * remindId. Unless the user is a guest, the reminder is missing or closed, or its operation is 3,
 * the user is alerted. In the background that alert is a vibration plus a notification, and in the
 * foreground it is ReminderDialogActivity. RemindSyncTask then schedules the next alarms and the
 * reminder's times are logged.
 */
package com.elnoren.mobile.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.utils.AlarmHelper;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.ReminderNotifier;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.attendance.RemindRepository;
import app.attendance.RemindSyncTask;

/**
 * 闹钟接收器
 */
public class RemindAlarmReceiver extends BroadcastReceiver {

    public final void refreshAlarms(Context context) {
        RemindSyncTask bindRemindSyncTask = new RemindSyncTask();
        //刷新下一次的闹钟
        bindRemindSyncTask.syncRemindInfo(context, false);
    }

    public final void showReminderDialog(Context context, RemindInfo remindInfo) {
        Intent intent = new Intent(context, ReminderDialogActivity.class);
        intent.putExtra("remindInfo", remindInfo);
        // A receiver's context is not an activity, so NEW_TASK is required to start one; CLEAR_TOP
        // removes activities above an existing instance in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public final void handleNotLoggedIn(Context context) {
        if (!AccountManager.getInstance().isGuest()) {
            AlarmHelper.vibrateRepeating(context);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringUtils3.isBlank(intent.getAction())) {
            return;
        }
        if (intent.getAction().equalsIgnoreCase("com.elnoren.punch.remind")) {
            // A missing extra defaults to 0, which is looked up like any other id; a null result
            // ends handling.
            long remindId = intent.getLongExtra("remindId", 0);
            RemindInfo remindInfo = RemindRepository.getInstance(context).getBindRemindInfo(remindId);
            if (AccountManager.getInstance().isGuest() || remindInfo == null || remindInfo.getOpen() == 0 ||
                    remindInfo.getOperation() == 3) {
                return;
            } else {
                if (PunchUtils.isAppInBackground(context.getApplicationContext())) {
                    handleNotLoggedIn(context);
                    ReminderNotifier.showPunchReminder(context, remindInfo);
                } else {
                    showReminderDialog(context, remindInfo);
                }
                // Reached only after a reminder was shown, so ignored broadcasts do not reschedule
                // alarms.
                refreshAlarms(context);
                LogFacade.createConfig().logText("remindTime:" + DateTimeUtils.formatDateTime(remindInfo.getRemindTime()) + " happenTime:" + DateTimeUtils.formatDateTime(remindInfo.getHappenTime()) + " title:" + remindInfo.getTitle());
            }
        }

    }
}
