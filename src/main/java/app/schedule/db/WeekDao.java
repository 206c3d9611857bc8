/*
 * Room data access for week_info, whose rows are identified by puid together with week. It can
 * bulk insert, update one row, read all weeks or one week of a puid, and delete either all of a
 * puid's rows or a single week.
 */
package app.schedule.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.mobile.courseschedule.bean.WeekInfo;

import java.util.List;

@Dao
public interface WeekDao {

    /**
     * Conflicting rows are replaced rather than making the batch fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<WeekInfo> weeks);

    @Update
    int update(WeekInfo weekInfo);

    @Query("delete from week_info where puid = :puid")
    int deleteByPuid(String puid);

    @Query("select * from week_info where puid = :puid")
    List<WeekInfo> getAllByPuid(String puid);

    /**
     * Returns null when no row has this puid and week.
     */
    @Query("select * from week_info where puid = :puid and week = :week")
    WeekInfo getByPuidAndWeek(String puid, String week);

    @Query("delete from week_info where puid = :puid and week = :week")
    int deleteByPuidAndWeek(String puid, String week);

}
