package com.elnoren.mobile.rklive;

import android.content.Context;
import android.os.SystemClock;

import com.elnoren.study.account.AccountManager;

import app.util4.SpUtils;

/**
 * Per-account replay position for each live, stored with the elapsed-realtime and wall-clock
 * moments it was saved.
 */
public final class ReplayTimeStore {

    public static final String jumpTimeKeyPrefix = "rk_live_replay_jump_time_";

    public static final String insertTimeKeyPrefix = "rk_live_replay_insert_time_";

    public static final String insertClockKeyPrefix = "rk_live_replay_insert_clock_";

    /**
     * 上次回放到的时间。
     */
    public static long getJumpTime(Context context, String liveId) {
        return SpUtils.getLong3(context, getReplayPrefsName(), jumpTimeKeyPrefix + liveId, 0L);
    }

    public static String getReplayPrefsName() {
        return "rk_sp_live_replay_jump_time_" + AccountManager.getInstance().getAccount().getPuid();
    }

    /**
     * 回放时间失效。
     */
    public static boolean isReplayExpired(Context context, String liveId) {
        // A missing save time reads 0, which counts as expired.
        long saveTime = SpUtils.getLong3(context, getReplayPrefsName(), insertTimeKeyPrefix + liveId, 0L);
        // Window is 3 × 60 × 1000 × 2 = 360,000 ms, six minutes. Elapsed realtime resets on
        // reboot, so a save from before a reboot can look newer than it is; the wall clock goes
        // on, so it is checked too.
        long elapsed = SystemClock.elapsedRealtime() - saveTime;
        long clockElapsed = System.currentTimeMillis() - SpUtils.getLong3(context, getReplayPrefsName(), insertClockKeyPrefix + liveId, 0L);
        return elapsed < 0L || elapsed > 3L * 60L * 1000L * 2L || clockElapsed < 0L || clockElapsed > 3L * 60L * 1000L * 2L;
    }

    public static void saveJumpTime(Context context, String liveId, long time) {
        SpUtils.putLong(context, getReplayPrefsName(), jumpTimeKeyPrefix + liveId, time);
        SpUtils.putLong(context, getReplayPrefsName(), insertTimeKeyPrefix + liveId, SystemClock.elapsedRealtime());
        SpUtils.putLong(context, getReplayPrefsName(), insertClockKeyPrefix + liveId, System.currentTimeMillis());
    }
}
