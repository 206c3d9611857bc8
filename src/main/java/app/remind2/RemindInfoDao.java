/*
 * Declares Room access to the punch_remind table: insert with replace on conflict, update by
 * primary key, and queries scoped by puid. Finding or deleting a single reminder needs both its
 * remindId and its puid.
 */
package app.remind2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.mobile.office.bean.RemindInfo;

import java.util.List;

@Dao
public interface RemindInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRemind(RemindInfo remind);

    @Update
    int updateRemind(RemindInfo remind);

    @Query("select * from punch_remind where puid = :puid")
    List<RemindInfo> findByPuid(String puid);

    @Query("select * from punch_remind where remindId = :id and puid = :puid")
    RemindInfo findRemind(long id, String puid);

    @Query("delete from punch_remind where remindId = :id and puid = :puid")
    int deleteRemind(long id, String puid);
}
