package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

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
 * Downloads videos to their local paths in the background. Screens bind to it and hand it the
 * local video records to fetch, and register the views that follow a video's progress. A video
 * that finishes is marked done (status 0) in the local video table; its file length is stored as
 * soon as the server tells it.
 */
public class FileDownloadService extends Service {
    public final DownloadBinder binder = new DownloadBinder();
    public final Map<String, FileDownloader> downloaders = new ConcurrentHashMap<>();
    public final Map<String, Set<DownloadListener>> listeners = new ConcurrentHashMap<>();
    /** Videos started and not yet paused, cancelled or ended. */
    public final Set<String> running = ConcurrentHashMap.newKeySet();
    public final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        for (FileDownloader downloader : downloaders.values()) {
            downloader.stop();
        }
        executor.shutdown();
        super.onDestroy();
    }

    public Set<DownloadListener> listenersOf(String videoId) {
        Set<DownloadListener> set = listeners.get(videoId);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(videoId, set);
        }
        return set;
    }

    /** Passes what the downloader reports on to every view registered for the video. */
    public DownloadListener relay = new DownloadListener() {
        @Override
        public void onFileLength(String videoId, int length) {
            LocalVideoDao.getInstance(FileDownloadService.this).updateFileLength(videoId, length);
            for (DownloadListener l : listenersOf(videoId)) l.onPrepared(videoId, length);
        }

        @Override
        public void onProgress(String videoId, int exist, int total) {
            for (DownloadListener l : listenersOf(videoId)) l.onProgress(videoId, exist, total);
        }

        @Override
        public void onComplete(String videoId) {
            LocalVideoDao.getInstance(FileDownloadService.this).updateDownloadStatus(videoId, 0);
            for (DownloadListener l : listenersOf(videoId)) l.onComplete(videoId);
        }

        @Override
        public void onError(String videoId, Exception e) {
            for (DownloadListener l : listenersOf(videoId)) l.onError(videoId, e);
        }

        @Override
        public void onCancel(String videoId) {
            for (DownloadListener l : listenersOf(videoId)) l.onCancel(videoId);
        }

        @Override
        public void onNoSpace(String videoId) {
            for (DownloadListener l : listenersOf(videoId)) l.onNoSpace(videoId);
        }
    };

    public final void download(ObdeNiaLocalVideoBean video) {
        String videoId = video.getVideoId();
        try {
            FileDownloader downloader = new FileDownloader(DownloadThreadDao.getInstance(this), videoId,
                    video.getRemoteFileUrl(), video.getLocalPath(), 1, 0);
            downloader.setListener(relay);
            downloaders.put(videoId, downloader);
            // paused or cancelled while the downloader asked for the length
            if (!running.contains(videoId)) return;
            int length = downloader.getTotalLength();
            if (length <= 0) {
                relay.onError(videoId, null);
                return;
            }
            relay.onFileLength(videoId, length);
            File dir = new File(video.getLocalPath()).getParentFile();
            if (dir != null && dir.getUsableSpace() < length) {
                relay.onNoSpace(videoId);
                return;
            }
            downloader.download();
            if (downloader.isFinished()) {
                relay.onComplete(videoId);
            }
        } catch (Exception e) {
            relay.onError(videoId, e);
        } finally {
            downloaders.remove(videoId);
            running.remove(videoId);
        }
    }

    public class DownloadBinder extends IFileDownloader.Stub {

        /** Starts fetching the video unless it is already running; listener follows its progress. */
        public void startDownload(final ObdeNiaLocalVideoBean video, DownloadListener listener) {
            if (video == null) return;
            registerView(video.getVideoId(), listener);
            if (!running.add(video.getVideoId())) return;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(video);
                }
            });
        }

        /** Stops the transfer; what came so far stays, so a later start goes on from there. */
        public void pauseDownload(ObdeNiaLocalVideoBean video) {
            if (video == null) return;
            running.remove(video.getVideoId());
            FileDownloader downloader = downloaders.remove(video.getVideoId());
            if (downloader != null) {
                downloader.stop();
            }
            for (DownloadListener l : listenersOf(video.getVideoId())) l.onPaused(video.getVideoId());
        }

        /** Stops the transfer and throws away what came so far. */
        public void cancelDownload(ObdeNiaLocalVideoBean video) {
            if (video == null) return;
            String videoId = video.getVideoId();
            running.remove(videoId);
            FileDownloader downloader = downloaders.remove(videoId);
            if (downloader != null) {
                downloader.stop();
            }
            DownloadThreadDao.getInstance(FileDownloadService.this).deleteByVideoId(videoId);
            if (video.getLocalPath() != null) {
                new File(video.getLocalPath()).delete();
            }
            relay.onCancel(videoId);
            listeners.remove(videoId);
        }

        public boolean isDownloading(String videoId) {
            return running.contains(videoId);
        }

        public void registerView(String videoId, DownloadListener listener) {
            if (videoId != null && listener != null) {
                listenersOf(videoId).add(listener);
            }
        }

        public void unregisterView(String videoId, DownloadListener listener) {
            Set<DownloadListener> set = listeners.get(videoId);
            if (set != null) {
                set.remove(listener);
            }
        }

        public void removeListener(String videoId, DownloadListener listener) {
            unregisterView(videoId, listener);
        }
    }
}
