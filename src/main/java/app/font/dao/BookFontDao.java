/*
 * Declares the Room data-access interface for BookFont rows: it inserts, updates and deletes by
 * primary key, deletes by id, and looks up rows by objectId or returns the whole table. Room
 * generates the implementation. Both insert methods carry the same REPLACE strategy, so they
 * behave identically and return the new row id.
 */
package app.font.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.reader.epub.BookFont;

import java.util.List;

@Dao
public interface BookFontDao {

    // 插入一个实体，如果 UNIQUE 冲突则替换（id 已存在时替换）
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(BookFont item);

    // 插入或替换（等同于 REPLACE）
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(BookFont item);

    // 更新（会根据 PrimaryKey 更新）
    @Update
    int update(BookFont item);

    /**
     * Updates each given entity whose primary key matches an existing row and returns the total
     * number of rows changed; entities with no matching row are skipped.
     */
    @Update
    int updateAll(BookFont... items);

    // 根据实体对象删除（根据主键删除）
    @Delete
    int delete(BookFont item);

    // 根据 id 删除
    @Query("delete from BookFont where id = :id")
    int deleteById(int id);

    // 查询单条（按 objectId）
    @Query("select * from BookFont where objectId = :objectId")
    BookFont findByObjectId(String objectId);

    // 查询全部
    @Query("select * from BookFont")
    List<BookFont> getAll();

    /**
     * Behaves the same as updateAll but takes a List, returning the count of rows actually
     * updated.
     */
    @Update
    int updateList(List<BookFont> fonts);
}
