/*
 * Room DAO for the PreloadNote table, keyed by noteId. It inserts rows with replace on conflict,
 * deletes rows by age or by noteId, and reads one row or only its version.
 */
package app.persistence.preload;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

@Dao
public interface PreloadNoteDao {
    /**
     * When the new row conflicts on a key of the table, the existing row is replaced instead of
     * the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(PreloadNote preloadNote);

    /**
     * The comparison is strict: with time 1000, a row with createTime 999 is deleted and one with
     * 1000 is kept.
     */
    @Query("delete from PreloadNote where createTime<:time")
    public void deleteBeforeTime(long time);

    @Query("select version from PreloadNote where noteId=:noteId")
    public int queryVersion(String noteId);

    @Query("select * from PreloadNote where noteId=:noteId")
    public PreloadNote queryNote(String noteId);

    @Query("delete from PreloadNote where noteId=:noteId")
    void deleteByNoteId(String noteId);
}
