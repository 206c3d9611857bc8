/*
 * Handles a schedule reminder broadcast. onReceive takes the "scheduleRemindId" extra, loads that
 * schedule through ScheduleDao, and stops if nothing is found. If another package's activity is on
 * top, it posts a notification; otherwise it opens ScheduleRemindAlertActivity at once. Both paths
 * pass the same ScheduleInfo to that activity under the "scheduleInfo" extra.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;

import java.util.List;

public class ScheduleAlarmReceivr extends BroadcastReceiver {
    /**
     * Holds the schedule loaded by the latest onReceive, or null when the lookup found none.
     */
    public ScheduleInfo remindInfo;

    public ScheduleAlarmReceivr() {

    }

    /**
     * Checks only the top running task. It returns true just when that task's top activity belongs
     * to another package, so an empty task list counts as the app being in the foreground.
     */
    public static boolean isAppInBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    public void showNotification(Context context, ScheduleInfo info) {
        NotificationCompat.Builder mat = new NotificationCompat.Builder(context, NotificationChannelInfo.CHANNEL_TODO.getChannelId());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mat.setSmallIcon(R.drawable.ic_launcher);
        mat.setContentText("待办事项：" + info.getTitle());
        mat.setWhen(System.currentTimeMillis());
        mat.setContentInfo("");

        mat.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent launchIntent = new Intent(context, ScheduleRemindAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("scheduleInfo", info);
        launchIntent.putExtras(bundle);

        // The request code is fixed at 1000, and FLAG_UPDATE_CURRENT makes a later reminder
        // replace the extras of the earlier pending intent with its own schedule.
        PendingIntent launchIoyTaskIntent = PendingIntent.getActivity(
                context, 1000,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mat.setContentIntent(launchIoyTaskIntent);

        // Tapping the notification also removes it.
        mat.setAutoCancel(true);

        // Because the id is fixed at 1000, a new reminder replaces any reminder notification still
        // showing, so only the latest one is visible.
        nm.notify(1000, mat.build());
    }

    public void launchRemindActivity(Context context, ScheduleInfo info) {
        Intent launchIntent = new Intent(context, ScheduleRemindAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("scheduleInfo", info);
        launchIntent.putExtras(bundle);
        // Required because the context belongs to a receiver, not an activity, so the activity
        // must start in a new task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives id 0. That id is still looked up, and nothing is shown unless the
        // DAO returns a schedule.
        int scheduleRemindId = intent.getIntExtra("scheduleRemindId", 0);
        remindInfo = ScheduleDao.getInstance(context).getScheduleById(scheduleRemindId);
        LogFacade.createWriter().i("schedule", "收到闹钟" + scheduleRemindId);
        if (remindInfo == null) {
            return;
        }
        if (isAppInBackground(context)) {
            showNotification(context, remindInfo);
        } else {
            launchRemindActivity(context, remindInfo);
        }
    }


}
