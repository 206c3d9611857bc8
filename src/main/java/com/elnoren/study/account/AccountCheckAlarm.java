/*
 * Schedules and cancels a one-shot wake-up alarm that broadcasts to CheckAccountStatusReceive.
 * scheduleCheck does nothing for guests. scheduleCheck and cancelCheck both get their
 * PendingIntent from createCheckIntent, so the matching request code and target let cancelCheck
 * remove the alarm that scheduleCheck set.
 */
package com.elnoren.study.account;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class AccountCheckAlarm {
    /**
     * 1000 * 50 = 50,000 ms, which is 50 seconds.
     */
    public static final long CHECK_INTERVAL_MS = 1000 * 50;
    public static final int REQUEST_CODE = 44224;

    public static void cancelCheck(Context context) {
        try {
            PendingIntent intent = createCheckIntent(context);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void scheduleCheck(Context context) {
        try {
            // Guests get no new alarm, and an alarm set earlier is not cancelled here.
            if (AccountManager.getInstance().isGuest()) {
                return;
            }
            PendingIntent intent = createCheckIntent(context);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Each branch sets one alarm, not a repeating one, so another check needs another
            // scheduleCheck call. On M and later the alarm fires at now + 50 s, even in idle mode.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + CHECK_INTERVAL_MS,
                        intent);
            } else {
                // Before M, the window opens now and lasts 50 s, so the broadcast can arrive any
                // time within that span.
                am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(),
                        CHECK_INTERVAL_MS,
                        intent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static PendingIntent createCheckIntent(Context context) {
        Intent intent = new Intent(context, CheckAccountStatusReceive.class);
        // The fixed request code, the explicit target and flags 0 produce a matching PendingIntent
        // on every call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, 0);
        return pendingIntent;
    }

}
