package com.elnoren.mobile.office.utils;

import android.content.Context;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the auto punch window under attendance rules: minutes before the work time when the on-duty
 * window opens and after it when it closes, and minutes after the off-work time when the off-duty window opens
 * and closes (PunchRecordHelper.getCurrentPunchSeq reads them so). Values are the minutes as text, labels the words shown.
 */
public class PunchTimeUtils {
    private static final int[] WORK_START = {60, 30, 15, 10, 5, 0};
    private static final int[] WORK_END = {0, 5, 10, 15, 30, 60};
    private static final int[] OFF_WORK_START = {0, 5, 10, 15, 30, 60};
    private static final int[] OFF_WORK_END = {30, 60, 120, 180, 240, 360};

    private static List<String> values(int[] minutes) {
        List<String> list = new ArrayList<>();
        for (int minute : minutes) {
            list.add(String.valueOf(minute));
        }
        return list;
    }

    private static List<String> labels(Context context, int[] minutes, int onTimeRes, int formatRes) {
        List<String> list = new ArrayList<>();
        for (int minute : minutes) {
            list.add(minute == 0 ? context.getString(onTimeRes) : context.getString(formatRes, minute));
        }
        return list;
    }

    public static List<String> getWorkCardStartValues(Context context) {
        return values(WORK_START);
    }

    public static List<String> getWorkCardEndValues(Context context) {
        return values(WORK_END);
    }

    public static List<String> getOffWorkStartValues(Context context) {
        return values(OFF_WORK_START);
    }

    public static List<String> getOffWorkEndValues(Context context) {
        return values(OFF_WORK_END);
    }

    public static List<String> getWorkCardStartLabels(Context context) {
        return labels(context, WORK_START, R.string.punch_window_at_work_time, R.string.punch_window_before_work);
    }

    public static List<String> getWorkCardEndLabels(Context context) {
        return labels(context, WORK_END, R.string.punch_window_at_work_time, R.string.punch_window_after_work);
    }

    public static List<String> getOffWorkStartLabels(Context context) {
        return labels(context, OFF_WORK_START, R.string.punch_window_at_off_work_time, R.string.punch_window_after_off_work);
    }

    public static List<String> getOffWorkEndLabels(Context context) {
        return labels(context, OFF_WORK_END, R.string.punch_window_at_off_work_time, R.string.punch_window_after_off_work);
    }

    /** The position of value in values, 0 when it is not there. */
    public static int indexOfValue(String value, List<String> values) {
        int index = values.indexOf(value);
        return index < 0 ? 0 : index;
    }

    /** The label at index, the first one when index is out of range. */
    public static String labelAt(int index, List<String> labels) {
        if (labels.isEmpty()) {
            return "";
        }
        return index >= 0 && index < labels.size() ? labels.get(index) : labels.get(0);
    }
}
