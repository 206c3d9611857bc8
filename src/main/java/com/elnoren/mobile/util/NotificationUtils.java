/*
 * Static helpers for notifications: opening this app's system details screen, asking whether
 * notifications are enabled, and clearing the app's dismissable notifications before announcing
 * that with a PanelBase event on the default EventBus. Instances also carry an OnNextListener slot
 * set through setOnNextListener.
 */
package com.elnoren.mobile.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import app.event4.PanelBase;

import org.greenrobot.eventbus.EventBus;

public class NotificationUtils {
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the intent start from a non-Activity Context such as an application
        // context, where startActivity would otherwise throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package URI built from this app's own name makes settings open this app's page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // Reflects the app-level notification switch the user controls in system settings.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public interface OnNextListener {
        void onNext();
    }

    public OnNextListener listener;

    public void setOnNextListener(OnNextListener mOnNextLitener) {
        this.listener = mOnNextLitener;
    }

    public static void cancelNotifications(Activity template) {
        try {
            NotificationManager notificationManager = (NotificationManager) template.getSystemService(Context.NOTIFICATION_SERVICE);
            // getActiveNotifications exists only from API 23, so older devices take the cancelAll
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                for (StatusBarNotification notification : notifications) {
                    // Keeps notifications carrying FLAG_NO_CLEAR and cancels the rest by their own
                    // tag and id, so each one is matched exactly.
                    if ((notification.getNotification().flags & Notification.FLAG_NO_CLEAR) != Notification.FLAG_NO_CLEAR) {
                        notificationManager.cancel(notification.getTag(), notification.getId());
                    }
                }
            } else {
                // Removes every notification this app posted, with no FLAG_NO_CLEAR filter.
                notificationManager.cancelAll();
            }
            // Posted only after cancelling succeeds; any exception skips the event and is just
            // printed.
            EventBus.getDefault().post(new PanelBase());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
