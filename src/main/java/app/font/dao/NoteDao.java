/*
 * Room DAO over the note table, whose rows map to PageMark. Reads filter by bookId plus the user
 * id or the file id. The operation parameter excludes rows carrying that operation code. Unsynced
 * rows are those with an empty userId. Both insert methods use REPLACE, so they behave the same.
 * The update and delete methods match rows by the entity's primary key and return the number of
 * rows affected.
 */
package app.font.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

@Dao
public interface NoteDao {

    //未同步(userId为空)的笔记
    @Query("select * from note where bookId = :bookId and userId = '' order by fileId asc,createTime desc")
    List<PageMark> getUnsyncedPageMarks(String bookId);

    /**
     * Orders by fileId and then contentId, unlike the other reads, which order by createTime
     * descending.
     */
    @Query("select * from note where bookId = :bookId and userId = :puid and operation != :operation order by fileId asc , contentId asc")
    List<PageMark> getPageMarksExcludingOperation(String bookId, String puid, int operation);

    @Query("select * from note where bookId = :bookId and userId = :puid order by fileId asc , createTime desc")
    List<PageMark> getPageMarksByUser(String bookId, String puid);

    /**
     * Not filtered by user, so rows of every user and of unsynced notes for that file are
     * included.
     */
    @Query("select * from note where bookId = :bookId and fileId = :fileId and operation != :operation order by fileId asc , createTime desc")
    List<PageMark> getPageMarksByFileExcludingOperation(String bookId, int fileId, int operation);

    @Query("select * from note where bookId = :bookId and fileId = :fileId order by fileId asc , createTime desc")
    List<PageMark> getPageMarksByFile(String bookId, int fileId);


    //保存页签
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertPageMark(PageMark pageMark);

    //保存或更新页签
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertPageMarkOrReplace(PageMark pageMark);

    //更新页签
    @Update
    int updatePageMark(PageMark pageMark);

    //更新页签
    @Update
    int updatePageMarkArray(PageMark... pageMark);

    //删除页签
    @Delete
    int deletePageMark(PageMark pageMark);

    /**
     * Deletes by bookId and uuid rather than by primary key, and returns the count removed, which
     * is zero when nothing matches.
     */
    @Query("delete from note where bookId = :bookId and uuid = :uuid")
    int deleteByUuid(String bookId,String uuid);

    //更新页签
    @Update
    int updatePageMarks(List<PageMark> pageMarks);


}
