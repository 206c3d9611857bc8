package com.elnoren.mobile.dalnetia.persistence.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import java.util.List;

/**
 * Room DAO for cached listings in cloud_belrafen, keyed by user, cloud type and cfid.
 */
@Dao
public interface DalneTiaFileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DalneTiaFile1> files);

    /**
     * Re-emits on any change to cloud_belrafen, so a delete followed by insertAll for one cfid can be
     * seen as two emissions.
     */
    @Query("SELECT * FROM cloud_belrafen WHERE cloudUserId = :userId AND cloudType = :cloudType AND cfid = :cfid")
    LiveData<List<DalneTiaFile1>> observeByCfid(String userId, int cloudType, String cfid);

    @Query("DELETE FROM cloud_belrafen WHERE cloudUserId = :userId AND cloudType = :cloudType AND cfid = :cfid")
    int deleteByCfid(String userId, int cloudType, String cfid);
}
