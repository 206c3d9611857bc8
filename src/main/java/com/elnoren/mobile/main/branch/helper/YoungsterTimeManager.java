/*
 * Counts foreground time while youngster mode is on for a non-guest user, and stops counting once
 * the stored minute limit is used up. The constructor subscribes to foreground and background
 * switches: showing an activity calls startTiming, and hiding one calls onAppPaused. On the
 * executor, startTiming loads the TimeRecord (from cache, else from its JSON in SpUtils), reads
 * the limit, stamps the time and posts a tick 10 s later. TimerHandler passes each tick to
 * accumulateUsageTime, which adds the elapsed time, saves the record and posts either the next
 * tick or MSG_STOP. Executor tasks and the main-thread handler share the cached record and
 * limitMillis.
 */
package com.elnoren.mobile.main.branch.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.core.ContextHelper;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.main.branch.AppSettingStore;
import com.elnoren.study.account.AccountManager;

import app.content.GsonHolder;

import app.util4.SpUtils;

import java.util.concurrent.Executor;

/**
 * 青少年模式下使用时间管理
 */
public class YoungsterTimeManager {
    
    /**
     * Background executor for loading and saving the record and for time bookkeeping, which keeps
     * SpUtils and Gson work off the main thread.
     */
    public Executor executor = ThreadPools.getExecutor();
    public static YoungsterTimeManager instance;
    public static final int MSG_TICK = 1;
    public static final int MSG_STOP = 2;//青少年模式下超过限制的时间
    /**
     * Key of the JSON form of TimeRecord, written through SpUtils' string calls rather than
     * through AppSettingStore.
     */
    public static String currentTimeKey = "youngster_mode_cur_time";
    public static final int TICK_DELAY_MS = 10 * 1_000;//定时任务间隔 10s
    
    /**
     * Limit in milliseconds, refreshed by startTiming whenever counting starts, so a changed
     * minute setting takes effect at the next foregrounding.
     */
    private long limitMillis;
    private Handler handler;
    /**
     * Cached record; while it is null, the next startTiming reloads it from storage, and a tick
     * that runs stops the tick chain.
     */
    private TimeRecord timeRecord;
    
    public static YoungsterTimeManager getInstance() {
        if (instance == null) {
            instance = new YoungsterTimeManager();
        }
        return instance;
    }

    public YoungsterTimeManager() {
        // Messages are handled on the main looper, so ticks arrive on the main thread, and
        // accumulateUsageTime moves the work back to the executor.
        handler = new TimerHandler(this,Looper.getMainLooper());
    
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(new ActivityResumeListener() {
            @Override
            public void onActivityShown(Activity activity) {
                startTiming();
            }

            @Override
            public void onActivityHidden(Activity activity) {
                onAppPaused();
            }
        });
    }
    
    /**
     * Each tick adds the real time since the previous stamp, not a fixed 10 s. Example: stamped at
     * uptime 100,000 and run at 110,020, it adds 10,020 ms; with the default 90-minute limit of
     * 5,400,000 ms, that is about 540 ticks before MSG_STOP.
     */
    public void accumulateUsageTime() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The record was dropped by clearTimeRecord, so returning without posting ends the
                // tick chain.
                if (timeRecord == null) {
                    return;
                }
                // SystemClock.uptimeMillis does not advance during deep sleep, so sleep time is
                // not charged.
                long currentTime = SystemClock.uptimeMillis();
                // With no stamp, the tick charges a full minute.
                if (timeRecord.lastTickMillis == 0) {
                    timeRecord.lastTickMillis = currentTime - 60 * 1_000;
                }
                long deltaTime = currentTime - timeRecord.lastTickMillis;
                timeRecord.lastTickMillis = currentTime;
                timeRecord.accumulatedMillis += deltaTime;
                //到达限制时间
                if (timeRecord.accumulatedMillis >= limitMillis) {
                    // Saving status 2 makes the next startTiming send MSG_STOP at once instead of
                    // counting again.
                    timeRecord.status = 2;//已到达限制时间
                    persistTimeRecord(timeRecord);
                    handler.sendEmptyMessage(MSG_STOP);
                } else {
                    persistTimeRecord(timeRecord);
                    // After the first tick, this repost is the only thing that keeps the chain
                    // going.
                    handler.sendEmptyMessageDelayed(MSG_TICK, TICK_DELAY_MS);
                }
            }
        });
    }
    
    public void onLimitReached() {
    }
    
    private TimeRecord getOrLoadTimeRecord() {
        if (timeRecord == null) {
            timeRecord = loadTimeRecord();
        }
        return timeRecord;
    }
    
    /**
     * Absent or empty stored text yields a fresh record with all fields 0; otherwise Gson rebuilds
     * the saved fields.
     */
    public final TimeRecord loadTimeRecord() {
        String timeStr = SpUtils.getStringDefault(ContextHelper.getContext(), currentTimeKey, null);
        if (TextUtils.isEmpty(timeStr)) {
            return new TimeRecord();
        }
        return GsonHolder.gson().fromJson(timeStr, TimeRecord.class);
    }

    /**
     * Multiplies the minutes by 60,000 in int arithmetic: the default 90 gives 5,400,000, and the
     * largest option, 120, gives 7,200,000.
     */
    public int getLimitMillis() {
        //获取青少年模式的限制时间(默认90分钟)
        return AppSettingStore.getIntSettingWithDefault(ContextHelper.getContext(), AppSettingStore.youngsterModeSetTimePrefix, 90) * 60 * 1000;
    }
    
    /**
     * Same check as YoungsterSettings.isYoungsterModeOn: only a stored 1 means on.
     */
    public boolean isYoungsterModeEnabled() {
        return AppSettingStore.getIntSetting(ContextHelper.getContext(), AppSettingStore.youngsterModeStatePrefix) == 1;
    }
    
    /**
     * Clears both the stored copy and the cached in-memory record, so startTiming begins afresh.
     */
    public void restartTiming() {
        // Must run before startTiming so that getOrLoadTimeRecord finds neither cache nor stored
        // JSON and starts from a zero record, which also lifts a status-2 lock.
        clearTimeRecord();
        startTiming();
    }
    
    /**
     * Drops the cache and removes the stored JSON, so a tick already scheduled finds null and
     * stops, and the next start counts from zero.
     */
    public void clearTimeRecord() {
        timeRecord = null;
        persistTimeRecord(null);
    }

    /**
     * A null record clears the stored entry; any other record is saved as JSON, replacing the
     * previous one.
     */
    private void persistTimeRecord(TimeRecord timeRecord) {
        if (timeRecord == null) {
            SpUtils.clear(ContextHelper.getContext(), currentTimeKey);
        } else {
            String countTimeJson = GsonHolder.gson().toJson(timeRecord);
            SpUtils.putStringDefault(ContextHelper.getContext(), currentTimeKey, countTimeJson);
        }
    }
    
    public void startTiming() {
        // Removes a pending tick first so that repeated shows do not leave two tick chains running
        // at once.
        handler.removeMessages(MSG_TICK);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //非青少年模式 或 游客用户 不需要计时
                if (!isYoungsterModeEnabled() || AccountManager.getInstance().isGuest()) {
                    return;
                }
                // Reuses the cached record when there is one, so usage from earlier foreground
                // periods keeps adding up.
                TimeRecord timeRecord = getOrLoadTimeRecord();
                if (timeRecord.status == 2) { //已经被锁定，直接发送锁定消息
                    handler.sendEmptyMessage(MSG_STOP);
                } else {
                    limitMillis = getLimitMillis();
                    // Restamping here means time between onAppPaused and this call is not counted,
                    // and a stamp saved in an earlier session is never used to compute a
                    // difference.
                    timeRecord.lastTickMillis = SystemClock.uptimeMillis();
                    persistTimeRecord(timeRecord);
                    handler.sendEmptyMessageDelayed(MSG_TICK, TICK_DELAY_MS); //10s后发送消息
                }
            }
        });
    }
    
    /**
     * Removing the pending tick pauses counting. While the mode stays on, the record is kept so
     * counting resumes from it; once the mode is off, the record is erased.
     */
    public void onAppPaused() {
        handler.removeMessages(MSG_TICK);
        if (!isYoungsterModeEnabled()) {
            clearTimeRecord();
        }
    }
    
    /**
     * Gson saves and loads this by field name, so a renamed field loads as 0 from previously saved
     * JSON.
     */
    private static class TimeRecord {

        long lastTickMillis = 0;
        long accumulatedMillis = 0;
        int status = 0;//青少年模式下使用时间状态。0：正常（未到限制），2：（到限制）
    }
}
