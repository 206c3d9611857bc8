/*
 * Clears WebView's Chromium preferences and the files under its GPUCache directory on a background
 * thread, guarded by a stored integer flag. scheduleGpuCacheCleanup starts the thread, which runs
 * clearPrefsOnce. That method checks and sets the flag, clears the preferences, then calls
 * deleteGpuCache. deleteGpuCache finds GPUCache with findDirByName's breadth-first search and
 * deletes the files beneath it.
 */
package app.webview;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.util4.SpUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Objects;

/**
 * WebView 缓存清理工具。
 *
 * <p>异步清除 WebView Chromium 偏好设置与 GPUCache 目录，仅执行一次。
 */
public final class WebViewCacheCleaner {

    public static final String WEBVIEW_DATA_DIR = "app_webview";
    public static final String GPU_CACHE_DIR_NAME = "GPUCache";
    public static final String CHROMIUM_PREFS_NAME = "WebViewChromiumPrefs";

    public static final String ABI64_COMPAT_TAG = "Abi64WebViewCompat";
    public static final String DELETE_GPUCACHE_KEY = "deleteGpucacheDir";

    /**
     * 异步删除 WebView 的 GPUCache 目录（仅执行一次）。
     *
     * @param context 上下文
     */
    public static void scheduleGpuCacheCleanup(Context context) {
        // Below API 24 nothing runs, so deleteGpuCache, which relies on Context.getDataDir, is
        // reached from here only on 24 and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        // The application context lets the thread outlive the caller without holding an Activity.
        final Context appContext = context.getApplicationContext();
        new Thread(() -> clearPrefsOnce(appContext)).start();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void deleteGpuCache(Context appContext) {
        File gpuCacheDir;
        File dataDir = appContext.getDataDir();
        File webViewDir = new File(dataDir, WEBVIEW_DATA_DIR);

        // With no app_webview directory there is nothing to search, so nothing is deleted.
        if (webViewDir.exists()) {
            gpuCacheDir = findDirByName(webViewDir, GPU_CACHE_DIR_NAME);
        } else {
            gpuCacheDir = null;
        }

        // Breadth-first walk that queues subdirectories and deletes plain files. Directories
        // themselves are left in place, and a null listFiles result (unreadable or vanished
        // directory) is skipped.
        if (gpuCacheDir != null) {
            ArrayDeque<File> dirs = new ArrayDeque<>();
            dirs.add(gpuCacheDir);
            while (dirs.size() != 0) {
                File rootDir = dirs.poll();
                File[] files = rootDir.listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    if (file.isDirectory()) {
                        dirs.add(file);
                    } else {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 仅执行一次的清理逻辑 — 清除 Chromium 偏好设置 & GPUCache 目录。
     */
    public static void clearPrefsOnce(Context appContext) {
        try {
            if (SpUtils.getInt(appContext, ABI64_COMPAT_TAG, DELETE_GPUCACHE_KEY, 0) >= 1) {
                return;
            }
            // The flag is written before the cleanup steps, so an exception in either step still
            // leaves it set and the cleanup is not retried.
            SpUtils.putInt(appContext, ABI64_COMPAT_TAG, DELETE_GPUCACHE_KEY, 1);

            // step 1. 清除 WebView Chromium 偏好设置
            appContext.getSharedPreferences(CHROMIUM_PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply();

            // step 2. 清除 GPUCache 目录（需 API 24 及以上，由调用方保证）
            deleteGpuCache(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在指定目录（含其自身）下逐层查找名为 {@code name} 的目录。
     */
    public static File findDirByName(File dir, String name) {
        ArrayDeque<File> dirs = new ArrayDeque<>();
        dirs.add(dir);
        while (dirs.size() != 0) {
            File pollDir = dirs.poll();
            // The start directory is tested first, so the shallowest match wins in breadth-first
            // order; null comes back if nothing matches.
            if (Objects.equals(pollDir.getName(), name)) {
                return pollDir;
            } else {
                File[] files = pollDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            dirs.add(file);
                        }
                    }
                }
            }
        }
        return null;
    }
}
