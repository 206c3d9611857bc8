package app.chat.limit;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.mobile.chat.bean.LimiteSendTypeData;

/**
 * The unit's limited send types, one JSON row per unit (fid), kept so the last known list works
 * offline; LimiteSendTypeDaoImpl runs the statements.
 */
@Dao
public interface LimiteSendTypeDao {

    /** A unit's row replaces the one it had. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LimiteSendTypeData data);

    @Query("SELECT * FROM LimiteSendTypeData WHERE fid = :fid")
    LimiteSendTypeData queryByFid(String fid);
}
