/*
 * Reads and writes the ClazzCache table through Room. Both inserts replace a row whose primary key
 * already exists, deleteAll empties the table, and every query filters on puid plus one of bbsid,
 * classId or courseId. The LiveData queries run again and emit whenever the table changes, while
 * findByPuidAndClassId answers once.
 */
package com.elnoren.mobile.course.persistence.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.mobile.course.persistence.db.ClazzCache;

import java.util.List;

/**
 * The cached classes of the signed-in account (ClazzCache rows, one per class of a course, keyed
 * by puid); ClazzCacheDaoImpl is Room's implementation.
 */
@Dao
public interface ClazzCacheDao {

    /**
     * REPLACE deletes any row with the same key before inserting, so saving a list twice leaves
     * one row per key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ClazzCache> caches);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ClazzCache cache);

    /**
     * Returns the number of rows deleted, which is 0 for an empty table.
     */
    @Query("DELETE FROM ClazzCache")
    int deleteAll();

    /**
     * Emits null when no row matches, and emits again after each change to the table.
     */
    @Query("SELECT * FROM ClazzCache WHERE puid = :puid AND bbsid = :bbsid")
    LiveData<ClazzCache> findLiveByPuidAndBbsid(String puid, String bbsid);

    /**
     * Runs at once and returns null when nothing matches; the query is the same as
     * findLiveByPuidAndClassIdLive's, which keeps watching instead.
     */
    @Query("SELECT * FROM ClazzCache WHERE puid = :puid AND classId = :classId")
    ClazzCache findByPuidAndClassId(String puid, String classId);

    @Query("SELECT * FROM ClazzCache  WHERE puid = :puid AND courseId = :courseId")
    LiveData<List<ClazzCache>> findLiveListByPuidAndCourseId(String puid, String courseId);

    @Query("SELECT * FROM ClazzCache WHERE puid = :puid AND classId = :classId")
    LiveData<ClazzCache> findLiveByPuidAndClassIdLive(String puid, String classId);
}
