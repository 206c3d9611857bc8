/*
 * Sits between the manager and the Room DAO. Reads run synchronously on the calling thread. Writes
 * wrap the DAO call in a Single subscribed on the io scheduler, so the caller returns before the
 * row is written. getPlayingTime treats a saved position at or beyond the stored duration as
 * finished and reports 0.
 */
package com.elnoren.videoplayer.db;

import android.content.Context;

import com.elnoren.videoplayer.model.VideoItem;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class PlayerRecordRepository {

    public static PlayerRecordRepository instance;

    public static PlayerRecordRepository getInstance() {
        if (instance == null) {
            instance = new PlayerRecordRepository();
        }
        return instance;
    }

    public PlayerDatabase getDatabase(Context context) {
        // The application context keeps the database singleton from holding an activity.
        return PlayerDatabase.getInstance(context.getApplicationContext());
    }

    public long getPlayingTime(final Context context, final VideoItem video) {
        PlayerRecord record = getRecord(context, video.getId(), video.getPuid());
        // Saved 30000 with duration 60000 returns 30000. Saved 60000 with duration 60000 returns
        // 0, and no record also returns 0.
        if (null != record && record.getPlayingTime() < record.getDuration()) {
            return record.getPlayingTime();
        }
        return 0;
    }

    public void insertRecord(Context context, PlayerRecord record) {
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getDatabase(context).getRecordDao().insert(record);
                return true;
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * ext_id stays "" and extract stays null, so repeated saves replace the single row keyed by
     * id, "" and puid.
     */
    public void savePlayProgress(Context context, VideoItem video, long playingTime, long duration) {
        PlayerRecord record = new PlayerRecord();
        record.setPuid(video.getPuid());
        record.setVideoId(video.getId());
        record.setVideoName(video.getName());
        record.setPlayingTime(playingTime);
        record.setDuration(duration);
        record.setInsertTime(System.currentTimeMillis());
        insertRecord(context, record);
    }

    public void updateRecord(Context context, PlayerRecord record) {
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getDatabase(context).getRecordDao().update(record);
                return true;
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * sql find
     */

    public PlayerRecord getRecord(Context context, String id, String puid) {
        // Blocking query on the caller's thread; returns null when nothing matches.
        return getDatabase(context).getRecordDao().findRecord(id, puid);
    }
}
