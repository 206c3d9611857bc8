/*
 * Reads a user's guide step and per-book dash, mark and note sync times from two older
 * SharedPreferences files whose names end in the current user's puid, and moves them into
 * ProgressStore. syncBookData is the migration path: it stops if ProgressStore already reports
 * migration, copies the guide step and the given book's three times, then walks every key in the
 * sync file to copy the other books' times, sets the migrated flag and clears both old files. The
 * getters rebuild each key from a prefix, the puid and the book uuid, and fall back to 0 when a
 * key is absent.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.reader.CReader;

@Deprecated
public class CReaderSyncPrefs {
    /**
     * File names append the puid to SYNC_PREFS_PREFIX, and keys inside join a type prefix, the
     * puid, an underscore and the book uuid. So puid "42" and book "b1" give file
     * "creader_sync_42" and dash key "sync_dash_42_b1".
     */
    public static final String SYNC_PREFS_PREFIX = "creader_sync_";
    public static final String DASH_KEY_PREFIX = "sync_dash_";
    public static final String MARK_KEY_PREFIX = "sync_mark_";
    public static final String NOTE_KEY_PREFIX = "sync_note_";

    /**
     * The guide file is USER_GUIDE_PREFS_PREFIX plus the puid, and it holds one int under
     * GUIDE_KEY_PREFIX plus the puid.
     */
    public static final String USER_GUIDE_PREFS_PREFIX = "creader_user_guide_";
    public static final String GUIDE_KEY_PREFIX = "creader_guide_";
    public static final int GUIDE_DEFAULT = 0;

    /**
     * Empties both files of the user whose puid CReader reports at call time; apply updates memory
     * at once and writes to disk in the background.
     */
    public static void clearUserPrefs(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SYNC_PREFS_PREFIX + CReader.get().getUserPuid(), Context.MODE_PRIVATE);
        if (sp.edit() != null) {
            sp.edit().clear().apply();
        }

        SharedPreferences guidePrefs = context.getApplicationContext().getSharedPreferences(USER_GUIDE_PREFS_PREFIX + CReader.get().getUserPuid(), Context.MODE_PRIVATE);
        if (guidePrefs.edit() != null) {
            guidePrefs.edit().clear().apply();
        }
    }

    public static void syncBookData(Context context, String bookUuid) {
        // Once the flag is set nothing is read or written, so the copy runs at most once while
        // ProgressStore keeps that flag.
        if (ProgressStore.isPrefsMigrated(context)) {
            return;
        }
        ProgressStore.setGuideStep(context, getGuideStep(context));
        // A book with no stored time yields 0, and that 0 is still written to ProgressStore.
        long dashSynchronizeTime = getDashSyncTime(context, bookUuid);
        ProgressStore.setDashSyncTime(context, bookUuid, dashSynchronizeTime);
        long markSynchronizeTime = getMarkSyncTime(context, bookUuid);
        ProgressStore.setMarkSyncTime(context, bookUuid, markSynchronizeTime);
        long noteSynchronizeTime = getNoteSyncTime(context, bookUuid);
        ProgressStore.setNoteSyncTime(context, bookUuid, noteSynchronizeTime);
        // Carry over the stored times of every other book too, since the files are cleared below.
        SharedPreferences syncPrefs = context.getApplicationContext().getSharedPreferences(SYNC_PREFS_PREFIX + CReader.get().getUserPuid(), Context.MODE_PRIVATE);
        String userPart = CReader.get().getUserPuid() + "_";
        for (String key : syncPrefs.getAll().keySet()) {
            if (key.startsWith(DASH_KEY_PREFIX + userPart)) {
                // Stripping the prefix and user part leaves the uuid: key "sync_dash_42_b7" with
                // userPart "42_" gives "b7". The current book is met here too and is rewritten
                // with the same value.
                String uuid = key.substring((DASH_KEY_PREFIX + userPart).length());
                ProgressStore.setDashSyncTime(context, uuid, getDashSyncTime(context, uuid));
            } else if (key.startsWith(MARK_KEY_PREFIX + userPart)) {
                String uuid = key.substring((MARK_KEY_PREFIX + userPart).length());
                ProgressStore.setMarkSyncTime(context, uuid, getMarkSyncTime(context, uuid));
            } else if (key.startsWith(NOTE_KEY_PREFIX + userPart)) {
                String uuid = key.substring((NOTE_KEY_PREFIX + userPart).length());
                ProgressStore.setNoteSyncTime(context, uuid, getNoteSyncTime(context, uuid));
            }
        }
        // The flag is set before the files are cleared, so a later call returns at the check above
        // instead of copying the zeros the emptied files would give.
        ProgressStore.markPrefsMigrated(context);
        //同步完成后清除本地数据
        clearUserPrefs(context);
    }

    public static int getGuideStep(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(USER_GUIDE_PREFS_PREFIX + CReader.get().getUserPuid(), Context.MODE_PRIVATE);
        return sp.getInt(GUIDE_KEY_PREFIX + CReader.get().getUserPuid(), GUIDE_DEFAULT);
    }

    /**
     * 获取上次同步时间
     */
    public static long getDashSyncTime(Context context, String bookUuid) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SYNC_PREFS_PREFIX + CReader.get().getUserPuid(), Context.MODE_PRIVATE);
        return sp.getLong(DASH_KEY_PREFIX + CReader.get().getUserPuid() + "_" + bookUuid, 0L);
    }

    public static long getMarkSyncTime(Context context, String bookUuid) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SYNC_PREFS_PREFIX + CReader.get().getUserPuid(), Context.MODE_PRIVATE);
        return sp.getLong(MARK_KEY_PREFIX + CReader.get().getUserPuid() + "_" + bookUuid, 0L);
    }

    public static long getNoteSyncTime(Context context, String bookUuid) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SYNC_PREFS_PREFIX + CReader.get().getUserPuid(), Context.MODE_PRIVATE);
        return sp.getLong(NOTE_KEY_PREFIX + CReader.get().getUserPuid() + "_" + bookUuid, 0L);
    }
}
