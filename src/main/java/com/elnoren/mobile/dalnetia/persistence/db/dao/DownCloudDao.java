/*
 * Room data access for the cloud_down table, where every query and delete is scoped to one user
 * through the puid column and can be narrowed by objectId or downState. Inserts replace clashing
 * rows, plain queries return snapshots, and LiveData queries re-run whenever cloud_down changes.
 */
package com.elnoren.mobile.dalnetia.persistence.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.mobile.dalnetia.bean.DownCloudData;

import java.util.List;

@Dao
public interface DownCloudDao {
    /**
     * REPLACE removes any row with the same primary key before inserting, so storing a record
     * again overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DownCloudData file);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DownCloudData> clouds);

    @Query("SELECT * FROM cloud_down WHERE puid = :userId")
    List<DownCloudData> getByUser(String userId);

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM cloud_down WHERE puid = :puid AND objectId = :objectId")
    DownCloudData getByObjectId(String puid, String objectId);

    /**
     * Room expands the list into one placeholder per id; an empty list matches nothing.
     */
    @Query("SELECT * FROM cloud_down WHERE puid = :puid AND objectId in (:objectIds)")
    List<DownCloudData> getByObjectIds(String puid, List<String> objectIds);

    @Query("SELECT * FROM cloud_down WHERE puid = :puid AND objectId = :objectId")
    LiveData<DownCloudData> observeByObjectId(String puid, String objectId);

    @Query("SELECT * FROM cloud_down WHERE puid = :userId")
    LiveData<List<DownCloudData>> observeByUser(String userId);

    @Query("SELECT * FROM cloud_down WHERE puid = :userId AND downState = :downState")
    LiveData<List<DownCloudData>> observeByUserAndDownState(String userId, int downState);

    /**
     * Matches by primary key and returns how many rows changed; a record not yet stored gives 0
     * and is not inserted.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateDownCloud(DownCloudData downCloudData);

    @Query("DELETE FROM cloud_down WHERE puid = :userId")
    int deleteByUser(String userId);

    @Query("DELETE FROM cloud_down WHERE puid = :userId AND downState = :downState")
    int deleteByDownState(String userId, int downState);

    @Query("DELETE FROM cloud_down WHERE puid = :userId AND objectId=:objectId")
    int deleteByObjectId(String userId,String objectId);
}
