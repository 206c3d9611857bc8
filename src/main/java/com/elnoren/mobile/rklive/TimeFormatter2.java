/*
 * Formats millisecond durations as two-digit minutes and seconds, with minutes never rolled over
 * into hours.
 */
package com.elnoren.mobile.rklive;

import java.util.concurrent.TimeUnit;

public class TimeFormatter2 {

    /**
     * 90,500 ms becomes 90 s, which prints as 01:30. 3,725,000 ms prints as 62:05.
     */
    public static String formatClock(long originTime) {
        long oriTime = originTime / 1000;
        long ms = oriTime % 60;
        long fen = oriTime / 60;
        return padTwoDigits(fen) + ":" + padTwoDigits(ms);
    }

    public static String padTwoDigits(long num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    /**
     * Uses TimeUnit to get the same result: 125,000 ms gives 02:05.
     */
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(millis)
                , TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }
}
