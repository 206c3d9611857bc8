package com.elnoren.mobile.live;

import android.content.Context;
import android.os.SystemClock;

import com.elnoren.study.account.AccountManager;

import app.util4.SpUtils;

/**
 * Per-account store of replay resume positions, keyed by video id.
 */
public final class ReplayTimeStore {

    private static final String JUMP_TIME_KEY_PREFIX = "live_replay_jump_time_";
    private static final String INSERT_TIME_KEY_PREFIX = "live_replay_insert_time_";
    private static final String INSERT_CLOCK_KEY_PREFIX = "live_replay_insert_clock_";

    private static final String PREF_NAME = "sp_live_replay_jump_time_";

    /**
     * One preference file per puid, so accounts do not share positions.
     */
    private static String getPrefsName() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return PREF_NAME + puid;
    }

    public static void saveReplayTimes(Context context, String vid, long seconds) {
        SpUtils.putLong(context, getPrefsName(), JUMP_TIME_KEY_PREFIX + vid, seconds);
        // Saves the elapsed-realtime and the wall-clock time of the save alongside the position for
        // the expiry check.
        SpUtils.putLong(context, getPrefsName(), INSERT_TIME_KEY_PREFIX + vid, SystemClock.elapsedRealtime());
        SpUtils.putLong(context, getPrefsName(), INSERT_CLOCK_KEY_PREFIX + vid, System.currentTimeMillis());
    }

    public static long getJumpTime(Context context, String vid) {
        return SpUtils.getLong3(context, getPrefsName(), JUMP_TIME_KEY_PREFIX + vid, 0L);
    }

    public static boolean isReplayInsertExpired(Context context, String vid) {
        long lastSaveTime = SpUtils.getLong3(context, getPrefsName(), INSERT_TIME_KEY_PREFIX + vid, 0L);
        // elapsedRealtime restarts at boot, so a save from before a reboot can look recent; the
        // wall clock goes on, so it is checked too. If nothing was saved, the stored 0 makes it
        // expired.
        long elapsed = SystemClock.elapsedRealtime() - lastSaveTime;
        long clockElapsed = System.currentTimeMillis() - SpUtils.getLong3(context, getPrefsName(), INSERT_CLOCK_KEY_PREFIX + vid, 0L);
        return elapsed < 0 || elapsed > 6 * 60 * 1000 || clockElapsed < 0 || clockElapsed > 6 * 60 * 1000; // 6 minutes
    }
}
