package com.elnoren.mobile.office.utils;

import android.content.Context;

import com.gartetor.util.StringUtils3;

/**
 * Moves the auto punch windows kept in the older form once: a window saved as "hour,minute" under the work-card
 * keys (written without attendance rules) goes to the keys of the windows without rules (the NoAg keys), which is
 * where the settings read it now; then the move is marked done.
 */
public class PunchSharedPreferences {

    public static void transferLegacyData(Context context) {
        if (OfficePrefs.isCompletedDataTransfer(context)) {
            return;
        }
        String start = OfficePrefs.getWorkCardTimeStart(context);
        String end = OfficePrefs.getWorkCardTimeEnd(context);
        if (isHourMinute(start) && StringUtils3.isEmpty(OfficePrefs.getNoAgWorkCardTimeStart(context))) {
            OfficePrefs.setNoAgWorkCardTimeStart(context, start);
        }
        if (isHourMinute(end) && StringUtils3.isEmpty(OfficePrefs.getNoAgWorkCardTimeEnd(context))) {
            OfficePrefs.setNoAgWorkCardTimeEnd(context, end);
        }
        String offStart = OfficePrefs.getOffWorkCardTimeStart(context);
        String offEnd = OfficePrefs.getOffWorkCardTimeEnd(context);
        if (isHourMinute(offStart) && StringUtils3.isEmpty(OfficePrefs.getNoAgOffWorkCardTimeStart(context))) {
            OfficePrefs.setNoAgOffWorkCardTimeStart(context, offStart);
        }
        if (isHourMinute(offEnd) && StringUtils3.isEmpty(OfficePrefs.getNoAgOffWorkCardTimeEnd(context))) {
            OfficePrefs.setNoAgOffWorkCardTimeEnd(context, offEnd);
        }
        OfficePrefs.setCompletedDataTransfer(context);
    }

    private static boolean isHourMinute(String value) {
        return !StringUtils3.isEmpty(value) && value.contains(",");
    }
}
