/*
 * Fills the shared folder map from MediaStore's external video table, newest first. Each row
 * becomes a VideoEntry that is added both to its parent directory's folder and to the "all videos"
 * folder. The "all videos" folder is put into the map before the query runs. Folder keys are
 * lowercased absolute directory paths, while the "all videos" entry uses its localized title as
 * both key and name. A broadcast through HandlerManager follows whether or not the query returned
 * a cursor.
 */
package com.torsavel.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;

import java.io.File;
import java.util.HashMap;

import model.MediaFolder;

/**
 * Queries the videos of MediaStore (newest first) into the map by folder, under an "all videos"
 * entry first, then tells every screen the scan is done (4398).
 */
public final class VideoScanTask implements Runnable {
    final Context context;
    final HashMap<String, MediaFolder> folders;

    public VideoScanTask(Context context, HashMap<String, MediaFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public void run() {
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
        // The "all videos" folder goes into the map before querying, so it is present even when no
        // video is found or the query returns null.
        String all = context.getText(R.string.video_all).toString();
        MediaFolder allFolder = new MediaFolder(all, all, 0);
        folders.put(all, allFolder);
        // Sorting by DATE_TAKEN descending makes each folder's list, filled in cursor order,
        // newest first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaFolder.VideoEntry entry = new MediaFolder.VideoEntry();
                // Column indexes 0 to 3 follow the projection's order, so reordering the
                // projection means changing these reads.
                entry.path = cursor.getString(0);
                entry.name = cursor.getString(1);
                entry.thumbPath = entry.path;
                entry.duration = cursor.getInt(2);
                entry.time = cursor.getLong(3);
                // A row with a null path, or a bare name such as "clip.mp4" with no parent, is
                // skipped and counted in no folder, not even "all videos".
                File dir = entry.path == null ? null : new File(entry.path).getParentFile();
                if (dir == null) {
                    continue;
                }
                // Lowercasing merges "/sdcard/DCIM" and "/sdcard/dcim" into one folder, whose
                // display name comes from the first of them seen.
                String key = dir.getAbsolutePath().toLowerCase();
                MediaFolder folder = folders.get(key);
                if (folder == null) {
                    folder = new MediaFolder(key, dir.getName(), 0);
                    folders.put(key, folder);
                }
                folder.videoList.add(entry);
                folder.count++;
                allFolder.videoList.add(entry);
                allFolder.count++;
            }
            cursor.close();
        }
        HandlerManager.getInstance().broadcastEmptyMessage(4398);
    }
}
