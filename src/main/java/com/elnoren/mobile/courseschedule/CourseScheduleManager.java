/*
 * Keeps a local copy of the course schedule web page current and hands out its file URL.
 * postCheckUpdate schedules checkUpdate on the main thread. checkUpdate asks the server for the
 * current plugin version and downloads the zip when schedule.html is missing or the saved version
 * differs. The finished zip is unpacked into a sibling temp folder, checked against its md5.txt
 * manifest and swapped in for the schedule folder; only then is the version saved to shared
 * preferences and a CourseScheduleEvent posted. getHtmlUrl prefers a debug copy taken from bundled
 * assets, then the downloaded copy.
 */
package com.elnoren.mobile.courseschedule;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.ZipExtractor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.FileUtils;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.book.Md5Util;
import app.callback2.CallBackHub;
import app.file.AppDirectories;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import appinfo.AppInfo2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CourseScheduleManager extends BaseManager {

    public static final String TAG = "CourseScheduleManager";
    public static final String VERSION_KEY = "SP_COURSE_SCHEDULE_VERSION";
    public static final int DEFAULT_VERSION = 0;

    /**
     * Created lazily by getInstance with the application context.
     */
    public static CourseScheduleManager instance;

    /**
     * Main-looper handler, so the delayed checkUpdate posted by postCheckUpdate runs on the main
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Live install folder, filesDir/schedule; onDownloadFinished replaces it wholesale and
     * getHtmlUrl serves schedule.html from it.
     */
    public File scheduleDir;
    /**
     * Debug switch read only by getScheduleHtmlFile; it starts at 0.
     */
    public int mode = 0;

    public CourseScheduleManager(Context context) {
        super(context);
        scheduleDir = new File(context.getFilesDir(), "schedule");
    }

    /**
     * Failures such as a missing asset or an unwritable target are printed and swallowed, so the
     * caller gets no signal.
     */
    public static void copyAssetFile(Context context, String assetsFilePath, String targetFileFullPath) {
        try {
            InputStream in = context.getAssets().open(assetsFilePath);
            FileUtils.writeStreamToFile(targetFileFullPath, in, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors an asset folder recursively. Entries whose names contain a dot are copied as files;
     * all others are treated as folders, created under the target and descended into. For example,
     * listing schedule yields js and schedule.html: js becomes target/js and is recursed into,
     * while schedule.html is copied.
     */
    public static void copyAssetDir(Context context, String rootDirFullPath, String targetDirFullPath) {
        try {
            String[] fileAndDirList = context.getAssets().list(rootDirFullPath);
            for (String item : fileAndDirList) {
                if (hasFileExtension(item)) {
                    copyAssetFile(context, rootDirFullPath + "/" + item, targetDirFullPath + "/" + item);
                } else {
                    String itemAssetFilePath = rootDirFullPath + "/" + item;
                    String itemTargetDirPath = targetDirFullPath + "/" + item;
                    new File(itemTargetDirPath).mkdirs();
                    copyAssetDir(context, itemAssetFilePath, itemTargetDirPath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first caller creates the instance; later calls return it and ignore their context.
     */
    public static CourseScheduleManager getInstance(Context context) {
        if (instance == null) {
            instance = new CourseScheduleManager(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean hasFileExtension(String fileName) {
        if (fileName.contains(".")) {
            return true;
        }
        return false;
    }

    /**
     * Guests get no update check; otherwise checkUpdate runs after delayedTime milliseconds.
     */
    public void postCheckUpdate(long delayedTime) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                checkUpdate();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, delayedTime);
    }

    public void checkUpdate() {
        LogFacade.createWriter().logger().i(TAG, "checkUpdate..");
        // Sends the clamped saved version. The observer acts only on a successful response, and a
        // missing payload or a version of 0 means there is nothing to install.
        RetrofitProvider.createTokenRetrofit(CourseScheduleApi.kbBaseUrl)
                .create(CourseScheduleApi.class)
                .getSchedulePlugin(AccountManager.getInstance().getAccount().getPuid(), getNonNegativeVersion() + "")
                .observeForever(new Observer<Resource2<Data<EditorUpdateResponse>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Data<EditorUpdateResponse>> apiResponse) {
                        if (apiResponse.isSuccess()) {
                            EditorUpdateResponse response = apiResponse.data.getData();
                            if (response == null || response.getVersion() == 0) {
                                return;
                            }
                            File htmlFile = new File(scheduleDir, "/schedule.html");
                            boolean notExist = !htmlFile.isFile();
                            int currentVersion = readSavedVersion();
                            LogFacade.createWriter().logger().i(TAG, notExist + " = checkUpdate.getCurrentVersion. = " + currentVersion);
                            // Versions that differ in either direction trigger a download. With
                            // saved 3, server 4 downloads; server 3 skips unless schedule.html is
                            // gone; server 2 also downloads.
                            boolean needDownload = notExist || currentVersion != response.getVersion();
                            if (needDownload) {
                                downloadSchedule(response);
                            }
                        }
                    }
                });
    }

    public void downloadSchedule(EditorUpdateResponse response) {
        LogFacade.createWriter().logger().i(TAG, "downLoad..");
        String url = response.getDownloadUrl();
        // A fresh random id for each download. onComplete compares the callback's tag with it, so
        // only this task's completion triggers installation.
        String taskId = UUID.randomUUID().toString();
        // Fixed temp location, so every download writes to the same zip path.
        File path = new File(context.getFilesDir(), "temp/tempSchedule.zip");
        CallBackHub.getDownloadCallBack().startDownload(taskId, url, path, new DownloadCallback() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onPause(String tag) {

            }

            @Override
            public void onCancel(String tag) {

            }

            @Override
            public void onProgress(long finishSize, long totalSize, int percent, String tag) {

            }

            @Override
            public void onComplete(String filepath, String tag) {
                if (TextUtils.equals(tag, taskId)) {
                    onDownloadFinished(new File(filepath), response);
                }
            }

            // Failure, pause and cancel do nothing. The saved version stays unchanged, so a later
            // checkUpdate still sees a difference and downloads again.
            @Override
            public void onFailure(String tag) {

            }
        });
    }

    /**
     * Returns 0 when nothing has been saved yet, which makes getHtmlUrl skip the downloaded copy
     * until the first successful install.
     */
    public final int readSavedVersion() {
        return SharedPrefsUtils.getInt2(context, VERSION_KEY, DEFAULT_VERSION);
    }

    /**
     * A stored -2 yields 0, and a stored 7 yields 7.
     */
    public final int getNonNegativeVersion() {
        int curVersion = readSavedVersion();
        return curVersion < 0 ? 0 : curVersion;
    }

    /**
     * Lookup order: a debug asset copy wins first. The downloaded page comes next, but only
     * outside test builds and after a version above 0 has been saved. When neither exists, the
     * method shows a loading toast and returns an empty string, which callers have to handle.
     */
    public String getHtmlUrl() {
        LogFacade.createWriter().logger().i(TAG, "getHtmlUrl..");
        File testFile = getScheduleHtmlFile("schedule.html");
        if (testFile != null && testFile.isFile()) {
            LogFacade.createWriter().logger().i(TAG, "getHtmlUrl..testFile = ");
            return Uri.fromFile(testFile).toString();
        }
        if (!AppInfo2.isTestBuild() && readSavedVersion() > 0 && scheduleDir != null && scheduleDir.exists()) {
            File file = new File(scheduleDir, "/schedule.html");
            if (file.isFile()) {
                LogFacade.createWriter().logger().i(TAG, "getHtmlUrl..testFile file.getPath = ");
                return Uri.fromFile(file).toString();
            }
        }
        CxToast.makeText(context, "课表正在加载，请稍后...").show();
        return "";
    }

    /**
     * Returns null in non-debug builds and whenever the debug copy is off. When on, it fills the
     * external schedule folder from the bundled assets only if that folder is empty, so files
     * placed there stay until mode 2 wipes them.
     */
    public final File getScheduleHtmlFile(String htmlFile) {
        if (!AppInfo2.isDebug()) {
            return null;
        }
        // mode 2 clears the local copy, mode 0 follows the saved status, any other mode enables it
        if (mode == 2) {
            File externalScheduleDir = AppDirectories.getExternalFilesSubDirectory(context, "schedule").getDirectory();
            FileUtils.delete(externalScheduleDir);
            SharedPrefsUtils.putInt2(context, "sp_course_schedule_status", 0);
            return null;
        }
        // Status 1 is written by any mode other than 0 and 2, and it keeps the copy enabled on
        // later runs in mode 0.
        if (mode == 0) {
            int status = SharedPrefsUtils.getInt2(context, "sp_course_schedule_status", 0);
            if (status == 0 || status == 2) {
                return null;
            }
        } else {
            SharedPrefsUtils.putInt2(context, "sp_course_schedule_status", 1);
        }
        File externalScheduleDir = AppDirectories.getExternalFilesSubDirectory(context, "schedule").getDirectory();
        if (!externalScheduleDir.isDirectory()) {
            externalScheduleDir.mkdirs();
        }
        String[] files = externalScheduleDir.list();
        // File.list gives null when the path is not a readable directory; either that or an empty
        // folder triggers the asset copy.
        if (files == null || files.length == 0){
            copyAssetDir(context, "schedule", externalScheduleDir.getPath());
        }
        // The returned file can still be absent if the assets lack that name, which is why
        // getHtmlUrl checks isFile.
        return new File(externalScheduleDir, htmlFile);
    }

    /**
     * The live folder is touched only after the new content unpacks and passes the md5 check, so a
     * bad archive leaves the previous page and saved version as they were.
     */
    public final void onDownloadFinished(File destFile, EditorUpdateResponse response) {
        LogFacade.createWriter().logger().i(TAG, "onDownLoadFinished..");
        if (destFile == null || !destFile.isFile()) {
            return;
        }
        try {
            // temp_schedule sits beside the live folder under filesDir, so renameTo stays within
            // one directory. It is cleared first so leftovers from an earlier attempt cannot mix
            // into the check.
            File tempScheduleDir = new File(context.getFilesDir(), "temp_" + scheduleDir.getName());
            FileUtils.delete(tempScheduleDir);
            tempScheduleDir.mkdirs();
            String tempScheduleDirPath = tempScheduleDir.getPath();
            if (!tempScheduleDirPath.endsWith(File.separator)) {
                tempScheduleDirPath += File.separator;
            }
            ZipExtractor.unzip(destFile, tempScheduleDirPath);
            boolean isValid = verifyMd5File(tempScheduleDir);
            if (!isValid) {
                LogFacade.createWriter().logger().i(TAG, "downLoad.finish.!verifyMd5File");
                return;
            }
            // The old folder is removed first so the rename has a free target name.
            FileUtils.delete(scheduleDir);
            boolean rename = tempScheduleDir.renameTo(scheduleDir);
            LogFacade.createWriter().logger().i(TAG, "onDownLoadFinished rename = " + rename);
            // Only a successful rename records the new version, starts another server check and
            // notifies listeners.
            if (rename) {
                saveVersion(response.getVersion());
                checkUpdate();
                EventBus.getDefault().post(new CourseScheduleEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.createWriter().logger().i(TAG, "onDownLoadFinished e = " + e);
        }
    }

    public final void saveVersion(int version) {
        LogFacade.createWriter().logger().i(TAG, "updateCurrentVersion = " + version);
        SharedPrefsUtils.putInt2(context, VERSION_KEY, version);
    }

    /**
     * Reads md5.txt as one JSON object that maps relative paths to expected digests, joining its
     * lines without separators before parsing. Each listed file must exist and match
     * Md5Util.fileMd5 exactly. A missing manifest, bad JSON or any mismatch returns false, while
     * an empty object passes because the loop never runs; files not named in the manifest are not
     * checked.
     */
    public final boolean verifyMd5File(File dir) {
        File file = new File(dir, "md5.txt");
        if (!file.isFile()) {
            return false;
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                // Closed in finally so a read error still releases the reader; the outer catch
                // then turns that error into false.
                br.close();
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            for (Iterator<?> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String path = (String) iterator.next();
                String md5 = jsonObject.getString(path);
                File target = new File(dir, path);
                if (!target.isFile()) {
                    return false;
                }
                String targetMd5 = Md5Util.fileMd5(target);
                if (!TextUtils.equals(md5, targetMd5)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
