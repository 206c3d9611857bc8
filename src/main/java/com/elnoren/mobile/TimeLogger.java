/*
 * Times named tasks, with separate state kept per tag in three static maps. logStep records the
 * time of the first step and counts the steps. logStepElapsed prints the time since the first
 * counted step and clears the count. logTotalTime prints the time since the tag was started and
 * clears all state for that tag.
 */
package com.elnoren.mobile;

import android.os.SystemClock;

import com.elnoren.android.log.LogFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件计时器
 */
public class TimeLogger {

    public static Map<String, Long> startTimes = new HashMap<>();
    public static Map<String, Long> firstStepTimes = new HashMap<>();
    public static Map<String, Integer> stepCounts = new HashMap<>();

    /**
     * 重置计时
     */
    public static void reset(String tag) {
        startTimes.remove(tag);
        firstStepTimes.remove(tag);
        stepCounts.remove(tag);
    }

    /**
     * 打印总共时间
     */
    public static void logTotalTime(String tag) {
        Long start = startTimes.get(tag);
        // If the tag was never started, start is 0, so the total printed is the whole
        // elapsedRealtime value.
        start = start == null ? 0 : start;
        long totalTime = SystemClock.elapsedRealtime() - start;
        LogFacade.createWriter().d(LOG_TAG, tag + ": total time: " + totalTime);
        reset(tag);
    }

    public static final String LOG_TAG = "LogTimer";

    /**
     * 记录过程。第一次记录的过程作为后续间隔统计的起点
     */
    public static void logStep(String tag, String stepName) {
        long now = SystemClock.elapsedRealtime();

        Long start = startTimes.get(tag);
        if (start == null || start == 0L) {
            startTimes.put(tag, now);
        }

        LogFacade.createWriter().d(LOG_TAG, tag + ": " + stepName);

        Integer count = stepCounts.get(tag);
        count = count == null ? 0 : count;
        count++;

        // Only the first step after a count reset sets the origin that logStepElapsed measures
        // from.
        if (count <= 1) {
            firstStepTimes.put(tag, now);
        }

        stepCounts.put(tag, count);
    }

    /**
     * 记录过程耗时。这里统计的是和第一次过程的间隔
     */
    public static void logStepElapsed(String tag, String stepName) {

        Integer count = stepCounts.get(tag);
        String countStr = "";
        if (count != null && count > 1) {
            countStr = "[" + count + "]";
        }

        Long start = firstStepTimes.get(tag);
        start = start == null ? 0 : start;

        long now = SystemClock.elapsedRealtime();
        long totalTime = now - start;
        LogFacade.createWriter().d(LOG_TAG, tag + ": " + stepName
                + " (time" + countStr + ": " + totalTime + ")");

        // Clearing the count restarts the interval origin. For example, steps at 1000 and 1500 ms
        // and this call at 2000 ms print "[2]: 1000"; a later step at 2500 ms becomes the new
        // origin, while startTimes keeps 1000.
        stepCounts.remove(tag);
    }

}
