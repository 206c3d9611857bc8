/*
 * Formats a count of seconds as two-digit minutes and seconds, either as "mm:ss" or with prime
 * marks. Whole hours are dropped, since minutes are taken modulo 60.
 */
package com.elnoren.mobile.graphicwork;

public class TimeFormat {

    /**
     * 125 gives mins 2, secs 5, so "02'05''". Under a minute only seconds are written: 45 gives
     * "45''", 7 gives "07''".
     */
    public static String formatDurationCn(int time) {
        int secs = time;
        int mins = 0;
        mins = secs / 60;
        secs = time - mins * 60;
        String minS;
        String secS;
        if (mins != 0) {
            if (secs >= 60) {
                secs = secs % 60;
                mins += secs / 60;
            }

            if (mins >= 60) {
                mins = mins % 60;
            }

            minS = mins < 10 ? "0" + String.valueOf(mins) : String.valueOf(mins);
            secS = secs < 10 ? "0" + String.valueOf(secs) : String.valueOf(secs);

            return minS + "'" + secS + "''";
        } else {
            secS = secs < 10 ? "0" + String.valueOf(secs) : String.valueOf(secs);
            minS = mins == 0 ? secS : "";
            return minS + "''";
        }
    }

    /**
     * 3725 gives mins 62, which wraps to 2, and secs 5, so "02:05".
     */
    public static String formatDuration(long time) {
        long secs = time;
        long mins = secs / 60;

        secs = time - mins * 60;
        if (secs >= 60) {
            secs = secs % 60;
            mins += secs / 60;
        }

        if (mins >= 60) {
            mins = mins % 60;
        }

        String minutesText = mins < 10 ? "0" + String.valueOf(mins) : String.valueOf(mins);
        String secondsText = secs < 10 ? "0" + String.valueOf(secs) : String.valueOf(secs);

        return minutesText + ":" + secondsText;
    }
}
