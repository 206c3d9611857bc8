/*
 * Room data access for the schedule_info table, keyed by puid. It reads one row by puid, inserts
 * or replaces a row, updates a row, and deletes by puid.
 */
package app.schedule.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;

@Dao
public interface ScheduleDao {

    @Query("select * from schedule_info where puid = :puid")
    public ScheduleInfo getByPuid(String puid);

    /**
     * REPLACE makes a conflicting row be deleted and the new row written in its place, instead of
     * the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insert(ScheduleInfo scheduleInfo);

    @Update
    public int update(ScheduleInfo scheduleInfo);

    @Query("delete from schedule_info where puid = :puid")
    public int deleteByPuid(String puid);
}
