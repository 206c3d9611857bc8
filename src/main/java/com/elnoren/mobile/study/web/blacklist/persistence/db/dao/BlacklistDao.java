/*
 * Declares database access for whitelist rows: a bulk insert that replaces conflicting rows,
 * observable reads of all rows or of one row by its blackData value, and a delete of every row.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;

import java.util.List;

@Dao
public interface BlacklistDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<BlacklistEntity> list);

    @Query("SELECT * FROM BlacklistEntity")
    LiveData<List<BlacklistEntity>> getAll();

    @Query("SELECT * FROM BlacklistEntity WHERE blackData = :blackData")
    LiveData<BlacklistEntity> getByBlackData(String blackData);

    @Query("DELETE FROM BlacklistEntity")
    int deleteAll();
}
