/*
 * Computes the next firing times for reminders and registers or cancels exact wake-up alarms that
 * broadcast ACTION_REMIND to RemindAlarmReceiver. scheduleRemind places the reminder's hour and
 * minute on today's date and passes that time, with a weekday flag, to nextTriggerTime. It then
 * sets one alarm per scheduled day through setExactAlarm and writes the chosen next time back into
 * the RemindInfo as its happen time. Daily reminders use the reminder id as the PendingIntent
 * request code. Weekday reminders use the clock ids from the reminder's RemindConfig, which is
 * also where cancelAlarms finds the codes to cancel.
 */
package com.elnoren.mobile.office.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnoren.android.log.LogHelper;
import com.elnoren.mobile.office.RemindAlarmReceiver;
import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.gartetor.util.StringUtils3;

import app.attendance.RemindRepository;

import java.util.Calendar;

public class RemindAlarms {
    public final static String TAG = "a";
    public final static String ACTION_REMIND = "com.elnoren.punch.remind";
    /**
     * Each product is evaluated in int arithmetic before widening to long; the largest,
     * ONE_WEEK_MS at 604,800,000, stays under Integer.MAX_VALUE, so a longer span would need a
     * long operand.
     */
    public final static long SEVEN_MINUTES_MS = 7 * 60 * 1000;
    public final static long SIX_HOURS_MS = 6 * 60 * 60 * 1000;
    public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK_MS = 7 * 24 * 60 * 60 * 1000;


    /**
     * Without isQuick, the method returns null unless both the remind time and the happen time are
     * already past. With isQuick, a reminder whose time today is still ahead and whose remind type
     * is 0 gets operation 3, and its clock alarms are cancelled instead of set. Otherwise the same
     * RemindInfo is returned, updated in place.
     */
    public static RemindInfo scheduleRemind(boolean isQuick, Context context, RemindInfo remindInfo) {
        long triggerTime = remindInfo.getHappenTime();
        if (!isQuick && (remindInfo.getRemindTime() > System.currentTimeMillis() || triggerTime > System.currentTimeMillis())) {
            return null;
        }

        if (triggerTime == 0) {
            triggerTime = remindInfo.getRemindTime();
        }
        Calendar calendar = Calendar.getInstance();
        Calendar todayCalender = Calendar.getInstance();
        int todayFlag = WeekDayHelper.getTodayWeekFlag();


        // Only the hour and minute of the stored remind time are kept and placed on today's date
        // with seconds 0; a remind time of 08:30 on any earlier day gives today at 08:30:00.
        int[] time = DateTimeUtils.getHourMinuteOf(remindInfo.getRemindTime());
        todayCalender.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), time[0], time[1], 0);
        long remindTime = todayCalender.getTimeInMillis();
        long nowTime = System.currentTimeMillis();
        // Daily reminders use flag 0, so nextTriggerTime returns today's time if it is still
        // ahead, else the same time tomorrow.
        if (remindInfo.getLooperType() == RemindInfo.Looper.EVERY_DAY.ordinal()) {
            long nextTime = nextTriggerTime(0, remindTime);
            remindInfo.setHappenTime(nextTime);
            if (isQuick && nowTime < remindTime && remindInfo.getRemindType() == 0) {
                remindInfo.setOperation(3);
                cancelAlarms(remindInfo, context);
            } else {
                setExactAlarm(context, (int) remindInfo.getRemindId(), nextTime);
            }

        } else {
            // With a comma, each listed weekday flag gets its own alarm, and the list position
            // picks clock id slot 1 to 7 as the request code.
            String remindDay = remindInfo.getRepeat();
            RemindConfig remindConfig = RemindRepository.getInstance(context).getRemindConfig(remindInfo.getRemindId());
            if (!StringUtils3.isEmpty(remindDay) && remindDay.contains(",")) {
                String[] gap = remindDay.split(",");
                for (int i = 0; i < gap.length; i++) {
                    int day = Integer.parseInt(gap[i]);
                    // Positions past the seventh keep the reminder id as the request code.
                    long remindId = remindInfo.getRemindId();
                    if (i == 0) {
                        remindId = remindConfig.getClockId1();
                    } else if (i == 1) {
                        remindId = remindConfig.getClockId2();
                    } else if (i == 2) {
                        remindId = remindConfig.getClockId3();
                    } else if (i == 3) {
                        remindId = remindConfig.getClockId4();
                    } else if (i == 4) {
                        remindId = remindConfig.getClockId5();
                    } else if (i == 5) {
                        remindId = remindConfig.getClockId6();
                    } else if (i == 6) {
                        remindId = remindConfig.getClockId7();
                    }
                    long nextTime = nextTriggerTime(day, remindTime);
                    if (isQuick) {
                        if (day == todayFlag && nowTime < nextTime && remindInfo.getRemindType() == 0) {
                            remindInfo.setOperation(3);
                            cancelAlarms(remindInfo, context);
                        } else {
                            setExactAlarm(context, (int) remindId, nextTime);
                            // When this entry is today, the happen time moves to the next listed
                            // day, wrapping to the first; with repeat "1,3,5" and today 5, the
                            // next day is 1 and the result is remindTime plus (1 - 5 + 7) = 3
                            // days. A next day of 0 leaves the happen time unchanged.
                            if (day == todayFlag) {
                                int nextDay;
                                if ((i + 1) < gap.length) {
                                    nextDay = Integer.parseInt(gap[i + 1]);
                                } else {
                                    nextDay = Integer.parseInt(gap[0]);
                                }
                                if (nextDay != 0) {
                                    remindInfo.setHappenTime(nextTriggerTime(nextDay, remindTime));
                                }

                            }
                        }
                    } else {
                        // Non-quick mode always sets the alarm, then applies the same happen-time
                        // rule as the quick branch.
                        setExactAlarm(context, (int) remindId, nextTime);
                        if (day == todayFlag) {
                            int nextDay;
                            if ((i + 1) < gap.length) {
                                nextDay = Integer.parseInt(gap[i + 1]);
                            } else {
                                nextDay = Integer.parseInt(gap[0]);
                            }
                            if (nextDay != 0) {
                                remindInfo.setHappenTime(nextTriggerTime(nextDay, remindTime));
                            }

                        }
                    }


                }
            } else {
                // Without a comma, repeat must parse as a single integer or Integer.parseInt
                // throws NumberFormatException; the single alarm uses clock id slot 1.
                int day = Integer.parseInt(remindInfo.getRepeat());
                long nextTime = nextTriggerTime(Integer.parseInt(remindInfo.getRepeat()), remindTime);
                if (isQuick && todayFlag == day && nowTime < nextTime && remindInfo.getRemindType() == 0) {
                    remindInfo.setOperation(3);
                    cancelAlarms(remindInfo, context);
                } else {
                    setExactAlarm(context, (int) remindConfig.getClockId1(), nextTime);
                    remindInfo.setHappenTime(nextTime);
                }
            }
        }
        return remindInfo;
    }

    // Next firing time for a weekday flag; 0 means every day.
    public static long nextTriggerTime(int dayTime, long remindTime) {
        long resultTime = remindTime;
        if (dayTime == 0) {
            if (resultTime > System.currentTimeMillis()) {
                return resultTime;
            } else {
                return resultTime + ONE_DAY_MS;
            }
        } else {
            int todayFlag = WeekDayHelper.getTodayWeekFlag();
            if (dayTime != todayFlag) {
                if (dayTime > todayFlag) {
                    return resultTime + (dayTime - todayFlag) * ONE_DAY_MS;
                } else {
                    return resultTime + (dayTime - todayFlag + 7) * ONE_DAY_MS;
                }
            } else {
                if (resultTime > System.currentTimeMillis()) {
                    return resultTime;
                } else {
                    return resultTime + ONE_WEEK_MS;
                }
            }
        }
    }

    public static void cancelAlarms(final RemindInfo remindInfo, final Context context) {
        try {
            AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The intent has the same receiver and action as the ones used to set alarms;
            // PendingIntent matching ignores extras, so the request code alone selects the alarm
            // to cancel.
            Intent intent = new Intent(context, RemindAlarmReceiver.class);
            intent.setAction(ACTION_REMIND);
            RemindConfig remindConfig = RemindRepository.getInstance(context).getRemindConfig(remindInfo.getRemindId());
            // Only non-zero clock id slots are cancelled, and any exception in this block is
            // logged instead of thrown.
            if (remindConfig != null) {
                if (remindConfig.getClockId1() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId1(), intent, aManager);
                }
                if (remindConfig.getClockId2() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId2(), intent, aManager);
                }
                if (remindConfig.getClockId3() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId3(), intent, aManager);
                }

                if (remindConfig.getClockId4() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId4(), intent, aManager);
                }

                if (remindConfig.getClockId5() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId5(), intent, aManager);
                }

                if (remindConfig.getClockId6() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId6(), intent, aManager);
                }

                if (remindConfig.getClockId7() != 0) {
                    cancelAlarm(context, (int) remindConfig.getClockId7(), intent, aManager);
                }
            }
        } catch (Exception e) {
            LogHelper.getInstance().e(TAG, null, e);
        }
    }

    public static void cancelAlarm(Context context, int clockId, Intent intent, AlarmManager aManager) {

        LogHelper.getInstance().i(TAG, "cancelAlarm" + clockId);

        // Flags 0 return the existing PendingIntent for this request code or create an equal one,
        // and either matches the registered alarm for AlarmManager.cancel.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, clockId, intent, 0);
        if (aManager != null) {
            aManager.cancel(pIntent);
        }

    }

    /**
     * Uses the reminder id as both request code and long extra, and passes the raw remind time to
     * nextTriggerTime.
     */
    public static void setWeeklyAlarm(final Context context, int week, RemindInfo remindInfo) {
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (aManager != null) {
            LogHelper.getInstance().i(TAG, "setAlarmClock" + remindInfo.getRemindId());
            Intent intent = new Intent(context, RemindAlarmReceiver.class);
            intent.setAction(ACTION_REMIND);
            intent.putExtra("remindId", remindInfo.getRemindId());
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this code so that the new
            // extras take effect.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, (int) remindInfo.getRemindId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older
            // versions use setExact.
            if (Build.VERSION.SDK_INT >= 23) {
                aManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerTime(week, remindInfo.getRemindTime()), pIntent);
            } else {
                aManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime(week, remindInfo.getRemindTime()), pIntent);
            }

        }
    }

    /**
     * Works like setWeeklyAlarm, but takes the time from the caller and uses the clock id as both
     * request code and extra.
     */
    public static void setAlarmForClock(final Context context, int week, long remindMillis, long clockId) {
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (aManager != null) {

            Intent intent = new Intent(context, RemindAlarmReceiver.class);
            intent.setAction(ACTION_REMIND);
            intent.putExtra("remindId", clockId);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, (int) clockId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= 23) {
                aManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerTime(week, remindMillis), pIntent);
            } else {
                aManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime(week, remindMillis), pIntent);
            }
        }
    }

    /**
     * Here the clock id extra is an int and the time is used as given, without going through
     * nextTriggerTime.
     */
    public static void setExactAlarm(Context context, int clockId, long time) {

        Intent intent = new Intent(context, RemindAlarmReceiver.class);
        intent.setAction(ACTION_REMIND);
        intent.putExtra("remindId", clockId);
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (aManager != null) {
            // The PendingIntent is created with FLAG_CANCEL_CURRENT before the time check, so the
            // earlier one for this code is cancelled even when the time has passed and no new
            // alarm is set.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, clockId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (time > System.currentTimeMillis()) {
                if (Build.VERSION.SDK_INT >= 23) {
                    aManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pIntent);
                } else {
                    aManager.setExact(AlarmManager.RTC_WAKEUP, time, pIntent);
                }
            }

        }
    }
}
