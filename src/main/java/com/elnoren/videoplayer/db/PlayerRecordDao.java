/*
 * Declares the record_video operations that Room implements: replace-on-conflict insert and
 * update, plus a lookup.
 */
package com.elnoren.videoplayer.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface PlayerRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PlayerRecord record);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(PlayerRecord record);

    /**
     * Matches on video_id and puid only, so rows that differ only in ext_id all match and only one
     * is returned.
     */
    @Query("SELECT * FROM record_video WHERE video_id = :videoId AND puid = :puid")
    PlayerRecord findRecord(String videoId, String puid);
}
