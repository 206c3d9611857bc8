package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.study.account.AccountManager;

/**
 * The way into the schedule (to-do) feature from the rest of the app: open the list, make a new
 * schedule from something shared (an attachment's json, with or without a text), show a schedule
 * someone sent, count the schedules that are due and unread, and set up or drop the account's
 * reminders when it signs in or out.
 */
public class ScheduleHelper {
    /** ScheduleDetailActivity's modes (extra "typeFrom"). */
    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_CARD = -2;

    /** Reminders of the account's schedules are set again after sign-in. */
    public static void init(Context context, String account) {
        ScheduleAlarmManager.create(context).scheduleAlarms(account);
    }

    /** On sign-out the reminders of the account that left are dropped. */
    public static void clear(Context context) {
        ScheduleAlarmManager.create(context).cancelAlarms();
    }

    public static void openSchedule(Context context) {
        start(context, new Intent(context, ScheduleListActivity.class));
    }

    /** Shows a schedule sent in a chat as a card the user can save as their own. */
    public static void openSchedule(Context context, AttScheduleInfo attScheduleInfo) {
        ScheduleInfo info = new ScheduleInfo();
        info.setTitle(attScheduleInfo.getTitle());
        info.setContent(attScheduleInfo.getContent());
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("typeFrom", TYPE_CARD);
        intent.putExtra("cardInfo", info);
        start(context, intent);
    }

    /** A new schedule with the attachment (json) it is made from; typeFrom says where it came from. */
    public static void createSchedule(Context context, int typeFrom, String attContent) {
        createSchedule(context, typeFrom, null, attContent);
    }

    public static void createSchedule(Context context, int typeFrom, String contentText, String attContent) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("typeFrom", typeFrom);
        intent.putExtra("attContent", attContent);
        if (contentText != null) {
            intent.putExtra("contentText", contentText);
        }
        start(context, intent);
    }

    /** Schedules whose time has passed and that are neither done nor read yet. */
    public static int getScheduleCount(Context context) {
        return ScheduleDao.getInstance(context).getUnreadCount(AccountManager.getInstance().getAccount().getUid());
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
