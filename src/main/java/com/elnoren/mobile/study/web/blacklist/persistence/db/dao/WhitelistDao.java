/*
 * Declares database access for whitelist rows: a bulk insert that replaces conflicting rows,
 * observable reads of all rows or of one row by blackData, and a delete of every row.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity;

import java.util.List;

@Dao
public interface WhitelistDao {
    /**
     * A row that clashes on a key overwrites the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<WhitelistEntity> list);

    @Query("SELECT * FROM WhitelistEntity")
    LiveData<List<WhitelistEntity>> getAll();

    @Query("SELECT * FROM WhitelistEntity WHERE blackData = :blackData")
    LiveData<WhitelistEntity> getByBlackData(String blackData);

    @Query("DELETE FROM WhitelistEntity")
    int deleteAll();
}
