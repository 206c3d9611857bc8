/*
 * Fills the caller's map with music folders from MediaStore, keyed by lowercased folder path. It
 * also adds an entry keyed by the localized all-music label that gathers every track. Rows arrive
 * sorted by title, so each folder's list keeps title order. After the cursor is read and closed,
 * it broadcasts 4398; the broadcast also happens when the query returns null. The map is written
 * from whatever thread runs this task.
 */
package com.torsavel.mobile.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;

import java.io.File;
import java.util.HashMap;

import model.MediaFolder;

/**
 * Queries the music of MediaStore (by title) into the map by folder, under an "all music" entry
 * first, then tells every screen the scan is done (4398). Each entry is named by its file: the
 * receiver fetches it from the phone's file server by that name.
 */
public final class AudioScanTask implements Runnable {
    /**
     * Base URI for album art, to which each track's album id is appended.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    final Context context;
    final HashMap<String, MediaFolder> folders;

    public AudioScanTask(Context context, HashMap<String, MediaFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public void run() {
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};
        String all = context.getText(R.string.audio_all).toString();
        // The all entry is put in before the scan, so it is in the map even when no music is
        // found, and it replaces any earlier entry under that label.
        MediaFolder allFolder = new MediaFolder(all, all, 0);
        folders.put(all, allFolder);
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaFolder.AudioEntry entry = new MediaFolder.AudioEntry();
                entry.path = cursor.getString(0);
                entry.name = cursor.getString(1);
                entry.artist = cursor.getString(2);
                entry.album = cursor.getString(3);
                entry.albumId = cursor.getLong(4);
                entry.albumPath = ContentUris.withAppendedId(ALBUM_ART, entry.albumId).toString();
                entry.duration = cursor.getInt(5);
                // Tracks with no path or no parent folder are skipped entirely, including from the
                // all entry.
                File dir = entry.path == null ? null : new File(entry.path).getParentFile();
                if (dir == null) {
                    continue;
                }
                // The lowercase key merges folders whose paths differ only in case. For example,
                // /sdcard/Music and /sdcard/music share one entry, named after the first one met.
                String key = dir.getAbsolutePath().toLowerCase();
                MediaFolder folder = folders.get(key);
                if (folder == null) {
                    folder = new MediaFolder(key, dir.getName(), 0);
                    folders.put(key, folder);
                }
                folder.audioList.add(entry);
                // count is kept equal to audioList's size by hand, once for the folder and once
                // for the all entry.
                folder.count++;
                allFolder.audioList.add(entry);
                allFolder.count++;
            }
            cursor.close();
        }
        HandlerManager.getInstance().broadcastEmptyMessage(4398);
    }
}
