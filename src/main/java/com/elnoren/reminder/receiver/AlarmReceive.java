/*
 * Handles a reminder alarm broadcast. It loads the reminder whose id is in the "remindId" extra
 * and shows it. If another app's activity is on top, it posts a notification; otherwise it starts
 * ExitDialogActivity directly. Afterwards it asks ReminderScheduler to update that reminder with
 * value 1. If no reminder is found, it shows a toast and stops before doing any of this. The
 * remindBean field carries the loaded reminder from onReceive into showNotification, so
 * showNotification must run only after onReceive has set it.
 */
package com.elnoren.reminder.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.ExitDialogActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.reminder.ReminderScheduler;
import app.reminder.RemindDao;

import java.util.List;

/**
 * 提醒广播接收器
 */
@NBSInstrumented
public class AlarmReceive extends BroadcastReceiver {

    public RemindBean remindBean;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives id 0, which is then looked up like any other id.
        int remindId = intent.getIntExtra("remindId", 0);
        remindBean = loadRemind(context, remindId);
        if (remindBean == null) {
            CxToast.makeText(context, "").show();
            return;
        }

        if (isAppInBackground(context)) {// 后台弹出通知
            showNotification(context);
        } else {//前台弹框提醒
            launchExitDialog(context, remindBean);
        }
        //更新修改提醒
        new ReminderScheduler(context).updateRemindContent(remindId, 1);
    }

    /**
     * app是否在后台运行
     */
    public static boolean isAppInBackground(Context context) {
        // Asks only for the top task. Returns true only when that task's top activity belongs to
        // another package; an empty list or this app on top gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topAc = taskList.get(0).topActivity;
            if (!topAc.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public RemindBean loadRemind(Context context, int remindId) {
        RemindDao dao = new RemindDao(context);
        return dao.getById(remindId);
    }

    /**
     * 通知栏消息提醒
     */
    public void showNotification(Context context) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                NotificationChannelInfo.CHANNEL_TODO.getChannelId());

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIcon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setContentTitle("");
        builder.setLargeIcon(largeIcon);
        builder.setContentText(remindBean.getRemindContent());
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentInfo("");
        // The sound URI is built from this package name and the raw resource id of remindcall.
        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.remindcall));

        Intent contentIntent = new Intent(context, ExitDialogActivity.class);
        Bundle bundle = new Bundle();
        // Stored under the key "remind", the same key launchExitDialog uses, so the activity gets
        // the reminder the same way from either path.
        bundle.putParcelable("remind", remindBean);
        contentIntent.putExtras(bundle);
        // Fixed request code 1000 with FLAG_UPDATE_CURRENT, together with notify id 1000, means a
        // later alarm reuses the same PendingIntent with the newest reminder's extras and replaces
        // the earlier notification. Only one reminder notification is shown at a time.
        PendingIntent pi = PendingIntent.getActivity(context, 1000, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        manager.notify(1000, notification);
    }

    /**
     * 弹框提醒
     */
    public void launchExitDialog(Context context, RemindBean bean) {
        Intent intent = new Intent(context, ExitDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("remind", bean);
        intent.putExtras(bundle);
        // NEW_TASK is needed because this starts an activity from a receiver's Context, which is
        // not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
