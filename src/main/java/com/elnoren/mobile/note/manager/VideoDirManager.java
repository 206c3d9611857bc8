/*
 * Caches the video directories found under the storage root and hands them to callers, scanning
 * only when no cached list exists yet. getInstance lazily builds one shared instance,
 * requestVideoDirs answers from the cache or falls through to loadVideoDirs, and loadVideoDirs
 * hands the walk to a VideoDirScanner and stores its result in videoDirs before notifying the
 * caller. findVideoDir looks up an entry in that same cache by path.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.note.bean.VideoDirBean;

import java.util.List;

import task.TaskCallback;

public class VideoDirManager extends BaseManager {

    public static VideoDirManager instance;
    public List<VideoDirBean> videoDirs;
    public VideoDirScanner scanner;

    public VideoDirManager(Context mContext) {
        super(mContext);
    }

    /**
     * The singleton is built from the application context, so it does not hold on to whichever
     * Activity happened to call first.
     */
    public static VideoDirManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDirManager(context.getApplicationContext());
        }

        return instance;
    }

    public void requestVideoDirs(TaskCallback<List<VideoDirBean>> jobCallback) {
        // A null callback does nothing at all; no scan is started.
        if (jobCallback != null) {
            if (videoDirs != null) {
                jobCallback.onComplete(videoDirs);
            } else {
                loadVideoDirs(jobCallback);
            }
        }
    }

    public VideoDirBean findVideoDir(String path) {
        // Returns null until a scan has filled the cache. The match is on the exact path string,
        // so "/v" does not find the bean stored as "/v/".
        if (videoDirs == null || TextUtils.isEmpty(path)) {
            return null;
        }

        for (VideoDirBean bean : videoDirs) {
            if (TextUtils.equals(path, bean.getDir().getPath())) {
                return bean;
            }
        }

        return null;
    }

    public void loadVideoDirs(final TaskCallback<List<VideoDirBean>> listener) {
        // A scanner that is still loading is reused, so this listener joins its callback list
        // rather than starting a second walk. Otherwise a new scanner is made, because a scanner
        // collects results into its own list and a reused one would add duplicates.
        if (scanner == null || !scanner.isLoading()) {
            scanner = new VideoDirScanner();
        }

        scanner.loadVideos(new java.io.File(app.storage2.StorageUtil.getStorageRoot()), new TaskCallback<List<VideoDirBean>>() {
            @Override
            public void onComplete(List<VideoDirBean> videoDirBeans) {
                // The cache is only set on success, so after an error the next requestVideoDirs
                // triggers a new scan.
                videoDirs = videoDirBeans;
                if (listener != null) {
                    listener.onComplete(videoDirs);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.onError(throwable);
                }
            }
        });
    }
}
