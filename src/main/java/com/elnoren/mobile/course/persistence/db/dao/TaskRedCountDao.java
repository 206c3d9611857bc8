/*
 * Declares the Room queries and the insert for rows of course_task_red_count, keyed by puid and
 * aid.
 */
package com.elnoren.mobile.course.persistence.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;

import java.util.List;

@Dao
public interface TaskRedCountDao {
    /**
     * Emits the puid's full list again after changes to the table.
     */
    @Query("SELECT * FROM course_task_red_count WHERE puid = :puid")
    LiveData<List<TaskRedCount>> findLiveByPuid(String puid);

    @Query("SELECT * FROM course_task_red_count WHERE puid = :puid AND aid = :aid")
    TaskRedCount findByPuidAndAid(String puid, String aid);

    /**
     * REPLACE overwrites a clashing row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TaskRedCount taskRedCount);
}
