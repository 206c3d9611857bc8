/*
 * Keeps reminder rows in RemindDao in step with AlarmManager alarms. Adding or updating a row
 * schedules an exact wake-up alarm, but only when needNoti is 1 and happenTime is in the future.
 * Deleting a row or marking it done cancels its alarm. Each alarm is a broadcast PendingIntent to
 * AlarmReceive whose request code is the reminder id, which is how cancelAlarm finds it again.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.receiver.AlarmReceive;

import java.util.List;

public class ReminderScheduler {

    public Context context;
    public RemindDao remindDao;

    public ReminderScheduler(Context context) {
        this.context = context;
        this.remindDao = new RemindDao(context);
    }

    /**
     * 取消所有提醒
     */
    public void cancelAll() {
        cancelAlarms(remindDao.getUnreadList());
    }

    public void cancelAlarm(RemindBean remindBean) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context,
                AlarmReceive.class);
        // Uses the same receiver and request code as scheduleAlarm. Intent matching ignores extras
        // and flags, so this PendingIntent matches the scheduled one.
        int id = remindBean.getId();
        //获取PendingIntent
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, 0);
        am.cancel(pi);
    }

    public void cancelAlarms(List<RemindBean> remindBeans) {
        for (RemindBean remindBean : remindBeans) {
            cancelAlarm(remindBean);
        }
    }

    public void removeReminder(RemindBean remindBean) {
        int result = remindDao.deleteById(remindBean.getId());
        // The code treats -1 from deleteById as failure; the alarm is then left in place and a
        // toast is shown.
        if (result != -1) {
            cancelAlarm(remindBean);
        } else {
            CxToast.makeText(context, "").show();
        }
    }

    /**
     * 批量删除提醒数据库和刪除所有的提醒闹钟
     */
    public void removeReminders(List<RemindBean> list) {
        for (RemindBean bean : list) {
            removeReminder(bean);
        }
    }

    //设置为已读
    public void markDone(RemindBean remindBean, int hasRead) {
        // Stores the given read value and then cancels the alarm, whatever hasRead is.
        remindDao.updateReadState(remindBean.getId(), hasRead);
        cancelAlarm(remindBean);
    }

    public void rescheduleByAccount(String account) {
        List<RemindBean> beanList = remindDao.getRemindsByAccountAndRead(account, 0);
        reschedule(beanList);
    }

    /**
     * 重启闹钟
     */
    public void reschedule(List<RemindBean> remindBeans) {

        for (RemindBean remindBean : remindBeans) {
            // A repeating reminder in the past moves forward one interval. For example, 9:00 with
            // a one-day interval at 10:00 becomes 9:00 the next day; if that is still past,
            // scheduleAlarm sets nothing. Future reminders are re-saved unchanged. Past one-off
            // reminders, and a happenTime equal to now, match no branch.
            if (remindBean.getRemindTime() > 0 && remindBean.getHappenTime() < System.currentTimeMillis()) {
                remindBean.setHappenTime(remindBean.getHappenTime() + remindBean.getRemindTime());
                updateReminder(remindBean);
            } else if (remindBean.getRemindTime() <= 0 && remindBean.getHappenTime() > System.currentTimeMillis()) {
                updateReminder(remindBean);
            } else if (remindBean.getRemindTime() > 0 && remindBean.getHappenTime() > System.currentTimeMillis()) {
                updateReminder(remindBean);
            }
        }
    }

    /**
     * 根据提醒的内容信息设置提醒闹钟
     */
    public void scheduleAlarm(RemindBean remindBean) {
        // A happenTime that is not after now sets no alarm. This also covers times that reschedule
        // advanced but that are still in the past.
        if (remindBean.getHappenTime() > System.currentTimeMillis()) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            //创建一意图对象，已启动BroadcastReceiver
            Intent intent = new Intent(context, AlarmReceive.class);
            // Lets the broadcast reach the app even while its package is in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // Rescheduling the same id reuses the matching PendingIntent, so setExact replaces the
            // earlier alarm rather than adding a second one.
            intent.putExtra("remindId", remindBean.getId());
            //获取PendingIntent
            PendingIntent pi = PendingIntent.getBroadcast(context, remindBean.getId(), intent, 0);
            //设置指定的任务
            am.setExact(AlarmManager.RTC_WAKEUP, remindBean.getHappenTime(), pi);
        }
    }

    public void updateRemindTime(int id, int noti) {
        remindDao.updateNeedNoti(id, noti);
    }

    public void updateRemindFlag(int id, int flag) {
        remindDao.updateReadState(id, flag);
    }

    public void updateRemindContent(int id, int redFlag) {
        remindDao.updateRedFlag(id, redFlag);
    }

    public RemindBean addReminder(RemindBean remindBean) {
        // The id from insert is stored on the bean even when it is -1, but an alarm is scheduled
        // only for an id other than -1.
        int id = remindDao.insert(remindBean);
        remindBean.setId(id);
        if (id != -1) {
            if (remindBean.getNeedNoti() == 1) {
                scheduleAlarm(remindBean);
            }
        }
        return remindBean;
    }

    public void addReminders(List<RemindBean> remindBeans) {
        for (RemindBean remindBean : remindBeans) {
            addReminder(remindBean);
        }
    }

    public void updateReminder(RemindBean remindBean) {
        // The code treats -1 from update as failure: it shows a toast and makes no alarm change.
        int u = remindDao.update(remindBean);
        if (u != -1) {
            if (remindBean.getNeedNoti() == 1) {
                scheduleAlarm(remindBean);
            }
        } else {
            CxToast.makeText(context, "").show();
        }
    }
}
