/*
 * Filters files for an audio scan and looks up one audio file's media-store record. accept lets
 * directories through so a scanner can descend, and it accepts regular files under the size
 * threshold whose path ends in ".mp3" in any letter case. queryAudioItem matches a path against
 * the platform media store and copies the first matching row into a new AudioItem.
 */
package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;

public class AudioFileFilter implements FileFilter {

    // 文件大小阈值
    public long maxFileSize = 50 * 1024 * 1024;

    @Override
    public boolean accept(File file) {
        // A file at or over the threshold falls through to the directory check, which is false for
        // a file, so it is rejected.
        if (file.isFile() && file.length() < maxFileSize) {
            return isMp3File(file);
        }
        // Directories pass regardless of size, so traversal below them continues.
        return file.isDirectory();
    }

    /**
     * 是否MP3文件
     */
    @SuppressLint("DefaultLocale")
    public static boolean isMp3File(File file) {
        String path = file.getAbsolutePath();
        // Lowercasing the whole path lets names like "Track.MP3" match the ".mp3" suffix test.
        path = path.toLowerCase();
        if (!path.endsWith(".mp3"))
            return false;
        return true;
    }

    /**
     * Selects rows whose _data column equals url exactly. Returns null when the query yields no
     * cursor or no rows, and only the first row is used when several match.
     */
    public static AudioItem queryAudioItem(Context context, String url) {
        ContentResolver cr = context.getContentResolver();
        String sel = "_data=?";
        String selectionArgs[] = {url};
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null, sel, selectionArgs, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    AudioItem audio = new AudioItem();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    String artist = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    // The media store's "<unknown>" artist placeholder is swapped for a display
                    // label before it reaches the AudioItem.
                    String unknow = "<unknown>";
                    if (unknow.equals(artist)){
                        artist = "未知艺术家";
                    }
                    String album = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    String path = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    audio.setTitle(title);
                    audio.setArrtist(artist);
                    audio.setAlbum(album);
                    audio.setSize(size);
                    audio.setUrl(path);
                    audio.setName(displayName);
                    audio.setId(id);
                    return audio;
                }
            }
        } finally {
            // The finally block closes the cursor on every path, including the early return of the
            // filled AudioItem.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
