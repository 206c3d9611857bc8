/*
 * Keeps a disk cache of web page images under webview/image in the app's external cache directory.
 * interceptImageRequest accepts only http or https URLs whose text contains .jpg, .png or .webp.
 * fetchImageStream then serves the file named by the URL's hash plus that extension, downloading
 * through Glide and copying into the cache on a miss. cleanExpiredCache deletes files older than
 * 30 days, runs at most once per 30-day window recorded in shared preferences, and uses a
 * one-permit semaphore so overlapping calls return at once instead of waiting.
 */
package app.webview2;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.elnoren.android.log.LogFacade;

import app.file.FileUtils2;
import app.util4.HashUtil;
import app.util4.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class WebImageCache {
    public static final String IMAGE_DIR_NAME = "webview/image";
    public static final String PREFS_NAME = "web_view_image_cache";
    public static final String KEY_LAST_CLEAN_TIME = "last_clean_time";
    // 过期时间 30天
    public static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(30);
    /**
     * The permit is released on every exit path of cleanExpiredCache, including the early skip; a
     * permit that was never released would stop all later cleaning.
     */
    public static Semaphore cleanLock = new Semaphore(1);

    public static boolean cleaningDisabled = false;

    public static void cleanExpiredCache(Context context) {
        context = context.getApplicationContext();
        if (cleanLock.tryAcquire()) {
            if (shouldSkipClean(context)) {
                cleanLock.release();
                return;
            }
            try {
                File imageDir = getImageCacheDir(context);
                // Each file is handled in its own try, so one failing delete does not stop the
                // rest, and subdirectories are skipped by the isFile test.
                for (File f : imageDir.listFiles()) {
                    try {
                        if (f.isFile()) {
                            long exists = System.currentTimeMillis() - f.lastModified();
                            // Example: a file last modified 31 days ago is older than
                            // MAX_AGE_MILLIS and is deleted, while one from 29 days ago stays.
                            if (exists > MAX_AGE_MILLIS) {
                                f.delete();
                                LogFacade.createWriter().log("clear cache: " + f.getAbsolutePath());
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The time is recorded even when the pass failed, so the next attempt waits
                // another 30 days.
                markCleanTime(context);
                cleanLock.release();
            }
        }
    }

    public static InputStream fetchImageStream(Fragment fragment, String url) throws Exception {
        // The fragment must be attached, because its context supplies the cache directory.
        Context context = fragment.getContext().getApplicationContext();
        File imageDir = getImageCacheDir(context);

        String fileName = buildCacheFileName(url);
        File cacheFile = new File(imageDir, fileName);
        if (cacheFile.exists()) {
            return openFileStream(cacheFile);
        }

        Future<File> imageFileFuture = Glide.with(fragment).downloadOnly().load(url).submit();
        // get() blocks until Glide finishes the download, and a failed download throws from here.
        File imageFile = imageFileFuture.get();
        if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
            FileUtils2.copyFile(imageFile, cacheFile);
        }


        // If the download produced no file, the cache file is still absent and openFileStream
        // returns null.
        return openFileStream(cacheFile);
    }

    public static String buildCacheFileName(String url) {
        String extension = getImageExtension(url);

        return HashUtil.hash(url) + extension;
    }

    public static File getImageCacheDir(Context context) {
        File file = new File(context.getExternalCacheDir(), IMAGE_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    public static String getImageExtension(String url) {
        if (url == null) {
            return null;
        }
        String urlLC = url.toLowerCase();
        String extension = null;
        do {
            int index = urlLC.indexOf(".jpg");
            if (index > 0) {
                extension = ".jpg";
                break;
            }
            index = urlLC.indexOf(".png");
            if (index > 0) {
                extension = ".png";
                break;
            }
            index = urlLC.indexOf(".webp");
            if (index > 0) {
                extension = ".webp";
                break;
            }
        } while (false);

        return extension;
    }

    public static long getLastCleanTime(Context context) {
        // A default of 0 makes the first call see a gap far above 30 days, so the first clean
        // runs.
        return SpUtils.getLong3(context, PREFS_NAME, KEY_LAST_CLEAN_TIME, 0l);
    }

    public static InputStream openFileStream(File file) throws Exception {
        if (file != null && file.exists() && file.isFile()) {
            return new FileInputStream(file);
        }
        return null;
    }

    public static boolean shouldSkipClean(Context context) {
        if (cleaningDisabled) {
            return true;
        }

        long lastCleanTime = getLastCleanTime(context);
        long currentTime = System.currentTimeMillis();
        return currentTime - lastCleanTime < MAX_AGE_MILLIS;
    }

    public static boolean isImageUrl(String url) {
        String extension = getImageExtension(url);
        return extension != null;
    }

    public static WebResourceResponse interceptImageRequest(Fragment fragment, WebView webview, WebResourceRequest request) {
        LogFacade.createWriter().log("image url: " + request.getUrl());
        String url = request.getUrl().toString();
        String lowerCaseUrl = url.toLowerCase();
        if (!lowerCaseUrl.startsWith("http://") && !lowerCaseUrl.startsWith("https://")) {
            return null;
        }

        if (!isImageUrl(url)) {
            return null;
        }

        try {
            InputStream inputStream = fetchImageStream(fragment, url);
            if (inputStream == null) {
                return null;
            }
            return new WebResourceResponse("image/*", null, inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void markCleanTime(Context context) {
        SpUtils.putLong(context, PREFS_NAME, KEY_LAST_CLEAN_TIME, System.currentTimeMillis());
    }
}
