/*
 * Bound service whose UploadBinder lets clients queue uploads, stop or remove tasks by id, check
 * whether a task exists and attach progress listeners. onCreate builds the UploadManager and the
 * binder before any client can bind. upload goes through that manager instance, while the other
 * binder calls use UploadManager's static methods. onDestroy stops every task before the service
 * shuts down.
 */
package com.elnoren.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.entity.UploadFileInfo;

import app.upload2.UploadManager;

public class UploadService extends Service {
    public UploadManager uploadManager;
    public UploadBinder binder;

    /**
     * Lets the inner binder reach the manager of its own service; it returns null if called before
     * onCreate.
     */
    public static UploadManager getUploadManager( UploadService service ) {
        return service.uploadManager;
    }

    @Override
    public IBinder onBind( Intent arg0 ) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploadManager = new UploadManager(this);
        binder = new UploadBinder();
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so tasks are stopped while the service still exists.
        UploadManager.stopAllTasks();
        super.onDestroy();
    }

    @Override
    @Deprecated
    public void onStart( Intent intent, int startId ) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        return super.onStartCommand(intent, flags, startId);
    }

    public class UploadBinder extends Binder {

        public void detachListener( String taskId, DownloadListener listener ) {
            UploadManager.addTaskListener(taskId, listener);
        }

        /**
         * 开启一个上传任务
         * 
         */
        public void upload( UploadFileInfo fileInfo, DownloadListener... listeners ) {
            // The listeners are passed on together with the file info; calling upload with no
            // listeners gives an empty array, not null.
            UploadManager uploadManager = getUploadManager(UploadService.this);
            uploadManager.enqueueTask(fileInfo, listeners);

        }

        /***
         * 暂停一个任务
         * 
         * @param taskId
         */
        public void pauseTask( String taskId ) {
            UploadManager.cancelTask(taskId);
        }

        /***
         * 从任务列表删除一个任务
         * 
         * @param taskId
         */
        public void cancelTask( String taskId ) {
            UploadManager.deleteTask(taskId);
        }

        /***
         * 判断任务是否运行
         * 
         * @param taskId
         */
        public boolean isTaskRunning( String taskId ) {
            return UploadManager.hasTask(taskId);
        }

        public void attachListener( String taskId, DownloadListener listener ) {
            UploadManager.setTaskListener(taskId, listener);
        }
    }

}
