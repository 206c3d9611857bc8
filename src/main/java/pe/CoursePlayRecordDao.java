/*
 * Room data-access interface for course play records keyed by video, chapter and user id, with
 * replace-on-conflict writes.
 */
package pe;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;

@Dao
public interface CoursePlayRecordDao {

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(CoursePlayRecord record);

    /**
     * Returns the single matching record or null; a null argument matches no row because SQL
     * equality with NULL is never true.
     */
    @Query("SELECT * FROM records_coursePlay WHERE video_id = :videoId AND chapter_id = :chapterId AND puid = :puid")
    CoursePlayRecord findRecord(String videoId, String chapterId, String puid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CoursePlayRecord record);

}
