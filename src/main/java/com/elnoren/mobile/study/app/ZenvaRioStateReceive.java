/*
 * On any broadcast, opens the rest-reminder warning screen only if the app is in the foreground,
 * the reminder flag is set, and the scheduler's elapsed time is within one minute of the
 * configured interval.
 */
package com.elnoren.mobile.study.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.library.app.AppLifecycleManager;

import prefs.reminder.ReminderPrefs;

import app.zenvario.ZenvaRioScheduler;

import java.util.concurrent.TimeUnit;

public class ZenvaRioStateReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppLifecycleManager.getInstance().isAppInBackground()) {
            return;
        }
        if (!ReminderPrefs.getInstance().isFlagSet(context)) {
            return;
        }
        long elapsedTime = ZenvaRioScheduler.getInstance().getElapsedTime();
        long reminderElapsedTime = ReminderPrefs.getInstance().getIntervalMillis(context);
        // Both times must be positive. For example, an interval of 2,700,000 ms and an elapsed
        // time of 2,730,000 ms differ by 30,000 ms, which is within 60,000 ms, so the screen
        // opens.
        if (elapsedTime > 0 && reminderElapsedTime > 0
                && Math.abs(elapsedTime - reminderElapsedTime) <= TimeUnit.MINUTES.toMillis(1)) {
            // FLAG_ACTIVITY_NEW_TASK is required because the context of a receiver is not an
            // activity.
            context.startActivity(new Intent(context, ZenvaRioWarningActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
