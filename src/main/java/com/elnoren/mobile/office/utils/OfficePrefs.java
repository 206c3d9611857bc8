/*
 * Stores office punch-card settings in the private "office_config" SharedPreferences file. Every
 * accessor except clear builds its key from a prefix constant, then the current account's puid,
 * then the value of CurrentFidHelper.getCurrentWfwfid(). Values are therefore tied to that account
 * and that fid value as they stand at call time. After either changes, getters return their
 * defaults (false, "" or 0) until the value is set again. Setters write with apply(), which
 * updates in-memory values at once and persists them in the background.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;

import app.common.CurrentFidHelper;

public class OfficePrefs {
    public static final String PREFS_NAME = "office_config";
    /**
     * Each prefix ends with an underscore and is joined directly to the puid and fid value.
     * Example: "auto_work_card_" + "123" + "456" gives "auto_work_card_123456".
     */
    public static final String KEY_AUTO_WORK_CARD = "auto_work_card_";
    public static final String KEY_AUTO_OFF_WORK_CARD = "auto_off_work_card_";
    public static final String KEY_WORK_CARD_TIME_START = "work_card_time_start_";
    public static final String KEY_WORK_CARD_TIME_END = "work_card_time_end_";
    public static final String KEY_OFF_WORK_CARD_TIME_START = "off_work_card_time_start_";
    public static final String KEY_OFF_WORK_CARD_TIME_END = "off_work_card_time_end_";
    public static final String KEY_POPUP_RED_DOT = "popup_window_setting_red_dot_";
    public static final String KEY_AUTO_PUNCH_RED_DOT = "auto_punch_red_dot_";
    public static final String KEY_AUTO_SET_REMINDER_TIME = "auto_set_reminder_time_";
    /**
     * Prefix for the timestamp written by setResetRemindOperationTime.
     */
    public static final String KEY_RESET_REMIND_OPERATION = "every_day_reset_remind_operation_value_";
    /**
     * Used only by the deprecated last-punch-time accessors.
     */
    public static final String KEY_LAST_PUNCH_TIME = "last_punch_time_";
    public static final String KEY_COMPLETED_DATA_TRANSFER = "completed_data_transfer_";
    /**
     * The four NO_AG keys hold a second set of start and end times, separate from the plain
     * work-card times, so writing one set never changes the other.
     */
    public static final String KEY_NO_AG_WORK_CARD_TIME_START = "no_ag_work_card_time_start_";
    public static final String KEY_NO_AG_WORK_CARD_TIME_END = "no_ag_work_card_time_end_";
    public static final String KEY_NO_AG_OFF_WORK_CARD_TIME_START = "no_ag_off_work_card_time_start_";
    public static final String KEY_NO_AG_OFF_WORK_CARD_TIME_END = "no_ag_off_work_card_time_end_";

    /**
     * Removes every key in the file, including those of other accounts and fid values, because
     * clear() is not filtered by prefix.
     */
    public static void clear(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Every setter repeats this editor check; if it fails, nothing is written.
        if (editor != null) {
            editor.clear().apply();
        }
    }

    /**
     * Returns false when nothing has been stored for the current account and fid value.
     */
    public static boolean isAutoWorkCard(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // getAccount() is dereferenced directly, so a missing account throws here. A null puid
        // would appear as the text "null" inside the key.
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getBoolean(KEY_AUTO_WORK_CARD + accountId + CurrentFidHelper.getCurrentWfwfid(), false);
    }

    /**
     * Writes under the account and fid value current at call time; a later change to either leaves
     * this value under the old key.
     */
    public static void setAutoWorkCard(Context context, boolean autoCard) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putBoolean(KEY_AUTO_WORK_CARD + accountId + CurrentFidHelper.getCurrentWfwfid(),
                    autoCard).apply();
        }
    }

    /**
     * Uses the same scoping as isAutoWorkCard but a different prefix, so the work and off-work
     * switches are independent.
     */
    public static boolean isAutoOffWorkCard(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getBoolean(KEY_AUTO_OFF_WORK_CARD + accountId + CurrentFidHelper
                .getCurrentWfwfid(), false);
    }

    public static void setAutoOffWorkCard(Context context, boolean autoCard) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putBoolean(KEY_AUTO_OFF_WORK_CARD + accountId + CurrentFidHelper
                    .getCurrentWfwfid(), autoCard).apply();
        }
    }

    /**
     * Returns "" when unset, so callers get an empty string rather than null.
     */
    public static String getNoAgWorkCardTimeStart(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getString(KEY_NO_AG_WORK_CARD_TIME_START + accountId + CurrentFidHelper.getCurrentWfwfid(), "");
    }

    /**
     * Stores the string as given, with no format check. Passing null acts like removing the key,
     * so the getter falls back to "".
     */
    public static void setNoAgWorkCardTimeStart(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putString(KEY_NO_AG_WORK_CARD_TIME_START + accountId + CurrentFidHelper.getCurrentWfwfid(), time).apply();
        }
    }

    /**
     * Pairs with the start getter above. Each of the four NO_AG times has its own key and defaults
     * to "".
     */
    public static String getNoAgWorkCardTimeEnd(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getString(KEY_NO_AG_WORK_CARD_TIME_END + accountId + CurrentFidHelper.getCurrentWfwfid(), "");
    }

    /**
     * Writing the end time does not touch the start time; each boundary is stored and cleared
     * independently.
     */
    public static void setNoAgWorkCardTimeEnd(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putString(KEY_NO_AG_WORK_CARD_TIME_END + accountId + CurrentFidHelper.getCurrentWfwfid(), time).apply();
        }
    }

    /**
     * Off-work counterpart of getNoAgWorkCardTimeStart, with its own prefix and the same ""
     * default.
     */
    public static String getNoAgOffWorkCardTimeStart(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getString(KEY_NO_AG_OFF_WORK_CARD_TIME_START + accountId + CurrentFidHelper.getCurrentWfwfid(), "");
    }

    /**
     * Like the other time setters, this stores the caller's string as given.
     */
    public static void setNoAgOffWorkCardTimeStart(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putString(KEY_NO_AG_OFF_WORK_CARD_TIME_START + accountId + CurrentFidHelper.getCurrentWfwfid(), time).apply();
        }
    }

    /**
     * Returns "" until setNoAgOffWorkCardTimeEnd has run for the current account and fid value.
     */
    public static String getNoAgOffWorkCardTimeEnd(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getString(KEY_NO_AG_OFF_WORK_CARD_TIME_END + accountId + CurrentFidHelper.getCurrentWfwfid(), "");
    }

    public static void setNoAgOffWorkCardTimeEnd(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putString(KEY_NO_AG_OFF_WORK_CARD_TIME_END + accountId + CurrentFidHelper.getCurrentWfwfid(), time).apply();
        }
    }

    /**
     * Plain work-card start time. It is kept separately from the NO_AG start time, so setting one
     * never changes the other.
     */
    public static String getWorkCardTimeStart(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getString(KEY_WORK_CARD_TIME_START + accountId + CurrentFidHelper.getCurrentWfwfid(), "");
    }

    /**
     * The value is scoped to the account and fid value at call time, like every key in this class.
     */
    public static void setWorkCardTimeStart(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putString(KEY_WORK_CARD_TIME_START + accountId + CurrentFidHelper.getCurrentWfwfid(), time)
                    .apply();
        }
    }

    /**
     * Returns "" when unset, matching the other time getters.
     */
    public static String getWorkCardTimeEnd(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getString(KEY_WORK_CARD_TIME_END + accountId + CurrentFidHelper.getCurrentWfwfid(), "");
    }

    public static void setWorkCardTimeEnd(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putString(KEY_WORK_CARD_TIME_END + accountId + CurrentFidHelper.getCurrentWfwfid(), time)
                    .apply();
        }
    }

    /**
     * Off-work start time under its own prefix; it defaults to "" when unset.
     */
    public static String getOffWorkCardTimeStart(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getString(KEY_OFF_WORK_CARD_TIME_START + accountId + CurrentFidHelper
                .getCurrentWfwfid(), "");
    }

    public static void setOffWorkCardTimeStart(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putString(KEY_OFF_WORK_CARD_TIME_START + accountId + CurrentFidHelper
                            .getCurrentWfwfid(), time)
                    .apply();
        }
    }

    /**
     * Reads the last string written by setOffWorkCardTimeEnd for this account and fid value, or
     * "".
     */
    public static String getOffWorkCardTimeEnd(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getString(KEY_OFF_WORK_CARD_TIME_END + accountId + CurrentFidHelper
                .getCurrentWfwfid(), "");
    }

    public static void setOffWorkCardTimeEnd(Context context, String time) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putString(KEY_OFF_WORK_CARD_TIME_END + accountId + CurrentFidHelper
                            .getCurrentWfwfid(), time)
                    .apply();
        }
    }

    /**
     * Defaults to false, so the flag reads as unset until setPopupWindowRedDot stores true.
     */
    public static boolean isPopupWindowRedDot(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getBoolean(KEY_POPUP_RED_DOT + accountId + CurrentFidHelper.getCurrentWfwfid(),
                false);
    }

    /**
     * Unlike most setters, this one returns silently on a null context instead of throwing. The
     * hasRead argument is stored unchanged.
     */
    public static void setPopupWindowRedDot(Context context, boolean hasRead) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putBoolean(KEY_POPUP_RED_DOT + accountId + CurrentFidHelper.getCurrentWfwfid(), hasRead)
                    .apply();
        }
    }

    /**
     * A separate red-dot flag with its own prefix; it defaults to false.
     */
    public static boolean isAutoPunchRedDot(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getBoolean(KEY_AUTO_PUNCH_RED_DOT + accountId + CurrentFidHelper
                .getCurrentWfwfid(), false);
    }

    /**
     * Has the same null-context guard as setPopupWindowRedDot.
     */
    public static void setAutoPunchRedDot(Context context, boolean hasRead) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putBoolean(KEY_AUTO_PUNCH_RED_DOT + accountId + CurrentFidHelper.getCurrentWfwfid(),
                    hasRead).apply();
        }
    }

    /**
     * Returns the epoch-millisecond time of the last setAutoSetReminderTime call, or 0 if it has
     * never run for this account and fid value.
     */
    public static long getAutoSetReminderTime(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getLong(KEY_AUTO_SET_REMINDER_TIME + accountId + CurrentFidHelper
                .getCurrentWfwfid(), 0);
    }

    /**
     * Takes no value: it always records System.currentTimeMillis() at the moment of the call, and
     * a repeat call overwrites the stamp.
     */
    public static void setAutoSetReminderTime(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putLong(KEY_AUTO_SET_REMINDER_TIME + accountId + CurrentFidHelper.getCurrentWfwfid(),
                    System.currentTimeMillis()).apply();
        }
    }

    /**
     * 获取上次设置重置打卡提醒时间
     *
     * @return 上次设置重置打卡提醒时间
     */
    public static long getResetRemindOperationTime(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        // A result of 0 means no reset has been recorded, and it compares as older than any real
        // timestamp.
        return preferences.getLong(KEY_RESET_REMIND_OPERATION + accountId + CurrentFidHelper.getCurrentWfwfid(), 0);
    }

    /**
     * 设置重置打卡提醒时间
     */
    public static void setResetRemindOperationTime(Context context) {
        // Stamps the current clock time; calling it twice keeps only the later stamp.
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putLong(KEY_RESET_REMIND_OPERATION + accountId + CurrentFidHelper.getCurrentWfwfid(),
                    System.currentTimeMillis()).apply();
        }
    }

    /**
     * 获取上次打卡时间
     *
     * @return 上次打卡时间
     */
    @Deprecated
    public static long getLastPunchTime(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        // Returns whatever time the caller last supplied, unlike the two timestamp setters above,
        // which read the clock themselves.
        return preferences.getLong(KEY_LAST_PUNCH_TIME + accountId + CurrentFidHelper.getCurrentWfwfid(), 0);
    }

    /**
     * 设置上次打卡时间
     */
    @Deprecated
    public static void setLastPunchTime(Context context, long time) {
        // Has the same null-context guard as the red-dot setters.
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putLong(KEY_LAST_PUNCH_TIME + accountId + CurrentFidHelper.getCurrentWfwfid(), time).apply();
        }
    }

    /**
     * Only ever writes true; within this class, only clear() can turn the flag back to false.
     */
    public static void setCompletedDataTransfer(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            final String accountId = AccountManager.getInstance().getAccount().getPuid();
            editor.putBoolean(KEY_COMPLETED_DATA_TRANSFER + accountId + CurrentFidHelper.getCurrentWfwfid(), true).apply();
        }
    }

    /**
     * 是否已经完成数据转换
     */
    public static boolean isCompletedDataTransfer(Context context) {
        // Stays false until setCompletedDataTransfer runs for the same account and fid value.
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String accountId = AccountManager.getInstance().getAccount().getPuid();
        return preferences.getBoolean(KEY_COMPLETED_DATA_TRANSFER + accountId + CurrentFidHelper.getCurrentWfwfid(), false);
    }
}
