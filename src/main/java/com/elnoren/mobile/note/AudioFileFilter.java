/*
 * Selects audio files for a file picker and looks up their media-library metadata. accept lets
 * every directory through so browsing can descend, and passes regular files only when they are
 * smaller than maxFileSize and isAudioFile matches their extension. queryAudio works on its own:
 * it queries the external audio table of MediaStore by exact file path and copies the first
 * matching row into an AudioItem.
 */
package com.elnoren.mobile.note;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnoren.bookshelf.imports.AudioItem;

import java.io.File;
import java.io.FileFilter;

public class AudioFileFilter implements FileFilter {
    /**
     * Size limit in bytes used by accept: 50 * 1024 * 1024 = 52,428,800, and a file must be
     * strictly smaller to pass. The field is public, so a caller can change the limit per
     * instance.
     */
    public long maxFileSize = 50 * 1024 * 1024;    //50M

    public static AudioItem queryAudio(Context context, String filePath) {
        ContentResolver cr = context.getContentResolver();
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = new String[]{filePath};
        // Matches rows whose stored DATA path equals filePath exactly; the null projection returns
        // all columns.
        Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
        if (cur == null) {
            return null;
        }

        // Stays null when no row matches, so a caller gets null both when the query itself returns
        // no cursor and when the path is not in the media library.
        AudioItem audioItem = null;
        if (cur != null && cur.moveToFirst()) {
            audioItem = new AudioItem();
            long id = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // MediaStore marks a missing artist with UNKNOWN_STRING; that marker is replaced with
            // a Chinese display label.
            if (MediaStore.UNKNOWN_STRING.equals(artist)) {
                artist = "未知艺术家";
            }
            String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String url = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
            long size = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

            audioItem.setTitle(title);
            audioItem.setArrtist(artist);
            audioItem.setAlbum(album);
            audioItem.setSize(size);
            audioItem.setUrl(url);
            audioItem.setName(name);
            audioItem.setId(id);
        }
        // Reached on both the match and no-match paths, so the cursor is closed before either
        // result is returned.
        cur.close();
        return audioItem;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isAudioFile(File file) {
        // Lower-casing first makes the check case-insensitive, so names ending in .MP3 or .Aac
        // match too.
        return file.getAbsolutePath().toLowerCase().endsWith(".mp3")
                || file.getAbsolutePath().toLowerCase().endsWith(".amr")
                || file.getAbsolutePath().toLowerCase().endsWith(".aac");
    }

    @Override
    public boolean accept(File file) {
        if (file.isFile() && file.length() < maxFileSize) {
            if (isAudioFile(file)) {
                return true;
            }
        } else if (file.isDirectory()) {
            return true;
        }
        return false;
    }
}
