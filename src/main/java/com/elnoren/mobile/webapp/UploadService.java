/*
 * Bound service that exposes upload operations through UploadBinder. onCreate builds one
 * DownloadTaskManager for submitting tasks, and the binder returned from onBind delegates to it.
 * Registering, cancelling, removing, querying and replacing listeners go through static
 * DownloadTaskManager methods keyed by url, so that task state is not tied to this instance.
 * onDestroy clears all tasks through the same static state.
 */
package com.elnoren.mobile.webapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.Map;

public class UploadService extends Service {

    public DownloadTaskManager uploadManager;
    public UploadBinder binder;


    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created in onCreate, which the service lifecycle runs before onBind.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploadManager = new DownloadTaskManager(this);
        binder = new UploadBinder();
    }

    @Override
    public void onDestroy() {
        // Clearing happens before super.onDestroy, so tasks are dropped whenever the service is
        // destroyed.
        DownloadTaskManager.clearAll();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    public class UploadBinder extends Binder {

        public void registerListener(String url, UploadListener listener) {
            DownloadTaskManager.addTaskListener(url, listener);
        }

        public void upload(String uuid, String url, Map<String, String> map
                , Map<String, File> fileMap, Map<String, String> headMap, int taskType, UploadListener... listener) {
            // Only submission goes through the instance manager built in onCreate; the varargs
            // listeners are forwarded as an array.
            uploadManager.submitTask(uuid, url, map, fileMap, headMap, taskType, listener);
        }


        public void cancel(String url) {
            DownloadTaskManager.cancelTask(url);
        }

        public void delete(String url) {
            //移除任务
            DownloadTaskManager.removeTask(url);
        }


        public boolean isUploading(String url) {
            return DownloadTaskManager.isTaskActive(url);
        }

        public void attachListener(String url, UploadListener listener) {
            // Goes through a replace call, unlike registerListener's add call, so the listener
            // given here replaces those already attached for the url.
            DownloadTaskManager.replaceTaskListener(url, listener);
        }

        public void releaseAll() {
            DownloadTaskManager.clearAll();
        }
    }

}
