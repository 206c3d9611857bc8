/*
 * Stores and reads a per-video playback position through the repository. Only videos with a
 * non-blank id and puid get through. The shared instance is created lazily. The recordEnabled flag
 * is kept here, but neither the read path nor the save path checks it. reset drops the flag and
 * the shared instance, so the next getInstance call builds a fresh one.
 */
package com.elnoren.videoplayer.db;

import android.content.Context;

import com.elnoren.videoplayer.model.VideoItem;

import app.util4.CommonUtils2;

public class PlayRecordManager {

    /**
     * Volatile so that a thread reading this outside the lock in getInstance sees the instance
     * only after it is fully constructed.
     */
    public static volatile PlayRecordManager instance;
    //是否开启记录功能
    public boolean recordEnabled = false;

    public static PlayRecordManager getInstance() {
        // The null check sits outside the lock and is repeated inside, so only one instance is created.
        if (instance == null) {
            synchronized (PlayRecordManager.class) {
                if (instance == null) {
                    instance = new PlayRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callers that already hold the old instance keep using it; only later getInstance calls get a
     * new one with recording disabled.
     */
    public void reset() {
        recordEnabled = false;
        instance = null;
    }

    /**
     * restoreById
     */
    public int getPlayTime(Context context, VideoItem video) {
        // -1 marks an unusable video, which callers can tell apart from the repository's 0 for no
        // usable saved position.
        if (null == video) {
            return -1;
        }
        if (CommonUtils2.isBlank(video.getId()) || CommonUtils2.isBlank(video.getPuid())) {
            return -1;
        }
        PlayerRecordRepository playerRecordRepository = PlayerRecordRepository.getInstance();
        // Narrows the repository's long to int, so a stored value above the int range wraps.
        return (int) playerRecordRepository.getPlayingTime(context, video);
    }

    public boolean getRecordEnabled() {
        return recordEnabled;
    }

    /**
     * saveById
     */
    public void saveProgress(Context context, VideoItem video, int position, int duration) {
        if (null == video) {
            return;
        }
        // An invalid video is dropped silently; nothing is written and no error is raised.
        if (CommonUtils2.isBlank(video.getId()) || CommonUtils2.isBlank(video.getPuid())) {
            return;
        }
        PlayerRecordRepository.getInstance().savePlayProgress(context, video, position, duration);
    }

    public void setRecordEnabled(boolean saveRecord) {
        recordEnabled = saveRecord;
    }
}
