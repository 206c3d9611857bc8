/*
 * Declares the Room queries over the monitor_net table: insert or replace by key, drop old rows,
 * and move records between waiting and being sent.
 */
package apm.monitor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.xingyun.apm.storage.model.NetModel;

import java.util.List;

/**
 * The network monitor's records: state 0 waits to be sent, state 1 is being sent.
 */
@Dao
public interface MonitorNetDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(NetModel model);

    @Query("DELETE FROM monitor_net WHERE createTime < :time")
    void deleteOlderThan(long time);

    /**
     * Puts every record back to waiting, so getPending returns it again.
     */
    @Query("UPDATE monitor_net SET state = 0 WHERE state != 0")
    void resetStates();

    @Query("DELETE FROM monitor_net WHERE recordId IN (:ids)")
    void deleteByIds(String[] ids);

    /**
     * Returns at most count rows, oldest createTime first.
     */
    @Query("SELECT * FROM monitor_net WHERE state = 0 ORDER BY createTime LIMIT :count")
    List<NetModel> getPending(int count);

    @Query("UPDATE monitor_net SET state = :state WHERE recordId IN (:ids)")
    void updateStateByIds(int state, String[] ids);
}
