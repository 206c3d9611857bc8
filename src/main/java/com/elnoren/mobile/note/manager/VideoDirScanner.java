/*
 * Walks a directory tree on a background job and groups the video files it finds by their parent
 * directory. loadVideos queues the caller's callback and, if no scan is running, submits a retry
 * job from JobFactory whose work runs scanVideoDirs. scanDirectory recurses through the entries
 * that VideoFileFilter accepts, and addVideoFile files each video under its directory's bean. The
 * sorted list goes to every queued callback, after which the queue is cleared and loading is
 * reset. Results build up in this instance's videoDirs, so each instance serves a single scan.
 */
package com.elnoren.mobile.note.manager;

import com.elnoren.mobile.note.VideoFileFilter;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class VideoDirScanner {

    /**
     * Filled in the order directories are discovered, then sorted in place and returned as the
     * same list object.
     */
    public List<VideoDirBean> videoDirs;
    public FileFilter videoFilter;
    public BackgroundTaskHandle<List<VideoDirBean>> currentJob;
    public List<TaskCallback<List<VideoDirBean>>> callbacks;
    /**
     * Set to true only once the background work starts running, and cleared after the result or
     * the error has been delivered.
     */
    public boolean loading;

    public VideoDirScanner() {
        videoDirs = new ArrayList<>();
        callbacks = new ArrayList<>();
        loading = false;
        videoFilter = new VideoFileFilter();
    }

    public boolean isLoading() {
        return loading;
    }

    public final void scanDirectory(File directory) {
        // listFiles returns null for a non-directory or on an I/O error. Subdirectories are only
        // reached if the filter also accepts them.
        File[] videoFiles = directory.listFiles(videoFilter);
        if (videoFiles == null) {
            return;
        }

        for (File subFile : videoFiles) {
            // Each recursion level checks for cancellation, so a canceled job unwinds the whole
            // walk and keeps whatever it found so far.
            if (currentJob != null && currentJob.isCanceled()) {
                break;
            }

            if (subFile.isDirectory()) {
                scanDirectory(subFile);
            } else {
                addVideoFile(subFile);
            }
        }
    }

    public final void addVideoFile(File file) {
        File dir = file.getParentFile();
        VideoDirBean videoDirBean = null;
        // Matching is by File equality on the parent. For example, /v/a.mp4 and /v/b.mp4 both land
        // in the single bean for /v.
        for (VideoDirBean bean : videoDirs) {
            if (bean.getDir().equals(dir)) {
                videoDirBean = bean;
                break;
            }
        }

        if (videoDirBean == null) {
            videoDirBean = new VideoDirBean(dir);
            videoDirs.add(videoDirBean);
        }

        List<VideoFileBean> videos = videoDirBean.getVideoList();
        videos.add(new VideoFileBean(file.getAbsolutePath()));
    }

    public void loadVideos(File dir, TaskCallback<List<VideoDirBean>> jobCallback) {
        // The callback is queued before the loading check, so a caller who arrives mid-scan is
        // still notified by the running job.
        callbacks.add(jobCallback);
        if (loading) {
            return;
        }

        (currentJob = JobFactory.createRetryJob().submit(new BackgroundWork<List<VideoDirBean>>() {
            @Override
            public List<VideoDirBean> doInBackground() {
                loading = true;
                return scanVideoDirs(dir);
            }
        })).enqueue(new TaskCallback<List<VideoDirBean>>() {
            @Override
            public void onComplete(List<VideoDirBean> videoDirBeans) {
                for (TaskCallback<List<VideoDirBean>> callback : callbacks) {
                    callback.onComplete(videoDirBeans);
                }

                // The queue is cleared after notifying, so the callbacks that were served are not
                // called again by a later scan.
                callbacks.clear();
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                for (TaskCallback<List<VideoDirBean>> callback : callbacks) {
                    callback.onError(throwable);
                }

                callbacks.clear();
                loading = false;
            }
        });
    }

    public List<VideoDirBean> scanVideoDirs(File... params) {
        // Only the first argument is scanned.
        File external = params[0];
        scanDirectory(external);
        Collections.sort(videoDirs);

        return videoDirs;
    }
}
