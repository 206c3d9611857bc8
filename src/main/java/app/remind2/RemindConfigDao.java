/*
 * Declares the Room data access for the punch_remind_config table. It inserts or replaces a config
 * row, updates it by primary key, looks one up by any of its bound or clock ids, joins it to its
 * punch_remind row, and deletes rows by bindRemindId.
 */
package app.remind2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;

@Dao
public interface RemindConfigDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertConfig(RemindConfig config);

    @Update
    int updateConfig(RemindConfig config);

    /**
     * The same id is tested against bindRemindId and all seven clock columns, so one call finds a
     * config by whichever of those ids it holds.
     */
    @Query("select * from punch_remind_config where bindRemindId = :id or clockId1 = :id or clockId2 = :id or " +
            "clockId3 = :id or clockId4 = :id or clockId5 = :id or clockId6 = :id or clockId7 = :id")
    RemindConfig findConfigById(long id);

    @Query("SELECT remindId,puid,title,content,read,repeat,priority,open,operation,looperType,happenTime,remindTime," +
            "remindType from punch_remind_config LEFT JOIN punch_remind ON punch_remind.remindId = " +
            "punch_remind_config.bindRemindId where puid = :puid and (bindRemindId = :id or clockId1 = :id or " +
            "clockId2 = :id or clockId3 = :id or clockId4 = :id or clockId5 = :id or clockId6 = :id or clockId7 = :id)")
    RemindInfo findRemindInfo(long id, String puid);

    @Query("delete from punch_remind_config where bindRemindId = :id")
    int deleteByBindRemindId(long id);
}
