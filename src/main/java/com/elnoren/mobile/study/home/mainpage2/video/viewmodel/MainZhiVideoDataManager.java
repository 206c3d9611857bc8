/*
 * Keeps a process-wide cache of VideoData keyed by video item uuid. loadVideo starts at most one
 * VideoCacheManager load per uuid while a load is pending, and loadingUuids tracks which loads are
 * pending. handleVideoResult clears that mark, caches non-null data and passes it to every
 * registered listener. Listeners are tied to a LifecycleOwner and dropped when it is destroyed.
 */
package com.elnoren.mobile.study.home.mainpage2.video.viewmodel;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.util4.CommonUtils2;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.webkit.layer.data.VideoData;

import video.VideoCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainZhiVideoDataManager {

    public static volatile MainZhiVideoDataManager instance;
    /**
     * The map and loadingUuids are used without locks. observeForever must be called on the main
     * thread, so loadVideo and the result handling run there.
     */
    public Map<String, VideoData> videoDataMap = new HashMap<>();
    public List<String> loadingUuids = new ArrayList<>();
    /**
     * Copy-on-write lets notifyListeners iterate while a listener removes itself during
     * ON_DESTROY, without a ConcurrentModificationException.
     */
    public List<VideoDataListener> listeners = new CopyOnWriteArrayList<>();

    public static MainZhiVideoDataManager getInstance() {
        if (instance == null) {
            synchronized (MainZhiVideoDataManager.class) {
                if (instance == null) {
                    instance = new MainZhiVideoDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null result only clears the loading mark, so a later loadVideo for the same uuid starts a
     * new load.
     */
    private void handleVideoResult(String uuid, VideoData videoData) {
        loadingUuids.remove(uuid);
        if (videoData != null) {
            videoDataMap.put(uuid, videoData);
            notifyListeners(uuid, videoData);
        }
    }

    public void registerListener(LifecycleOwner owner, VideoDataListener listener) {
        // A destroyed owner will never fire ON_DESTROY again, so its listener is not added,
        // because it would never be removed.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    listeners.remove(listener);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        // There is no duplicate check, so registering the same listener twice notifies it twice.
        listeners.add(listener);
    }

    public VideoData getVideoData(String uuid) {
        return videoDataMap.get(uuid);
    }

    public void loadVideo(VideoItem videoItem) {
        if (videoItem != null && videoItem.getAttVideoInfo() != null && CommonUtils2.isNotBlank(videoItem.getAttVideoInfo().getObjectId2())) {
            final String uuid = videoItem.getUuid();
            // A uuid already loading is ignored, so repeated calls while a video is pending start
            // only one load.
            if (loadingUuids.contains(uuid)) return;
            loadingUuids.add(uuid);
            // The observer is never detached, so any later emission from this LiveData also
            // updates the cache and notifies listeners.
            VideoCacheManager.getInstance().loadVideo(videoItem.getAttVideoInfo().getObjectId2(), "")
                    .observeForever(videoData -> handleVideoResult(uuid, videoData));
        }
    }

    public final void notifyListeners(String uuid, VideoData videoData) {
        for (VideoDataListener videoDataListener : listeners) {
            if (videoDataListener != null) {
                videoDataListener.onVideoUpdated(uuid, videoData);
            }
        }
    }

    public interface VideoDataListener {
        void onVideoUpdated(String uuid, VideoData videoData);
    }
}
