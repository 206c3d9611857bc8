package cache;

import android.content.Context;

import com.elnoren.core.ContextHelper;

import java.io.File;
import java.security.MessageDigest;

/**
 * Where downloaded and generated files are kept. A remote file is kept under a name made from the
 * MD5 of its url, so the same url always maps to the same local file.
 */
public class CacheFileUtil {
    public static final String DIR_IMAGES = "images";
    public static final String DIR_FILES = "files";
    public static final String DIR_COVERS = "covers";
    public static final String DIR_ICONS = "icons";
    public static final String DIR_VIDEOS = "videos";
    public static final String DIR_NEWS = "news";

    public static File getRootDir() {
        Context context = ContextHelper.getContext();
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getDir(String name) {
        File dir = new File(getRootDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** MD5 hex of the text; an empty text gives an empty name. */
    public static String hashName(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    private static String pathIn(String dir, String key) {
        return new File(getDir(dir), hashName(key)).getAbsolutePath();
    }

    /** The local copy of a remote file (or of any key). */
    public static String getCachePath(String key) {
        return pathIn(DIR_IMAGES, key);
    }

    public static String cachedImagePath(String url) {
        return getCachePath(url);
    }

    public static String getBigImageCachePath(String url) {
        return getCachePath(url);
    }

    public static String getCacheKey(String url) {
        return getCachePath(url);
    }

    public static String getCacheFilePath(String url) {
        return getCachePath(url);
    }

    public static String getCachedPath(String url) {
        return getCachePath(url);
    }

    public static String getCachedFilePath(String url) {
        return getCachePath(url);
    }

    public static String cachedFilePath(String url) {
        return getCachePath(url);
    }

    public static String cachePathOf(String url) {
        return getCachePath(url);
    }

    public static String localPathOf(String url) {
        return getCachePath(url);
    }

    public static String getLocalPath(String url) {
        return getCachePath(url);
    }

    public static String getCachePathForUrl(String url) {
        return getCachePath(url);
    }

    public static String getPathForUrl(String url) {
        return getCachePath(url);
    }

    public static String getUrlFilePath(String url) {
        return getCachePath(url);
    }

    public static String getImageCachePath(String url) {
        return getCachePath(url);
    }

    public static String getImagePath(String url) {
        return getCachePath(url);
    }

    public static String getCoverCachePath(String url) {
        return getCachePath(url);
    }

    /** The full-size original of an image whose thumbnail or original url is given. */
    public static String getOriginalFilePath(String url) {
        return pathIn(DIR_IMAGES, "original_" + url);
    }

    /** A file the app makes itself, kept under the given name. */
    public static String getFilePath(String name) {
        return new File(getDir(DIR_FILES), name == null ? "" : name.replace('/', '_')).getAbsolutePath();
    }

    public static String getFileCachePath(String name) {
        return getFilePath(name);
    }

    public static String getImageFilePath(String name) {
        return getFilePath(name);
    }

    /** The copy of a picked local file, named after its path. */
    public static String getTargetPath(String path) {
        String name = path == null ? "" : new File(path).getName();
        return new File(getDir(DIR_FILES), hashName(path) + "_" + name).getAbsolutePath();
    }

    public static String getCoverPath(String key) {
        return pathIn(DIR_COVERS, key);
    }

    public static String getOpdsCoverPath(String key) {
        return pathIn(DIR_COVERS, "opds_" + key);
    }

    public static String getSiteCoverPath(String siteId) {
        return pathIn(DIR_COVERS, "site_" + siteId);
    }

    public static String getSiteCoverBackupPath(String siteId) {
        return pathIn(DIR_COVERS, "site_backup_" + siteId);
    }

    public static String getIconPath(String url) {
        return pathIn(DIR_ICONS, url);
    }

    public static String getNewsCachePath(String newsId) {
        return pathIn(DIR_NEWS, newsId);
    }

    public static String getVideoCachePath(String url) {
        return pathIn(DIR_VIDEOS, url);
    }

    public static String getCachedVideoPath(String url) {
        return getVideoCachePath(url);
    }

    public static String getDownloadCachePath(String url) {
        return getVideoCachePath(url);
    }
}
