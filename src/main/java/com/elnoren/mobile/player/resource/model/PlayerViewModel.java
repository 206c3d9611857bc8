/*
 * Connects the player screen to remote loading and local storage. Series and episode lists come
 * from a VideoRepository and are delivered either as LiveData or to observers bound to a lifecycle
 * owner. Playlist history, downloaded-video lookups and play records go through three stores that
 * the constructor obtains from their getInstance factories. Series items become player VideoItems,
 * and an item with no clarity list gets a single HD entry built from its plain URL. Local paths
 * are checked for encryption and, when needed, decrypted off the main thread. Resume logic reads
 * the stored episode and time, and saveProgress updates the playlist row and then writes a
 * separate play record.
 */
package com.elnoren.mobile.player.resource.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.video.database.ObdeNiaLocalVideoBean;
import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import video.VideoDecryptor;
import app.file.AppDirectories;
import app.net2.Resource2;
import app.video.db.LocalVideoDao;
import app.video.db.PlayHistoryManager;
import app.video.db.PlayRecordDao;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store and repository handles are public fields, so callers can reach them directly as well
 * as through these methods.
 */
public class PlayerViewModel extends AndroidViewModel {

    public VideoRepository repository;
    public PlayHistoryManager playListDb;
    public LocalVideoDao localVideoDb;
    public PlayRecordDao recordDb;

    /**
     * The three stores come from getInstance factories given the application context, while each
     * view model makes its own repository.
     */
    public PlayerViewModel(@NonNull Application application) {
        super(application);
        this.repository = new VideoRepository();
        this.playListDb = PlayHistoryManager.getInstance(application
                .getApplicationContext());
        this.localVideoDb = LocalVideoDao.getInstance(
                application.getApplicationContext());
        this.recordDb = PlayRecordDao.getInstance(
                application.getApplicationContext());
    }

    /**
     * Maps each series item through toVideoItem and keeps their order. Null or empty input returns
     * a new empty list, never null.
     */
    public List<VideoItem> convertToVideoItems(List<VideoSeriesItem> data) {
        List<VideoItem> items = new ArrayList<>();
        if (data == null || data.isEmpty()) return items;
        for (VideoSeriesItem seriesItem : data) {
            items.add(toVideoItem(seriesItem));
        }
        return items;
    }

    /**
     * Copies the series id and name into a new VideoItem and builds its address from the item's
     * clarity list. If that list is null or empty and the item has a non-empty video URL, one
     * entry of type HD is added for that URL, labeled with the localized HD string. For example,
     * an item with no clarity list and URL u gets one entry pointing at u. With neither a list nor
     * a URL, the address gets an empty list.
     */
    public VideoItem toVideoItem(VideoSeriesItem item) {
        VideoItem videoItem = new VideoItem();
        videoItem.setId(item.getSeriesId());
        videoItem.setName(item.getVideoName());
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> clarityList = item.getClarityList();
        if (clarityList == null) {
            clarityList = new ArrayList<>();
        }
        if (clarityList.isEmpty() && !StringUtils3.isEmpty(item.getVideoUrl())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("HD");
            clarityItem.setUrl(item.getVideoUrl());
            clarityItem.setClarityString(getApplication().getString(R.string.clarity_HD));
            clarityList.add(clarityItem);
        }
        videoAddress.setCarityList(clarityList);
        videoItem.setAddress(videoAddress);
        return videoItem;
    }

    /**
     * The returned LiveData stays unset until the repository's XML search reports completion, and
     * then it receives the whole list at once.
     */
    public LiveData<List<VideoSeriesItem>> getSeriesItems(String seriesId) {
        return this.repository.searchSeriesItems(seriesId);
    }

    /**
     * The observer receives a Resource2 that wraps the VideoData built by the repository's
     * parseVideoData.
     */
    public void loadVideoData(String url, LifecycleOwner owner,
                              Observer<Resource2<VideoData>> observer) {
        this.repository.loadVideoData(url, owner, observer);
    }

    /**
     * Episode lists for a series come from the repository's JSON request, and their bodies are
     * parsed by parseVideoItems.
     */
    public void loadSeriesItems(String seriesId, LifecycleOwner owner,
                                Observer<Resource2<List<VideoSeriesItem>>> observer) {
        this.repository.loadScribeItems(seriesId, owner, observer);
    }

    /**
     * Runs the encryption check, and decryption when needed, on the IO scheduler. It then
     * publishes a map with keys isEncrypt (a Boolean) and videoPath on the main thread. For an
     * unencrypted path the map holds false and the path unchanged. Errors go to the empty onError,
     * so in that case the LiveData is never set.
     */
    public LiveData<Map<String, Object>> resolveVideoPath(String path) {
        MutableLiveData<Map<String, Object>> liveData = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> emitter) throws Exception {
                boolean isEncrypt = VideoDecryptor.getInstance().isEncrypted(path);
                String videoPath = path;
                if (isEncrypt) {
                    // The decryptor's return value, computed with the application context,
                    // replaces the path that the caller passed in.
                    videoPath = VideoDecryptor.getInstance().decrypt(getApplication(), path);
                }
                Map<String, Object> result = new HashMap<>();
                result.put("isEncrypt", isEncrypt);
                result.put("videoPath", videoPath);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Map<String, Object>>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Map<String, Object> map) {
                // Calling setValue is valid here because observeOn has moved delivery to the main
                // thread.
                liveData.setValue(map);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        return liveData;
    }

    /**
     * Starts a new thread that deletes the fixed-name file in the temp cache subdirectory. It
     * deletes only when needDelete is true and the file exists. The work runs inside
     * SafeRunner.runQuietly.
     */
    public void clearTempCache(boolean needDelete) {
        new Thread() {
            @Override
            public void run() {
                SafeRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        File tmpFile = new File(AppDirectories.getExternalCacheSubDirectory(getApplication(), "temp").getDirectory(),
                                "a1b2c3d4e5f6g7h8j9k0x");
                        // When needDelete is false, nothing is deleted, although the directory is
                        // still resolved.
                        if (tmpFile.exists() && needDelete) {
                            VideoDecryptor.getInstance().deleteFile(tmpFile.getAbsolutePath());
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Removes the playlist history for the series id of the given info.
     */
    public void removeSeries(VideoSeriesInfo data) {
        this.playListDb.deleteBySeriesId(data.getSeriesid());
    }

    /**
     * Looks up the downloaded copy by the item's series id. getLocalPath treats a null result as
     * no download.
     */
    public ObdeNiaLocalVideoBean getLocalVideo(VideoSeriesItem videoSeriesItem) {
        return this.localVideoDb.findBySeriesId(videoSeriesItem.getSeriesId());
    }

    /**
     * Returns null when the store is absent or the query throws SQLException. The exception is
     * only printed. Otherwise it returns whatever the store finds.
     */
    public final ObdeNiaPlayListBean findPlayList(String seriesId) {
        if (playListDb == null) return null;
        try {
            return playListDb.findBySeriesId(seriesId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when there is no download record or its stored path is empty.
     */
    public String getLocalPath(VideoSeriesItem videoSeriesItem) {
        ObdeNiaLocalVideoBean localVideo = getLocalVideo(videoSeriesItem);
        if (localVideo == null || CommonUtils2.isEmpty(localVideo.getLocalPath()))
            return null;
        return localVideo.getLocalPath();
    }

    /**
     * A positive playPosition is returned unchanged without a lookup. Otherwise the stored current
     * episode is used, raised to at least 1, and with no stored entry the result is 1. For
     * example, 0 with a stored episode of 0 gives 1, 0 with a stored episode of 4 gives 4, and 3
     * gives 3.
     */
    public int resolveStartPosition(int playPosition, VideoSeriesInfo data) {
        if (playPosition <= 0) {
            ObdeNiaPlayListBean playList = findPlayList(data.getSeriesid());
            if (playList != null) {
                playPosition = playList.getnCurrentPlay();
                if (playPosition < 1) playPosition = 1;
            } else {
                playPosition = 1;
            }
        }
        return playPosition;
    }

    /**
     * Builds a new playlist row with the series id, video id and module id taken from the item.
     * The item's own name becomes the file name, videoName becomes the display name, and
     * playPosition becomes the current episode. The play time is not set here.
     */
    public final ObdeNiaPlayListBean buildPlayListBean(VideoSeriesItem playItem,
                                                       int playPosition, String videoName) {
        ObdeNiaPlayListBean bean = new ObdeNiaPlayListBean();
        bean.setStrSeriesId(playItem.getSeriesId());
        bean.setStrVideoId(playItem.getVideoId());
        bean.setModuleId(playItem.getModuleId());
        bean.setnCurrentPlay(playPosition);
        bean.setStrVideoFileName(playItem.getVideoName());
        bean.setStrVideoName(videoName);
        return bean;
    }

    /**
     * Returns the stored play time for the series, clamped so that a negative value becomes 0.
     * When the series has no entry yet, a row is inserted for this item and position, and 0 is
     * returned.
     */
    public int getSavedPlayTime(VideoSeriesItem playItem,
                                int playPosition,
                                String videoName) {
        ObdeNiaPlayListBean playList = findPlayList(playItem.getSeriesId());
        if (playList != null) {
            int time = playList.getnCurrentPlayTime();
            return time < 0 ? 0 : time;
        }
        savePlayPosition(playItem, playPosition, videoName);
        return 0;
    }

    public void savePlayPosition(VideoSeriesItem playItem,
                                 int playPosition,
                                 String videoName) {
        ObdeNiaPlayListBean bean = buildPlayListBean(playItem, playPosition, videoName);
        playListDb.insert(bean);
    }

    // 更新进度
    public final void saveRecord(VideoSeriesItem item, int videoEpisode, int totalTime,
                                 int playTime) {
        // A null item records nothing. The episode is stored one lower than passed, so the 1-based
        // positions used by resolveStartPosition become 0-based here; for example, videoEpisode 3
        // is saved as 2.
        if (item == null) {
            return;
        }
        VideoPlayRecordInfo info = new VideoPlayRecordInfo();
        info.setSeriesId(item.getSeriesId());
        info.setVideoEpisode(videoEpisode - 1);
        info.setTotlaLength(totalTime);
        info.setPlayLength(playTime);
        recordDb.saveRecord(info);
    }

    /**
     * Writes progress in three steps: the playlist row's progress fields, then its current
     * episode, then a play record through saveRecord. playTime is passed in both time slots of
     * updatePlayProgress, and totalTime reaches only the record. A null item skips all three
     * steps.
     */
    public void saveProgress(VideoSeriesItem playItem,
                             int playTime,
                             int totalTime,
                             int videoCount,
                             int videoEpisode) {
        if (playItem == null) return;
        this.playListDb.updatePlayProgress(
                playItem.getSeriesId(),
                videoEpisode,
                playTime,
                playTime,
                videoCount,
                playItem.getModuleId(),
                playItem.getVideoName());
        this.playListDb.updateCurrentPlay(
                playItem.getSeriesId(),
                videoEpisode,
                playItem.getModuleId());
        saveRecord(playItem, videoEpisode, totalTime, playTime);
    }
}
