/*
 * Room DAO for praiseTable: stores a praise item, deletes one user's praise of one recommendation,
 * and lists every praise row for a user id.
 */
package app.praise.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

import java.util.List;

@Dao
public interface PraiseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)//只要id相同就替换
    void insert(PraiseItem item);

    /**
     * Returns how many rows were deleted, 0 when none matched.
     */
    @Query("DELETE FROM praiseTable WHERE puid = :puid AND recommendId = :recommendId")
    int deleteByPuidAndRecommendId(String puid, int recommendId);

    @Query("SELECT * FROM praiseTable WHERE puid = :puid")
    List<PraiseItem> getByPuid(String puid);

}
