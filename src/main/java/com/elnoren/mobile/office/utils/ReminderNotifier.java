/*
 * Posts a high-priority notification for a RemindInfo; tapping it opens ReminderDialogActivity
 * with that RemindInfo attached. The reminder's id serves both as the notification id and as the
 * PendingIntent request code. Posting the same id again therefore replaces the earlier
 * notification and its pending extras, while reminders with different ids appear side by side.
 */
package com.elnoren.mobile.office.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.elnoren.mobile.office.ReminderDialogActivity;
import com.elnoren.mobile.office.bean.RemindInfo;

public class ReminderNotifier {
    
    public static final String REMINDER_LABEL = "打卡提醒";
    
    /**
     * 显示打卡提醒通知
     * @param context      上下文
     * @param remindInfo   提醒信息对象
     */
    public static void showPunchReminder(Context context, RemindInfo remindInfo) {
        NotificationCompat.Builder builder;
        
        // 根据系统版本选择合适的通知构建器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O onward a notification needs a channel, so the default channel's id is
            // passed here.
            builder = new NotificationCompat.Builder(context,
                                                     NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId());
        }
        else {
            // Versions before O have no channels, so the channel-less constructor is used.
            builder = new NotificationCompat.Builder(context);
        }
        
        // 获取通知管理器
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is built or shown, and no error is reported.
        if (notificationManager != null) {
            
            // 设置通知的基本属性
            builder.setSmallIcon(R.drawable.ic_launcher).setContentText(remindInfo.getContent())
                    .setWhen(System.currentTimeMillis()).setContentInfo("")
                    .setVibrate(new long[]{1000, 1000, 1000, 1000}).setSound(
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL))
                    .setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL);
            
            // 创建点击通知后打开的Intent
            Intent notificationIntent = new Intent(context, ReminderDialogActivity.class);
            
            // 设置Intent的标志
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CLEAR_TOP finishes any activities above an existing ReminderDialogActivity so that
            // it comes to the front.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // 传递提醒信息
            Bundle bundle = new Bundle();
            // The dialog receives the whole RemindInfo as a Parcelable under the key "remindInfo".
            bundle.putParcelable("remindInfo", remindInfo);
            notificationIntent.putExtras(bundle);
            
            // 设置通知点击后的动作
            final int requestCode = (int) remindInfo.getRemindId();
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a tap
            // delivers the newest RemindInfo posted for that id.
            final PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
                                                                          notificationIntent,
                                                                          PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            
            // 设置通知为可清除
            builder.setAutoCancel(true);
            
            // 构建通知对象并显示
            Notification notification = builder.build();
            // Reuses the narrowed id, so a reminder with the same id replaces the visible
            // notification instead of adding a second one.
            notificationManager.notify((int) remindInfo.getRemindId(), notification);
        }
    }

}
