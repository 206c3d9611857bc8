/*
 * Requests arrive through DownloadBinder. download marks the row waiting and queues a task on the
 * single-thread executor. That task rereads the row, builds a FileDownloader, registers it in
 * downloaders, and blocks in its download until it ends. Pause and cancel remove the downloader
 * from that map before stopping it, which is how the task later tells a user stop from an
 * unfinished end. Listeners are kept per video id, and each outcome is fanned out to that video's
 * set.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elnoren.video.database.ObdeNiaLocalVideoBean;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.video.db.DownloadThreadDao;
import app.video.db.LocalVideoDao;

/**
 * Downloads the videos kept for offline play, one at a time, each with a FileDownloader of
 * THREAD_COUNT threads. The video's row (LocalVideoDao) keeps its state: 3 waiting, 1
 * downloading, 2 paused, 0 finished. The lists bind to it and register the views that show a
 * video's progress.
 */
public class FileDownloadService extends Service {
    public static final int STATUS_FINISHED = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_WAITING = 3;
    public static final int THREAD_COUNT = 3;

    public final DownloadBinder binder = new DownloadBinder();
    /**
     * Tasks run one after another, so a second video queued while one downloads stays waiting
     * until the first task returns.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds a video only from the task's registration to the end of its download; isDownloading
     * reads it.
     */
    public final Map<String, FileDownloader> downloaders = new ConcurrentHashMap<>();
    public final Map<String, Set<DownloadListener>> listeners = new ConcurrentHashMap<>();
    public LocalVideoDao localVideoDao;
    public DownloadThreadDao downloadThreadDao;

    @Override
    public void onCreate() {
        super.onCreate();
        localVideoDao = LocalVideoDao.getInstance(this);
        downloadThreadDao = DownloadThreadDao.getInstance(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        for (FileDownloader downloader : downloaders.values()) {
            downloader.stop();
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    public final Set<DownloadListener> listenersOf(String videoId) {
        // The lock makes the lookup and the insert one step, so two threads asking for the same
        // new video id get the same set.
        synchronized (listeners) {
            Set<DownloadListener> set = listeners.get(videoId);
            if (set == null) {
                // Copy-on-write lets the loops below notify listeners while views add or remove
                // themselves from other threads, without a concurrent-modification failure.
                set = new CopyOnWriteArraySet<>();
                listeners.put(videoId, set);
            }
            return set;
        }
    }

    /**
     * Writes the whole row, so fields changed on the bean beforehand, such as the local path or
     * file length, are saved too.
     */
    public final void saveStatus(ObdeNiaLocalVideoBean video, int status) {
        video.setDownloadStatus(status);
        localVideoDao.update(video);
    }

    /** Where the video is kept: its row's path, or one made from its id in the app's video folder. */
    public final String localPathOf(ObdeNiaLocalVideoBean video) {
        if (TextUtils.isEmpty(video.getLocalPath())) {
            File dir = getExternalFilesDir("videos");
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files folder is used instead; a video id v42 gives .../videos/v42.mp4.
            if (dir == null) {
                dir = new File(getFilesDir(), "videos");
            }
            video.setLocalPath(new File(dir, video.getVideoId() + ".mp4").getAbsolutePath());
        }
        return video.getLocalPath();
    }

    public final void download(final ObdeNiaLocalVideoBean video) {
        final String videoId = video.getVideoId();
        // A video already running keeps its downloading state; anything else is marked waiting so
        // the queued task below accepts it.
        if (downloaders.get(videoId) == null || video.getDownloadStatus() != STATUS_DOWNLOADING) {
            saveStatus(video, STATUS_WAITING);
        }
        executor.execute(() -> {
            ObdeNiaLocalVideoBean current = localVideoDao.getByVideoId(videoId);
            // The row is read again when the task's turn comes. A video paused while queued, or
            // one already downloading from an earlier request, is skipped.
            if (current == null || current.getDownloadStatus() != STATUS_WAITING) {
                return;
            }
            FileDownloader downloader = new FileDownloader(downloadThreadDao, videoId, current.getRemoteFileUrl(),
                    localPathOf(current), THREAD_COUNT, 0);
            // Registered before the download starts so pauseDownload and cancelDownload can find
            // and stop it.
            downloaders.put(videoId, downloader);
            current.setFileLength(downloader.getTotalLength());
            saveStatus(current, STATUS_DOWNLOADING);
            downloader.setListener(new DownloadListener() {
                @Override
                public void onProgress(String id, int exist, int total) {
                    // Only progress is forwarded live; completion, failure and pause are reported
                    // after download() returns.
                    for (DownloadListener l : listenersOf(id)) {
                        l.onProgress(id, exist, total);
                    }
                }

                @Override
                public void onComplete(String id) {
                }

                @Override
                public void onError(String id, Exception e) {
                }

                @Override
                public void onCancel(String id) {
                }
            });
            for (DownloadListener l : listenersOf(videoId)) {
                l.onPrepared(videoId, downloader.getTotalLength());
            }
            try {
                downloader.download();
            } catch (Exception e) {
                for (DownloadListener l : listenersOf(videoId)) {
                    l.onError(videoId, e);
                }
            }
            // True only if no pause or cancel removed this downloader first; after a user stop,
            // the state that caller already saved is left as it is.
            boolean notStopped = downloaders.remove(videoId) == downloader;
            if (downloader.isFinished()) {
                saveStatus(current, STATUS_FINISHED);
                downloadThreadDao.deleteByVideoId(videoId);
                for (DownloadListener l : listenersOf(videoId)) {
                    l.onComplete(videoId);
                }
            } else if (downloader.getTotalLength() <= 0) {
                // A total length of zero or less is reported as a missing file at the remote
                // address, and the row is left paused.
                saveStatus(current, STATUS_PAUSED);
                for (DownloadListener l : listenersOf(videoId)) {
                    l.onError(videoId, new Exception("no file at " + current.getRemoteFileUrl()));
                }
            } else if (notStopped) {
                // An unfinished transfer that no one stopped is saved as paused and reported that
                // way, ready to be started again.
                saveStatus(current, STATUS_PAUSED);
                for (DownloadListener l : listenersOf(videoId)) {
                    l.onPaused(videoId);
                }
            }
        });
    }

    public class DownloadBinder extends Binder {
        /** Queues the video (state waiting) and shows its progress on view. */
        public void startDownload(ObdeNiaLocalVideoBean video, DownloadListener view) {
            if (view != null) {
                listenersOf(video.getVideoId()).add(view);
            }
            download(video);
        }

        public boolean isDownloading(String videoId) {
            return downloaders.get(videoId) != null;
        }

        public void pauseDownload(ObdeNiaLocalVideoBean video) {
            // Removing before stopping makes the task's notStopped false, so the task does not
            // save or report a second pause.
            FileDownloader downloader = downloaders.remove(video.getVideoId());
            if (downloader != null) {
                downloader.stop();
            }
            // Saved even when nothing runs: a video still waiting in the queue is then skipped by
            // its task.
            saveStatus(video, STATUS_PAUSED);
            for (DownloadListener l : listenersOf(video.getVideoId())) {
                l.onPaused(video.getVideoId());
            }
        }

        /** Stops the download and forgets its threads' places; the file itself stays. */
        public void cancelDownload(ObdeNiaLocalVideoBean video) {
            FileDownloader downloader = downloaders.remove(video.getVideoId());
            if (downloader != null) {
                downloader.stop();
            }
            downloadThreadDao.deleteByVideoId(video.getVideoId());
            for (DownloadListener l : listenersOf(video.getVideoId())) {
                l.onCancel(video.getVideoId());
            }
            // The set is dropped after notifying, so registered views stop getting this video's
            // events; the next listenersOf call starts a fresh empty set.
            listeners.remove(video.getVideoId());
        }

        public void registerView(String videoId, DownloadListener view) {
            listenersOf(videoId).add(view);
        }

        public void removeListener(String videoId, DownloadListener view) {
            listenersOf(videoId).remove(view);
        }
    }
}
