/*
 * Room DAO for the special_care_info table: bulk and single inserts that replace conflicting rows,
 * a full-table read, a full wipe, and deletion by ftuid that returns the number of rows deleted.
 */
package app.care;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.dao.care.SpecialCareInfo;

import java.util.List;

@Dao
public interface SpecialCareDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(List<SpecialCareInfo> list);

    @Query("DELETE FROM special_care_info")
    int deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SpecialCareInfo info);

    @Query("SELECT * FROM special_care_info")
    List<SpecialCareInfo> getAll();

    @Query("DELETE FROM special_care_info Where ftuid = :ftuid")
    int delete(String ftuid);
}
