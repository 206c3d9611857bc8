/*
 * Stateless helpers for gallery screens: readable sizes and durations, album titles by type, and
 * checks that a file or media Uri can be reached.
 */
package app.gallery;

import android.content.Context;
import android.net.Uri;

import com.elnoren.android.file.UriFile;
import com.elnoren.gallery.R;

import app.util4.CommonUtils2;

import java.io.File;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Locale;

public class MediaUtils {

    /**
     * Uses 1024-based units with one decimal, so 1536 gives "1.5K" and 1023 gives "1023B".
     * String.format follows the default locale, so the decimal separator can vary.
     */
    public static String formatSize(long size) {
        if (size < 1024f) {
            return size + "B";
        } else if (size < 1048576L) {
            return String.format("%.1f", size / 1024f) + "K";
        } else if (size < 1073741824L) {
            return String.format("%.1f", size / 1048576f) + "M";
        }
        return String.format("%.1f", size / (1024 * 1024 * 1024.0)) + "G";
    }

    /**
     * Type 0 maps to the image album title, 1 to the video title, and any other value to the
     * all-media title.
     */
    public static String getAlbumTitle(Context context, int type) {
        String result;
        if (type == 0) {
            result = context.getResources().getString(R.string.cx_gallery_tag_album_image);
        } else if (type == 1) {
            result = context.getResources().getString(R.string.cx_gallery_tag_album_video);
        } else {
            result = context.getResources().getString(R.string.cx_gallery_tag_album_all);
        }
        return result;
    }

    /**
     * Treats the Uri's path as a local file path and reports whether that file exists; a blank
     * path gives false.
     */
    public static boolean isFileUriAccessible(Uri uri) {
        String path = uri.getPath();
        if (CommonUtils2.isNotBlank(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * Checks readability by opening a stream and closing it at once; any Throwable, such as a
     * permission error, yields false.
     */
    public static boolean isMediaUriReadable(Context context, Uri uri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is != null) {
                is.close();
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * A Uri that is neither a file Uri nor a media Uri is reported as inaccessible.
     */
    public static boolean isUriAccessible(Context context, Uri uri) {
        if (UriFile.isFileUri(uri)) {
            return isFileUriAccessible(uri);
        } else if (UriFile.isMediaUri(uri)) {
            return isMediaUriReadable(context, uri);
        } else {
            return false;
        }
    }

    /**
     * Takes milliseconds; zero, negative values and anything of 24 hours or more give "00:00". For
     * example, 3725000 is 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05", while 65000
     * gives "01:05".
     */
    public static String formatDuration(long duration) {
        String durationString = "00:00";
        if (duration > 0 && duration < 24 * 60 * 60 * 1000) {
            // second
            long second = (duration / 1000) % 60;
            long minute = duration / 1000 / 60 % 60;
            long hour = duration / 1000 / 60 / 60;
            StringBuilder builder = new StringBuilder();
            Formatter mFormatter = new Formatter(builder, Locale.getDefault());
            if (hour > 0) {
                durationString = mFormatter.format("%d:%02d:%02d", hour, minute, second).toString();
            } else {
                durationString = mFormatter.format("%02d:%02d", minute, second).toString();
            }
        }
        return durationString;
    }
}
