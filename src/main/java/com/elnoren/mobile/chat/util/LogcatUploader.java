/*
 * Collects the app's log folders into a single zip under the external cache's log directory and
 * uploads it as a multipart form, reporting progress to registered listeners. zipLogcat starts the
 * work on a background job and returns LiveData that receives the zip path. uploadLogcatAndIm
 * observes that LiveData and passes the path to uploadLog. A static isZipping flag keeps a second
 * zip from starting while one runs. Listener callbacks report the zip start, the uploaded path on
 * success, or a status code and message on failure.
 */
package com.elnoren.mobile.chat.util;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.common.utils.DateUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.AppConfig;
import com.gartetor.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import task.JobFactory;
import conference.MeetingService;

/***
 * 分享logcat日志工具类
 **/
public class LogcatUploader {

    public static final String TAG = "LogcatUtils";

    public static LogcatUploader instance;

    /**
     * Set before a zip job is submitted and cleared by zipLogs when it ends, whether or not
     * compression threw.
     */
    public static boolean isZipping = false;

    /**
     * Receives callbacks from both the zip step and the upload step.
     */
    public List<UploadListener> listeners = Collections.synchronizedList(new ArrayList<UploadListener>());

    /**
     * Double-checked creation locked on the class, so a single instance is shared.
     */
    public static LogcatUploader getInstance() {
        if (instance == null) {
            synchronized (LogcatUploader.class) {
                if (instance == null) {
                    instance = new LogcatUploader();
                }
            }
        }
        return instance;
    }

    public void addListener(UploadListener onlineListener) {
        listeners.add(onlineListener);
    }

    public void removeListener(UploadListener onlineListener) {
        listeners.remove(onlineListener);
    }

    public interface UploadListener {
        void onZipStart();

        void onSuccess(String zipPath);

        void onError(int status, String msg);
    }

    /**
     * 将日志压缩成zip包
     */
    public LiveData<String> zipLogcat(boolean im, boolean lesson, boolean curriculum) {
        // Listeners hear onZipStart even when a zip is already running; in that case the returned
        // LiveData is never given a value.
        MutableLiveData<String> data = new MutableLiveData<>();
        if (listeners != null) {
            for (UploadListener listener : listeners) {
                listener.onZipStart();
            }
        }
        if (isZipping) {
            return data;
        }
        isZipping = true;
        LogFacade.createWriter().logger().i(TAG, "zipLogcat...");
        // zipLogs runs on the batch job's thread and posts the path to data when it is done.
        JobFactory.createBatchJob().submit(() -> zipLogs(im, lesson, curriculum, data)).execute();
        return data;

    }

    /**
     * Waits ten seconds, removes earlier feedback zips from the log cache folder, then compresses
     * each chosen folder into one path built from feedback_, the account puid and a MMdd-HHmmss
     * time stamp. Any exception is logged and skipped, and the path is still posted even if no
     * file was written.
     */
    private String zipLogs(boolean im, boolean lesson, boolean curriculum, MutableLiveData data) {
        File zipCache = new File(ContextHelper.getContext().getExternalCacheDir(), "log");
        //清除上次的缓存
        try {
            Thread.sleep(10000);
            File[] files = zipCache.listFiles();
            for (File file : files) {
                if (file != null && file.getName() != null) {
                    // Only files whose names contain both feedback and .zip are deleted, so other
                    // logs in the folder stay.
                    if (file.getName().contains("feedback") && file.getName().contains(".zip")) {
                        FileUtils.delete(file);
                        LogFacade.createWriter().logger().d(TAG, "delete zipCache = " + file.getName());
                    }
                }
            }
        } catch (Exception e) {
            LogFacade.createWriter().logger().e(TAG, "deleteZipCache..e = ", e);
        }
        String nowTime = DateUtils.getNowDataFormat("MMdd-HHmmss");
        String zipPath = zipCache.getPath() + File.separator + "feedback_" + AccountManager.getInstance().getAccount().getPuid() + "_" + nowTime + ".zip";
        try {
            // Every compress call targets the same zipPath with an empty password; the return
            // value is only used for logging.
            String fileLogcat = ZipUtils.compress(zipCache.getPath(), zipPath, "");
            LogFacade.createWriter().logger().i(TAG, "cache/log finish");

            //兼容老的崩溃日志
            ZipUtils.compress(ContextHelper.getContext().getExternalFilesDir("crash").getPath(), zipPath, "");
            LogFacade.createWriter().logger().i(TAG, "files/crash finish");

            //兼容新的崩溃日志
            ZipUtils.compress(ContextHelper.getContext().getExternalFilesDir("log/crash").getPath(), zipPath, "");
            LogFacade.createWriter().logger().i(TAG, !TextUtils.isEmpty(fileLogcat) + "; zip  fileLogcat");

            // The three flags pick extra folders: im adds the core_log folder beside the cache
            // dir, lesson adds the classroom SDK logs, and curriculum adds the schedule folder
            // under internal files.
            if (im) {
                ZipUtils.compress(new File(ContextHelper.getContext().getExternalCacheDir().getParent(), "cx-dev#cxstudy/core_log").getPath(), zipPath, "");
                LogFacade.createWriter().logger().i(TAG, "core_log finish");
            }

            // Classroom logs cover both the Agora and the Zaldavia SDK log folders.
            if (lesson) {
                zipClassroomLogs(zipPath, "");
                zipZaldaviaLogs(zipPath, "");
            }

            if (curriculum) {
                ZipUtils.compress(new File(ContextHelper.getContext().getFilesDir(), "schedule").getPath(), zipPath, "");
                LogFacade.createWriter().logger().i(TAG, (!TextUtils.isEmpty(fileLogcat)) + "; zip  schedule");
            }
        } catch (Exception e) {
            LogFacade.createWriter().logger().e(TAG, "zipDump..e = ", e);
        }
        // Reset before posting, so an observer that starts another zip is not turned away.
        isZipping = false;
        data.postValue(zipPath);
        return zipPath;
    }

    /**
     * Compresses every entry of the rkSdkLog external files folder into zipPath with no filtering,
     * and does nothing if that folder is missing.
     */
    public final void zipZaldaviaLogs(final String zipPath, String password) {
        File zaldaviaLogDirectory = ContextHelper.getContext().getExternalFilesDir("rkSdkLog");
        if (zaldaviaLogDirectory == null || !zaldaviaLogDirectory.exists()) {
            return;
        }
        String zipInfo = null;
        File[] files = zaldaviaLogDirectory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                zipInfo = ZipUtils.compress(file.getPath(), zipPath, password);
                LogFacade.createWriter().logger().i(TAG, (!TextUtils.isEmpty(zipInfo)) + "; zip zaldavia log = " + file.getName());
            }
        }
    }


    /**
     * Compresses only files in the classroom log folder whose names contain the current account's
     * puid and end in .log.
     */
    public final void zipClassroomLogs(final String zipPath, String password) {
        File agoraLogDirectory = ContextHelper.getContext().getExternalFilesDir("classroom/agora/log");
        if (agoraLogDirectory == null || !agoraLogDirectory.exists()) {
            return;
        }
        String zipInfo = null;
        File[] files = agoraLogDirectory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().contains(AccountManager.getInstance().getAccount().getPuid())) {
                    if (file.getName().endsWith(".log")) {
                        zipInfo = ZipUtils.compress(file.getPath(), zipPath, password);
                        LogFacade.createWriter().logger().i(TAG, (!TextUtils.isEmpty(zipInfo)) + "; zip agora log = " + file.getName());
                    }
                }
            }
        }
    }

    /**
     * Sends the file with the product id, type 5 and the account puid, then reports through
     * listeners: -1 for an empty path, -2 when the server answers but its result is not 1, and -3
     * when the request fails. The file is deleted on success and on request failure, but kept when
     * the server rejects it.
     */
    public void uploadLog(String path) {
        if (TextUtils.isEmpty(path)) {
            if (listeners != null) {
                for (UploadListener mListener : listeners) {
                    mListener.onError(-1, "path is null");
                }
            }
            return;
        }
        LogFacade.createWriter().logger().i(TAG, "uploadLog  = " + (path == null));

        File file = new File(path);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("files", file.getName(), body)
                .addFormDataPart("productId", String.valueOf(AppConfig.PRODUCT_ID))
                .addFormDataPart("type", "5")
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

        LiveData<Resource2<TData<String>>> liveData = RetrofitProvider.createTokenRetrofit("https://logupload.example/").create(MeetingService.class).uploadLog(builder.build());
        // observeForever delivers results regardless of any lifecycle, so this runs even with no
        // screen active.
        liveData.observeForever((resource) -> {
            if (resource.isSuccess()) {
                if (resource.data.getResult() == 1) {
                    // 上传成功，删除缓存文件
                    LogFacade.createWriter().logger().i(TAG, "uploadLog.success..");
                    FileUtils.delete(file);
                    if (listeners != null) {
                        for (UploadListener mListener : listeners) {
                            mListener.onSuccess(path);
                        }
                    }
                } else {
                    LogFacade.createWriter().logger().e(TAG, "uploadLog = " + resource.data.getErrorMsg());
                    if (listeners != null) {
                        for (UploadListener mListener : listeners) {
                            mListener.onError(-2, resource.data.getErrorMsg());
                        }
                    }
                }
            } else if (resource.isError()) {
                // 上传失败，删除缓存文件
                LogFacade.createWriter().logger().i(TAG, "uploadLog.isError..");
                FileUtils.delete(file);
                if (listeners != null) {
                    for (UploadListener mListener : listeners) {
                        mListener.onError(-3, resource.throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 上传日志压缩文件到服务器
     */
    public void uploadLogcatAndIm(boolean im, boolean lesson, boolean curriculum) {
        // If a zip is already running, zipLogcat returns LiveData that never changes, so this call
        // uploads nothing.
        LogFacade.createWriter().logger().i(TAG, "uploadLogcatAndIM..." + im + " = " + lesson + " = " + curriculum);
        // 压缩日志文件
        LiveData<String> stringLiveData = zipLogcat(im, lesson, curriculum);
        stringLiveData.observeForever((String zipPath) -> {
            LogFacade.createWriter().logger().i(TAG, "uploadLogcatAndIM. onChanged..");
            uploadLog(zipPath);
        });
    }
}
