/*
 * Keeps the device's alarm reminders for stored schedules in step with the local database, and
 * starts server sync for single changes. Each alarm is a broadcast PendingIntent aimed at
 * ScheduleAlarmReceivr, with the schedule's local cid as its request code, so setAlarm and
 * cancelAlarm reach the same alarm only through that shared cid. Add, update and remove write
 * through ScheduleDao first, then set or cancel the alarm, then hand the record to
 * ScheduleSyncHelper when the network is up. The doType written beside the row is what a later
 * pushSchedules sends along.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.AlarmManagerCompat;

import java.util.List;

import app.util4.CommonUtils2;

public class ScheduleAlarmManager {

    public Context context;
    /**
     * Shared ScheduleDao instance for this context; every method here reads and writes through it.
     */
    public ScheduleDao dao;

    public ScheduleAlarmManager(Context context) {
        this.context = context;
        dao = ScheduleDao.getInstance(context);
    }

    /**
     * Static factory, used by ScheduleSyncHelper.pullData when it applies server records.
     */
    public static ScheduleAlarmManager create(Context context) {
        return new ScheduleAlarmManager(context);
    }

    public void cancelAlarms() {

        // Cancels alarms for every stored schedule, whatever its account or remind state; a null
        // or empty list returns at once.
        List<ScheduleInfo> schedulelist = dao.getSchedulesSortedByField(0, "happentime");
        if (schedulelist == null || schedulelist.size() <= 0) {
            return;
        }
        for (ScheduleInfo scheduleInfo : schedulelist) {
            cancelAlarm(scheduleInfo);
        }
    }

    public void cancelAlarm(ScheduleInfo scheduleInfo) {
        try {
            // Rebuilds the PendingIntent with the same target class and request code (cid) that
            // setAlarm uses. Extras are not part of PendingIntent matching, so this extra-less
            // intent still finds the alarm set earlier. Any exception is printed and swallowed.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, ScheduleAlarmReceivr.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, scheduleInfo.getCid(), intent, 0);
            am.cancel(sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除一条日程操作
    public void removeSchedule(Context context, ScheduleInfo scheduleInfo) {
        // The alarm is cancelled before the database is touched, so the reminder stops whichever
        // branch runs below.
        cancelAlarm(scheduleInfo);
        // doType and the row are both read fresh by cid; from the passed object only its cid is
        // used.
        int doType = dao.getScheduleDoType(scheduleInfo.getCid());
        ScheduleInfo info = dao.getScheduleById(scheduleInfo.getCid());
        if (info != null && info.getSid() == 0 && doType == 1) { // 此日程只是本地创建，从来没有上传到应用后台
            dao.deleteSchedule(info.getCid());
        } else if (info != null && info.getSid() != 0) {
            dao.updateScheduleDoType(info.getCid(), 3);
            if (CommonUtils2.isNetworkAvailable(context)) {
                ScheduleSyncHelper.deleteSchedule(context, info);
            }
        }
    }

    // 删除一条日程本地操作（取消该条日程的闹钟提醒，删除本地日程数据）
    public void deleteLocal(ScheduleInfo scheduleInfo) {
        // Rows are removed by server sid, not cid, while the alarm cancelled is the one keyed by
        // this object's cid.
        cancelAlarm(scheduleInfo);
        dao.deleteSchedulesBySid(scheduleInfo.getSid());
    }

    public void scheduleAlarms(String account) {

        // Re-arms reminders for one account: a schedule gets an alarm only when remindState is 1
        // and its remind time is still ahead. Setting an alarm with a matching PendingIntent
        // replaces the old one, so calling this again does not double alarms.
        List<ScheduleInfo> schedulelist = dao.getSchedulesSortedByFieldAndAccount(0, "happentime", account);
        if (schedulelist == null || schedulelist.size() <= 0) {
            return;
        }
        for (ScheduleInfo scheduleInfo : schedulelist) {
            if (scheduleInfo.getRemindState() == 1) {
                if (scheduleInfo.getRemindtime() > System.currentTimeMillis()) {
                    setAlarm(scheduleInfo);
                }
            }

        }

    }

    public void setAlarm(ScheduleInfo scheduleInfo) {
        try {
            // The time check is repeated here so that direct callers get it too; a reminder at or
            // before now is skipped without error.
            if (scheduleInfo.getRemindtime() > System.currentTimeMillis()) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, ScheduleAlarmReceivr.class);
                // Lets the broadcast reach the app even while it is in the stopped state.
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("scheduleRemindId", scheduleInfo.getCid());
                PendingIntent sender = PendingIntent.getBroadcast(context, scheduleInfo.getCid(), intent, 0);
                // The same PendingIntent serves as both the show intent and the operation;
                // alarm-clock alarms fire at the exact time, even when the device is idle.
                AlarmManagerCompat.setAlarmClock(am, scheduleInfo.getRemindtime(), sender, sender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ScheduleInfo addSchedule(Context context, ScheduleInfo scheduleInfo) {
        // The returned cid is stored on the object even when it is -1, so the caller can tell that
        // the insert failed.
        int insertId = dao.insertSchedule(scheduleInfo);
        scheduleInfo.setCid(insertId);
        if (insertId != -1) {
            // A reminder is armed only when remindState is 1 and remindtime is non-zero; setAlarm
            // still skips past times.
            if (scheduleInfo.getRemindState() == 1 && scheduleInfo.getRemindtime() != 0) {
                setAlarm(scheduleInfo);
            }
        }
        if (insertId != -1) {
            if (CommonUtils2.isNetworkAvailable(context)) {
                // Records that already carry a server id, such as those pullData inserts, are
                // stored without being uploaded again. Example: a pulled record with sid 42 gets
                // an alarm but no addTodo call.
                if (scheduleInfo.getSid() == 0) {
                    ScheduleSyncHelper.uploadSchedule(context, scheduleInfo);
                }
            }

        }
        return scheduleInfo;
    }

    public void updateAlarm(ScheduleInfo scheduleInfo) {

        // The update result is checked only for the alarm step below; the doType step runs even
        // when the update returned -1.
        int ret = dao.updateSchedule(scheduleInfo);
        // Only a row at doType 0 moves to 2 and sends an edit. A row still at 1 keeps 1, so a
        // later push still sends it with id 0.
        if (dao.getScheduleDoType(scheduleInfo.getCid()) == 0) {
            dao.updateScheduleDoType(scheduleInfo.getCid(), 2);
            if (CommonUtils2.isNetworkAvailable(context)) {
                ScheduleSyncHelper.updateSchedule(context, scheduleInfo);
            }
        }
        if (ret != -1) {
            // The alarm is kept only while the reminder is on and the schedule is not done;
            // otherwise it is cancelled.
            if (scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0) {
                // setAlarm skips a reminder already past, so the old alarm is cancelled then. A
                // cancel before every set would hand setAlarm the cancel's PendingIntent, which
                // carries no schedule id.
                if (scheduleInfo.getRemindtime() <= System.currentTimeMillis()) {
                    cancelAlarm(scheduleInfo);
                }
                setAlarm(scheduleInfo);
            } else {
                cancelAlarm(scheduleInfo);
            }
        }
    }

    public void refreshAlarm(ScheduleInfo scheduleInfo) {
        // Same alarm handling as updateAlarm, but with no doType change and no upload. pullData
        // uses it for server edits, so applying them does not send the edit back.
        int ret = dao.updateSchedule(scheduleInfo);
        if (ret != -1) {
            if (scheduleInfo.getRemindState() == 1 && scheduleInfo.getDonestate() == 0) {
                // setAlarm skips a reminder already past, so the old alarm is cancelled then. A
                // cancel before every set would hand setAlarm the cancel's PendingIntent, which
                // carries no schedule id.
                if (scheduleInfo.getRemindtime() <= System.currentTimeMillis()) {
                    cancelAlarm(scheduleInfo);
                }
                setAlarm(scheduleInfo);
            } else {
                cancelAlarm(scheduleInfo);
            }
        }
    }

}
