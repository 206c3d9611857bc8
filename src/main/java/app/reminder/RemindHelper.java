package app.reminder;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.activity.RemindDetailActivity;
import com.elnoren.reminder.activity.RemindDetailByNetActivity;

import java.util.List;

/**
 * Reminders attached to notes and notices: saved in the reminder store with the JSON of the
 * attachment they came with, their alarms set for the account that is signed in.
 */
public class RemindHelper {

    /** Shows a reminder: the saved one made at creatTime, else the one the attachment describes. */
    public static void openRemindDetail(Context context, long creatTime, Long happenTime, String remindContent) {
        RemindBean saved = new RemindDao(context).getByCreateTime(creatTime);
        Intent intent;
        if (saved != null) {
            intent = new Intent(context, RemindDetailActivity.class);
            intent.putExtra("remind", saved);
        } else {
            intent = new Intent(context, RemindDetailByNetActivity.class);
            intent.putExtra("remindeContent", remindContent);
            intent.putExtra("happenTime", happenTime == null ? 0L : happenTime);
            intent.putExtra("creatTime", creatTime);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The reminder made at creatTime now belongs to the note or notice whose attachment JSON is given. */
    public static void updateNote(Context context, long creatTime, String noteJson) {
        new RemindDao(context).updateNoteByCreateTime(creatTime, noteJson);
    }

    /**
     * Saves new reminders with the attachment JSON and sets their alarms; returns the same bean
     * instances, each holding its new id.
     */
    public static List<RemindBean> updateNoteForReminds(Context context, List<RemindBean> reminds, String noteJson) {
        ReminderScheduler scheduler = new ReminderScheduler(context);
        for (RemindBean bean : reminds) {
            bean.setNoteJsonString(noteJson);
            scheduler.addReminder(bean);
        }
        return reminds;
    }

    /** A new account signed in: its reminders are the ones shown, and their alarms are set again. */
    public static void notifyNoteChanged(Context context, String puid) {
        ReminderConstants.text = puid == null ? "" : puid;
        new ReminderScheduler(context).rescheduleByAccount(ReminderConstants.text);
    }

    /** The account signed out: the alarms of pending reminders are cancelled and no account is current. */
    public static void refreshReminds(Context context) {
        new ReminderScheduler(context).cancelAll();
        ReminderConstants.text = "";
    }
}
