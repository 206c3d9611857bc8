package com.elnoren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's per-install sync points and guide state (kept per user in older versions):
 * the last sync value of each book's bookmarks, labels and page marks, the dash/mark/note sync times,
 * the guide step and whether the old per-user files were migrated.
 */
public class ProgressStore {
    private static final String PREFS_NAME = "creader_progress";
    private static final String KEY_MIGRATED = "prefs_migrated";
    private static final String KEY_GUIDE_STEP = "guide_step";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean isPrefsMigrated(Context context) {
        return prefs(context).getBoolean(KEY_MIGRATED, false);
    }

    public static void markPrefsMigrated(Context context) {
        prefs(context).edit().putBoolean(KEY_MIGRATED, true).apply();
    }

    public static void setGuideStep(Context context, int step) {
        prefs(context).edit().putInt(KEY_GUIDE_STEP, step).apply();
    }

    /** The reading guide was seen: its step moves past the default (0). */
    public static void markGuideShown(Context context) {
        setGuideStep(context, 1);
    }

    public static void setDashSyncTime(Context context, String bookUuid, long time) {
        putLong(context, "dash_sync_" + bookUuid, time);
    }

    public static void setMarkSyncTime(Context context, String bookUuid, long time) {
        putLong(context, "mark_sync_" + bookUuid, time);
    }

    public static void setNoteSyncTime(Context context, String bookUuid, long time) {
        putLong(context, "note_sync_" + bookUuid, time);
    }

    /** The page-mark sync point the server last sent for the book. */
    public static void saveLastValue(Context context, String bookId, long lastValue) {
        putLong(context, "page_mark_last_" + bookId, lastValue);
    }

    /** The bookmark sync point the server last sent for the book. */
    public static void saveLastSyncValue(Context context, String bookId, long lastSyncValue) {
        putLong(context, "bookmark_last_" + bookId, lastSyncValue);
    }

    /** The label sync point the server last sent for the book. */
    public static void saveLabelSyncValue(Context context, String bookId, long lastSyncValue) {
        putLong(context, "label_last_" + bookId, lastSyncValue);
    }
}
