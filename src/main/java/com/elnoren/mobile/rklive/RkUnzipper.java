/*
 * Extracts password-protected zip files on a shared cached thread pool and reports start, success
 * and failure to a ZipListener through a Handler. runningTags holds the tag of each extraction in
 * progress, so a second request with the same tag is dropped while the first is still running. The
 * tag is removed before the success or error callback is posted. On a ZipException the zip and the
 * path derived from it are deleted, and an error report is sent carrying the account's puid, its
 * name and the tag.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.exception.ZipException;

public class RkUnzipper {

    /**
     * The pool creates threads as needed and reuses them, so unzips with different tags run in
     * parallel.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * A copy-on-write set, so worker threads and callers can add, remove and test tags without
     * locking.
     */
    public static final Set<String> runningTags = new CopyOnWriteArraySet<>();

    /**
     * 解压缩回调
     */
    public interface ZipListener {

        void onStart();

        void onSuccess(String tag);

        void onError(String tag);
    }

    /**
     * Created when the class loads and bound to the Looper of the thread doing the loading.
     * Callbacks land on the main thread only if that thread is where the class is first used. On a
     * thread without a Looper, this constructor throws.
     */
    public static final Handler mainHandler = new Handler();

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static String getFileNameWithoutExt(String path) {
        return stripExtension(path);
    }

    public static Set getRunningTags() {
        return runningTags;
    }


    /**
     * Cuts at the last dot anywhere in the string, so dir/b.zip gives dir/b. That dot can sit in a
     * directory name: /d.x/file gives /d. Null or empty input comes back unchanged.
     */
    public static String stripExtension(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            int lastUnixPos = filename.lastIndexOf('.');
            if (lastUnixPos > -1 && lastUnixPos < filename.length()) {
                filename = filename.substring(0, lastUnixPos);
            }
        }
        return filename;
    }

    public static boolean isRunning(String tag) {
        return runningTags.contains(tag);
    }

    /**
     * Returns at once, with no callback at all, when the tag is already running. Otherwise the tag
     * is recorded before the work is queued.
     */
    public static void unzipAsync(final Context context, final File zipFile, final String path, final String pwd, final String tag, final ZipListener onRkZipListener) {
        if (runningTags.contains(tag)) {
            return;
        }
        runningTags.add(tag);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // onStart is posted rather than called, so it may reach the listener after
                // extraction has already begun on the worker thread.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRkZipListener != null) {
                            onRkZipListener.onStart();
                        }
                    }
                });

                String txtPath = "";
                try {
                    txtPath = getFileNameWithoutExt(zipFile.getPath());

                    // With a null or empty password nothing is extracted and the zip is kept, yet
                    // success is still reported.
                    if (!TextUtils.isEmpty(pwd)) {
                        File[] resultFiles = ZipUtils.extractFiles(zipFile, path, pwd);
                        // The zip is deleted only when extraction returned at least one file; an
                        // empty result leaves it in place.
                        if (resultFiles != null && resultFiles.length > 0) {
                            zipFile.delete();
                        }
                    }
                    // The tag is removed before the success post, so onSuccess can start a new
                    // unzip with the same tag.
                    getRunningTags().remove(tag);

                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (onRkZipListener != null) {
                                onRkZipListener.onSuccess(tag);
                            }
                        }
                    });
                } catch (ZipException e) {
                    // The report identifies the account and the course_chapter tag and includes
                    // the full stack trace.
                    MobclickAgent.reportError(context.getApplicationContext(),
                            "puid: " + AccountManager.getInstance().getAccount().getPuid()
                                    + "\nname: " + AccountManager.getInstance().getAccount().getName()
                                    + "\ncourse_chapter: " + tag
                                    + "\n" + Log.getStackTraceString(e));
                    zipFile.delete();
                    // txtPath is the zip path without its extension; for dir/b.zip it is dir/b.
                    FileUtils.delete(new File(txtPath));
                    getRunningTags().remove(tag);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (onRkZipListener != null) {
                                onRkZipListener.onError(tag);
                            }
                        }
                    });
                }
            }
        });
    }
}
