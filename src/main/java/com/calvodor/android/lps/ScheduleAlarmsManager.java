/*
 * Schedules exact, rescheduling alarms on Android, each identified by an action and a MIME type.
 * For each action-and-type key the manager keeps one dynamically registered receiver, one
 * broadcast PendingIntent and one TaskTime callback, in three maps guarded by the manager's own
 * lock. When an alarm fires, the receiver asks its TaskTime for the next delay and, if that delay
 * is positive, feeds it back into scheduleAlarms. Each instance appends its own suffix, taken from
 * a static counter, to every action, so two managers using the same action get separate receivers
 * and alarms.
 */
package com.calvodor.android.lps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

class ScheduleAlarmsManager {
    /**
     * The returned value is a delay in milliseconds, added to SystemClock.elapsedRealtime() when
     * the alarm is set again.
     */
    public interface TaskTime {
        /**
         * @return 大于0表示下一次时间，否则不再设置计划任务。
         */
        long time(Intent alarmIntent);
    }

    public class TimerTaskBroadcastReceiver extends BroadcastReceiver {
        private TimerTaskBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Locks the outer manager so the lookup and the reschedule cannot interleave with
            // cancelAlarms or clearAll; the lock is reentrant, so the synchronized block inside
            // scheduleAlarms does not block.
            synchronized (ScheduleAlarmsManager.this) {
                TaskTime time = taskCache.get(this);
                // After cancelAlarms or clearAll has removed this receiver's callback, a late
                // broadcast ends the chain here.
                if (time == null) {
                    return;
                }

                long t = time.time(intent);
                if (t > 0) {
                    String broadcast = intent.getAction();
                    // Strips the per-instance suffix because scheduleAlarms appends it again; for
                    // example "sync_3" with suffix "_3" becomes "sync". lastIndexOf keeps any
                    // earlier "_3" inside the action intact.
                    String action = broadcast.substring(0, broadcast.lastIndexOf(actionSuffix));
                    scheduleAlarms(action, intent.getType(), time, t);
                }
            }
        }
    }

    /**
     * Shared by all instances and only read and incremented inside a static synchronized method,
     * so each manager gets a distinct suffix.
     */
    private static int ACTION_SUFFIX_ID = 0;

    private final String actionSuffix;
    private final Context context;
    private final Map<String, PendingIntent> pendingCache = new HashMap<String, PendingIntent>();
    private final Map<String, TimerTaskBroadcastReceiver> reciverCache = new HashMap<String, TimerTaskBroadcastReceiver>();
    private final Map<TimerTaskBroadcastReceiver, TaskTime> taskCache = new HashMap<TimerTaskBroadcastReceiver, TaskTime>();
    /**
     * A per-instance counter whose value goes into the "id" extra of each new alarm intent.
     */
    private int id;

    public ScheduleAlarmsManager(Context context) {
        this.context = context;
        this.actionSuffix = "_" + nextActionSuffixId();
    }

    private synchronized static int nextActionSuffixId() {
        return ACTION_SUFFIX_ID++;
    }

    private int nextId() {
        return id++;
    }

    /**
     * 如果之前不存在则直接返回
     */
    public void cancelAlarms(String action, String type) {
        synchronized (this) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Builds the key the same way scheduleAlarms does, so both methods find the same
            // entries.
            action += actionSuffix;
            String key = action + "_" + type;
            PendingIntent pi = pendingCache.get(key);
            if (pi != null) {
                am.cancel(pi);
            }

            TimerTaskBroadcastReceiver reciver = reciverCache.remove(key);
            if (reciver != null) {
                context.unregisterReceiver(reciver);
                // The PendingIntent stays in pendingCache, so a later scheduleAlarms for this key
                // reuses it.
                taskCache.remove(reciver);
            }
        }
    }

    public void clearAll() {
        synchronized (this) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (PendingIntent pending : pendingCache.values()) {
                am.cancel(pending);
            }

            for (TimerTaskBroadcastReceiver reciver : reciverCache.values()) {
                context.unregisterReceiver(reciver);
            }

            reciverCache.clear();

            taskCache.clear();

            pendingCache.clear();
        }
    }

    public void scheduleAlarms(String action, String type, TaskTime time, long first) {
        synchronized (this) {
            action += actionSuffix;
            String key = action + "_" + type;
            TimerTaskBroadcastReceiver reciver = reciverCache.get(key);
            // A receiver is registered only once per key; later calls reuse it and only replace
            // its callback.
            if (reciver == null) {
                reciver = new TimerTaskBroadcastReceiver();

                IntentFilter filter = new IntentFilter(action);
                try {
                    filter.addDataType(type);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    e.printStackTrace();
                }

                // The filter's action and data type match the broadcast intent built below, which
                // carries the same action and setType(type).
                context.registerReceiver(reciver, filter);
                reciverCache.put(key, reciver);
            }

            // On a repeated call this replaces the previous callback, so the newest TaskTime
            // decides the next delay.
            taskCache.put(reciver, time);

            PendingIntent pi = pendingCache.get(key);
            if (pi == null) {
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtra("id", nextId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType(type);
                // Request code 0 and flags 0 are used for every key. Different keys still give
                // distinct PendingIntents because the action or type differs, and extras take no
                // part in that match.
                pi = PendingIntent.getBroadcast(context, 0, intent, 0);
                pendingCache.put(key, pi);
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling first makes the new time replace any alarm that is still pending for this
            // PendingIntent.
            am.cancel(pi);
            // Uses the elapsed-time clock and wakes the device. For first = 5000 the alarm fires 5
            // seconds from now.
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + first, pi);
        }
    }
}
