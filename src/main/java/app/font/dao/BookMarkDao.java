/*
 * Declares the bookmark inserts, updates, deletes and queries that Room implements over the
 * bookMark table. Each query that returns a list sorts it by fileId ascending, then by createTime
 * descending within each file.
 */
package app.font.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.reader.epub.mark.BookMarks;

import java.util.List;

@Dao
public interface BookMarkDao {
    /**
     * Both insert methods use REPLACE, so an existing row with the same key is overwritten rather
     * than rejected; each returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insertMark(BookMarks bookMarks);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertMarkOrReplace(BookMarks bookMarks);

    @Delete
    public int deleteMark(BookMarks bookMarks);

    @Update
    public int updateMark(BookMarks bookMarks);

    @Update
    public int updateMarkList(List<BookMarks> bookMarkList);

    @Update
    public int updateMarkArray(BookMarks... bookMarksArr);

    @Query("select * from bookMark where bookId = :bookId and userId = '' order by fileId asc,createTime desc")
    public List<BookMarks> getMarksByBook(String bookId);

    @Query("select * from bookMark where bookId = :bookId and userId = :puid order by fileId asc , createTime desc")
    List<BookMarks> getMarksByUser(String bookId,String puid);

    /**
     * Works like getMarksByUser but drops rows whose operation equals the given value.
     */
    @Query("select * from bookMark where bookId = :bookId and userId = :puid and operation != :operation order by fileId asc , createTime desc")
    List<BookMarks> getMarksByUserExcludingOperation(String bookId,String puid,int operation);

    @Query("select * from bookMark where uuid = :uuid")
    BookMarks getMarkByUuid(String uuid);

    @Query("select * from bookMark where uuid = :uuid and bookId = :bookId")
    BookMarks getMarkByUuidAndBook(String uuid, String bookId);

    /**
     * Deletes only rows where both bookId and uuid match, and returns how many were removed.
     */
    @Query("delete from bookMark where bookId = :bookId and uuid = :uuid")
    int deleteMarkByUuid(String bookId,String uuid);

}
