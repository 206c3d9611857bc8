/*
 * Keeps one exact wake-up broadcast to ZenvaRioStateReceive pending for the interval from
 * ReminderPrefs. lifecycleListener restarts it when an activity is shown or destroyed and cancels
 * it when one is hidden. startTime marks when the current countdown began and is set to 0 on every
 * cancel, so getElapsedTime then reports 0. Scheduling and cancelling build the same intent with
 * the same request code, so they address the same PendingIntent.
 */
package app.zenvario;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.AlarmManagerCompat;

import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.study.app.ZenvaRioStateReceive;

import prefs.reminder.ReminderPrefs;

/**
 * 防沉迷
 */
public class ZenvaRioScheduler {

    public static final int REQUEST_CODE = 41129;
    /**
     * The holder class is initialized only on the first getInstance call, which creates the single
     * instance lazily without explicit locking.
     */
    public static class InstanceHolder {
        public static final ZenvaRioScheduler INSTANCE = new ZenvaRioScheduler();
        public static ZenvaRioScheduler getInstance() {
            return INSTANCE;
        }
    }
    public static ZenvaRioScheduler getInstance() {
        return InstanceHolder.getInstance();
    }
    private ZenvaRioScheduler() {}


    public final PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, ZenvaRioStateReceive.class);
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code and intent
        // before returning a new one.
        return PendingIntent.getBroadcast(context.getApplicationContext(), REQUEST_CODE, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * Set when the instance is created, so until the first schedule or cancel, elapsed time counts
     * from that moment.
     */
    public long startTime = SystemClock.elapsedRealtime();

    public long getElapsedTime() {
        if(startTime <= 0) return 0;
        return SystemClock.elapsedRealtime() - startTime;
    }

    private void scheduleAlarm(Context context) {
        // Cancelling first makes each show restart the full interval instead of leaving an older
        // alarm pending; an early return below leaves the alarm cancelled with startTime 0.
        cancelAlarm(context);

        if(!ReminderPrefs.getInstance().isFlagSet(context)) return;

        final long reminderInterval = ReminderPrefs.getInstance().getIntervalMillis(context);
        if(reminderInterval <= 0) return;

        startTime = SystemClock.elapsedRealtime();

        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // On the elapsed-realtime clock, e.g. an interval of 3600000 ms fires one hour from now,
        // counting time asleep; the WAKEUP type wakes the device.
        final long triggerTime = SystemClock.elapsedRealtime() + reminderInterval;
        // Exact and allowed while idle, so the alarm is not deferred in low-power idle modes.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerTime, createPendingIntent(context));
    }

    public void cancelAlarm(Context context) {
        startTime = 0;
        ((AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE)).cancel(createPendingIntent(context));
    }

    public ActivityStateListener lifecycleListener = new ActivityStateListener() {
        @Override
        public void onActivityShown(Activity activity) {
            // Any error is printed and swallowed, so a scheduling failure never reaches the
            // lifecycle dispatcher.
            try {
                scheduleAlarm(activity);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            try {
                cancelAlarm(activity);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                scheduleAlarm(activity);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };


    /**
     * This calls removeFrontBackSwitchListener with lifecycleListener.
     */
    public void unregisterListener() {
        AppLifecycleManager.getInstance().removeFrontBackSwitchListener(lifecycleListener);
    }
}
