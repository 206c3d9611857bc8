/*
 * Builds cache directory paths for videos and subtitles under the app's cache storage.
 */
package app.player2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CachePaths {
    public static String videoCacheDir = "video/cache";

    public static String subtitleDir = "video/subtitle";

    /**
     * Falls back to the internal cache only when external storage is both unmounted and removable;
     * otherwise uses the external cache dir.
     */
    public static File getStorageDir(Context context) {
        return (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) ?
                context.getCacheDir() : context.getExternalCacheDir();
    }

    public static String getSubtitleDir(Context context) {
        // Subtitle path ends with a separator, e.g. cache/video/subtitle/, while the video path
        // does not.
        String dir = getStorageDir(context).getPath() + File.separator + subtitleDir
                + File.separator;
        return dir;
    }

    public static String getVideoCacheDir(Context context) {
        String dir = getStorageDir(context).getPath() + File.separator
                + videoCacheDir;
        return dir;
    }
}
