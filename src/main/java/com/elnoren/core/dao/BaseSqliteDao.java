package com.elnoren.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据库Dao基类
 * 
 */
@NBSInstrumented
public abstract class BaseSqliteDao extends BaseDao {
    /**
     * 更新数据库线程锁
     */
    public final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Shared read lock, so any number of reads run together; the write lock waits until no read or
     * write holds the pair.
     */
    public final Lock writeLock = rwLock.writeLock();
    public final Lock readLock = rwLock.readLock();

    /**
     * 打开数据库
     * 
     * @param readOnly
     * @return
     */
    public abstract SQLiteDatabase openDatabase(boolean readOnly);

    // 查询
    // ---------------------------------------------------------------------------------------------------------

    /**
     * 根据SQL语句查询数据库
     * 
     * @param queryString
     * @param handler
     */
    public void queryWithHandler(String queryString, RowHandler handler) throws SQLiteException {
        // A null argument array means the SQL must contain no ? placeholders.
        queryWithArgs(queryString, null, handler);
    }

    /**
     * 根据SQL语句和查询参数查询数据库
     * 
     * @param queryString
     * @param arg
     * @param handler
     */
    public void queryWithArg(String queryString, String arg, RowHandler handler) throws SQLiteException {
        // Wraps the single value as a one-element array, so the SQL must hold exactly one ?
        // placeholder.
        queryWithArgs(queryString, new String[] { arg }, handler);
    }

    /**
     * 根据SQL语句和查询参数查询数据库
     * 
     * @param queryString
     * @param queryArgs
     * @param handler
     */
    public void queryWithArgs(final String queryString, final String[] queryArgs, final RowHandler handler) throws SQLiteException {
        // Runs under the read lock, with the database opened read-only. The cursor is handed to
        // query(...) while the lock is still held and the database is still open.
        executeWithLock(true, new DbAction() {
            @Override
            public void run(SQLiteDatabase db) throws SQLiteException {
                // A non-null db is always a SQLiteDatabase, so this always goes through the
                // instrumentation wrapper. The plain rawQuery branch is reached only when db is
                // null.
                Cursor stmt = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) : db.rawQuery(queryString, queryArgs);
                query(stmt, handler);
            }
        });
    }

    /**
     * 查询浮点值
     * 
     * @param queryString
     * @return
     */
    public float queryFloat(String queryString) throws SQLiteException {
        return queryFloatWithArgs(queryString, null);
    }

    /**
     * 根据SQL语句和查询参数查询浮点值
     * 
     * @param queryString
     * @param arg
     * @return
     */
    public float queryFloatWithArg(String queryString, String arg) throws SQLiteException {
        return queryFloatWithArgs(queryString, new String[] { arg });
    }

    /**
     * 根据SQL语句和查询参数查询浮点值
     * 
     * @param queryString
     * @param queryArgs
     * @return
     */
    public float queryFloatWithArgs(String queryString, String[] queryArgs) throws SQLiteException {
        // Unlike the lock-wrapped methods, this opens the database directly and takes no lock
        // here. The cursor goes straight to queryForFloat.
        SQLiteDatabase db = openDatabase(true);
        try {
            Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) : db.rawQuery(queryString, queryArgs);
            return queryForFloat(cursor);
        } finally {
            db.close();
        }
    }

    /**
     * 查询整型值
     * 
     * @param queryString
     * @return
     */
    public int queryInt(String queryString) throws SQLiteException {
        return queryIntWithArgs(queryString, null);
    }

    /**
     * 根据SQL语句和查询参数查询整型值
     * 
     * @param queryString
     * @param arg
     * @return
     */
    public int queryIntWithArg(String queryString, String arg) throws SQLiteException {
        return queryIntWithArgs(queryString, new String[] { arg });
    }

    /**
     * 根据SQL语句和查询参数查询整型值
     * 
     * @param queryString
     * @param queryArgs
     * @return
     */
    public int queryIntWithArgs(String queryString, String[] queryArgs) throws SQLiteException {
        // Same pattern as queryFloatWithArgs: the database is opened directly and no lock is taken
        // here.
        SQLiteDatabase db = openDatabase(true);
        try {
            Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) : db.rawQuery(queryString, queryArgs);
            return queryForInt(cursor);
        } finally {
            db.close();
        }
    }

    /**
     * 查询长整型值
     * 
     * @param queryString
     * @return
     */
    public long queryLong(String queryString) throws SQLiteException {
        return queryLongWithArgs(queryString, null);
    }

    /**
     * 根据SQL语句和查询参数查询长整型值
     * 
     * @param queryString
     * @param args
     * @return
     */
    public long queryLongWithArg(String queryString, String args) throws SQLiteException {
        return queryLongWithArgs(queryString, new String[] { args });
    }

    /**
     * 根据SQL语句和查询参数查询长整型值
     * 
     * @param queryString
     * @param queryArgs
     * @return
     */
    public long queryLongWithArgs(String queryString, String[] queryArgs) throws SQLiteException {
        // Same pattern as queryFloatWithArgs: the database is opened directly and no lock is taken
        // here.
        SQLiteDatabase db = openDatabase(true);
        try {
            Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) : db.rawQuery(queryString, queryArgs);
            return queryForLong(cursor);
        } finally {
            db.close();
        }
    }

    /**
     * 查询短整型值
     * 
     * @param queryString
     * @return
     */
    public short queryShort(String queryString) throws SQLiteException {
        return queryShortWithArgs(queryString, null);
    }

    /**
     * 根据SQL语句和查询参数查询短整型值
     * 
     * @param queryString
     * @param arg
     * @return
     */
    public short queryShortWithArg(String queryString, String arg) throws SQLiteException {
        return queryShortWithArgs(queryString, new String[] { arg });
    }

    /**
     * 根据SQL语句和查询参数查询短整型值
     * 
     * @param queryString
     * @param queryArgs
     * @return
     */
    public short queryShortWithArgs(String queryString, String[] queryArgs) throws SQLiteException {
        // Same pattern as queryFloatWithArgs: the database is opened directly and no lock is taken
        // here.
        SQLiteDatabase db = openDatabase(true);
        try {
            Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) : db.rawQuery(queryString, queryArgs);
            return queryForShort(cursor);
        } finally {
            db.close();
        }
    }

    /**
     * 根据SQL语句查询字符串
     * 
     * @param queryString
     * @return
     */
    public String queryString(String queryString) throws SQLiteException {
        return queryStringWithArgs(queryString, null);
    }

    /**
     * 查找一条字符串
     * 
     * @param queryString
     * @param arg
     * @return
     */
    public String queryStringWithArg(String queryString, String arg) throws SQLiteException {
        return queryStringWithArgs(queryString, new String[] { arg });
    }

    /**
     * 查找一条字符串
     * 
     * @param queryString
     * @param queryArgs
     * @return
     */
    public String queryStringWithArgs(String queryString, String[] queryArgs) throws SQLiteException {
        // Same pattern as queryFloatWithArgs: the database is opened directly and no lock is taken
        // here.
        SQLiteDatabase db = openDatabase(true);
        try {
            Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) : db.rawQuery(queryString, queryArgs);
            return queryForString(cursor);
        } finally {
            db.close();
        }
    }

    /**
     * 更新
     * 
     * @param table
     * @param values
     */
    public int update(String table, ContentValues values, String whereClause) {
        // SQLiteDatabase is a final class, so this object can never be one. The call therefore
        // always goes to updateWithArgs with null where-arguments.
        return (Object) this instanceof SQLiteDatabase? NBSSQLiteInstrumentation.update((SQLiteDatabase)(Object)this,table, values, whereClause, null) : updateWithArgs(table, values, whereClause, null);
    }

    /**
     * 更新
     * 
     * @param table
     * @param values
     * @param whereClause
     * @param args
     */
    public int updateWithArg(final String table, final ContentValues values, final String whereClause, String args) {
        // A one-element array, so whereClause must hold exactly one ? placeholder.
        final String[] whereArgs = new String[] { args };
        // As in update, the instanceof test is always false, so this always delegates to
        // updateWithArgs.
        return (Object) this instanceof SQLiteDatabase? NBSSQLiteInstrumentation.update((SQLiteDatabase)(Object)this,table, values, whereClause, whereArgs) : updateWithArgs(table, values, whereClause, whereArgs);
    }

    /**
     * 更新
     * 
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int updateWithArgs(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        // Returns the row count reported by the update, boxed through executeForResult.
        return executeForResult(false, new DbCallable<Integer>() {
            @Override
            public Integer call(SQLiteDatabase db) throws SQLiteException {
                return db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.update(db,table, values, whereClause, whereArgs) :  db.update(table, values, whereClause, whereArgs);
            }
        });
    }

    /**
     * 是否存在该条记录
     * 
     * @param queryString
     * @return
     */
    public boolean exist(String queryString) throws SQLiteException {
        return existWithArgs(queryString, null);
    }

    /**
     *
     * @param table
     * @param whereClause
     * @return the number of rows affected if a whereClause is passed in, 0
     * otherwise. To remove all rows and get a count pass "1" as the
     * whereClause.
     */
    public int delete(String table, String whereClause) {
        // SQLiteDatabase is final, so this always delegates to deleteWithArgs. Passing "1" as
        // whereClause removes every row and still returns a count.
        return (Object) this instanceof SQLiteDatabase? NBSSQLiteInstrumentation.delete((SQLiteDatabase)(Object)this,table, whereClause, null) : deleteWithArgs(table, whereClause, null);
    }
    /**
     *
     * @param table
     * @param whereClause
     * @param whereArgs
     * @return the number of rows affected if a whereClause is passed in, 0
     * otherwise. To remove all rows and get a count pass "1" as the
     * whereClause.
     */
    public int deleteWithArgs(final String table, final String whereClause, final String[] whereArgs) {
         // The database is closed inside executeForResult after call returns, so only the int
         // result leaves this block.
         return executeForResult(false, new DbCallable<Integer>() {
            @Override
            public Integer call(SQLiteDatabase db) throws SQLiteException {

                int result = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db,table, whereClause, whereArgs) : db.delete(table, whereClause, whereArgs);
                return result;
            }
        });
    }

    /**
     * 是否存在该条记录
     * 
     * @param queryString
     * @param arg
     * @return
     */
    public boolean existWithArg(String queryString, String arg) throws SQLiteException {
        return existWithArgs(queryString, new String[] { arg });
    }

    /**
     * 是否存在该条记录
     * 
     * @param queryString
     * @param args
     * @return
     */
    public boolean existWithArgs(final String queryString, final String[] args) throws SQLiteException {
        // exist(stmt) reads the cursor before executeForResult closes the database.
        return executeForResult(true, new DbCallable<Boolean>() {
            @Override
            public Boolean call(SQLiteDatabase db) throws SQLiteException {
                Cursor stmt = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, args) : db.rawQuery(queryString, args);
                return exist(stmt);
            }
        });
    }

    /**
     * 查找一条记录
     * 
     * @param <T>
     * @param queryString
     * @param rowMapper
     * @return
     */
    public <T> T queryMapped(String queryString, RowMapper<T> rowMapper) throws SQLiteException {
        return queryMappedWithArgs(queryString, null, rowMapper);
    }

    /**
     * 查找一条记录
     * 
     * @param <T>
     * @param queryString
     * @param arg
     * @param rowMapper
     * @return
     */
    public <T> T queryMappedWithArg(String queryString, String arg, RowMapper<T> rowMapper) throws SQLiteException {
        return queryMappedWithArgs(queryString, new String[] { arg }, rowMapper);
    }

    /**
     * 查找一条记录
     * 
     * @param <T>
     * @param queryString
     * @param queryArgs
     * @param rowMapper
     * @return
     */
    public <T> T queryMappedWithArgs(final String queryString, final String[] queryArgs, final RowMapper<T> rowMapper) throws SQLiteException {
        // Only the value that get(...) builds from the cursor is returned. The cursor's database
        // is closed once call returns.
        return executeForResult(true, new DbCallable<T>() {
            @Override
            public T call(SQLiteDatabase db) throws SQLiteException {
                Cursor cursor = db instanceof SQLiteDatabase ?  NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) :  db.rawQuery(queryString, queryArgs);
                return get(cursor, rowMapper);
            }
        });
    }

    /**
     * Convenience method for inserting a row into the database.
     *
     * @param table the table to insert the row into
     * @param nullColumnHack optional; may be <code>null</code>.
     *            SQL doesn't allow inserting a completely empty row without
     *            naming at least one column name. If your provided <code>values</code>
     *            is empty, no column names are known and an empty row can't be
     *            inserted. If not set to null, the <code>nullColumnHack</code>
     *            parameter provides the name of nullable column name to
     *            explicitly insert a NULL into in the case where your
     *            <code>values</code> is empty.
     * @param values this map contains the initial column values for the row.
     *            The keys should be the column names and the values the column
     *            values
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public long insert(final String table, final String nullColumnHack, final ContentValues values) {
        // Returns the new row ID, or -1 when the insert fails.
        return executeForResult(false, new DbCallable<Long>() {
            @Override
            public Long call(SQLiteDatabase db) throws SQLiteException {
                return db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.insert(db,table, nullColumnHack, values) :  db.insert(table, nullColumnHack, values);
            }
        });
    }

    /**
     * 查找一条记录
     * 
     * @param queryString
     * @param rowExtractor
     */
    public <T> T queryExtracted(String queryString, RowExtractor<T> rowExtractor) throws SQLiteException {
        return queryExtractedWithArgs(queryString, null, rowExtractor);
    }

    /**
     * 查找一条记录
     * 
     * @param queryString
     * @param arg
     * @param rowExtractor
     */
    public <T> T queryExtractedWithArg(String queryString, String arg, RowExtractor<T> rowExtractor) throws SQLiteException {
        return queryExtractedWithArgs(queryString, new String[] { arg }, rowExtractor);
    }

    /**
     * 查询列表
     * 
     * @param queryString
     * @param queryArgs
     * @param rowExtractor
     */
    public <T> T queryExtractedWithArgs(final String queryString, final String[] queryArgs, final RowExtractor<T> rowExtractor) throws SQLiteException {
        // The extractor's result must not depend on the cursor staying open, because the database
        // is closed right after.
        return executeForResult(true, new DbCallable<T>() {
            @Override
            public T call(SQLiteDatabase db) throws SQLiteException {
                Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) :  db.rawQuery(queryString, queryArgs);
                return query(cursor, rowExtractor);
            }
        });
    }

    /**
     * 查询列表
     * 
     * @param <T>
     * @param queryString
     * @param rowMapper
     * @return
     */
    public <T> List<T> queryList(String queryString, RowMapper<T> rowMapper) throws SQLiteException {
        // The cast to String[] picks this overload, since null alone would match any array
        // parameter.
        return queryListWithArgs(queryString, (String[]) null, rowMapper);
    }

    /**
     * 查询列表
     * 
     * @param <T>
     * @param queryString
     * @param arg
     * @param rowMapper
     * @return
     */
    public <T> List<T> queryListWithArg(String queryString, String arg, RowMapper<T> rowMapper) throws SQLiteException {
        return queryListWithArgs(queryString, new String[] { arg }, rowMapper);
    }

    /**
     * 查询列表
     * 
     * @param <T>
     * @param queryString
     * @param queryArgs
     * @param rowMapper
     * @return
     */
    public <T> List<T> queryListWithArgs(final String queryString, final String[] queryArgs, final RowMapper<T> rowMapper) throws SQLiteException {
        // The list is created outside the callback so the anonymous DbAction can fill it. It is
        // empty when no rows match.
        final List<T> rows = new ArrayList<T>();
        executeWithLock(true, new DbAction() {
            @Override
            public void run(SQLiteDatabase db) throws SQLiteException {
                Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.rawQuery(db,queryString, queryArgs) : db.rawQuery(queryString, queryArgs);
                query(rows, cursor, rowMapper);
            }
        });
        // Returned after the lock is released. It holds mapped objects only, not cursor data.
        return rows;
    }

    /**
     * 执行SQL
     * 
     * @param sql
     */
    public void execSql(final String sql) {
        // false selects the write lock, so this statement never overlaps any read or write made
        // through this DAO's lock methods.
        executeWithLock(false, new DbAction() {
            @Override
            public void run(SQLiteDatabase db) throws SQLiteException {
                if (db instanceof SQLiteDatabase){
                    NBSSQLiteInstrumentation.execSQL(db,sql);
                }else{
                    db.execSQL(sql);
                }
            }
        });
    }

    /**
     * 执行SQL
     * 
     * @param sql
     * @param queryArgs
     */
    public void execSqlWithArgs(final String sql, final String[] queryArgs) {
        // The write lock is exclusive for the whole execution. queryArgs bind to ? placeholders in
        // order.
        executeWithLock(false, new DbAction() {
            @Override
            public void run(SQLiteDatabase db) throws SQLiteException {
                if (db instanceof SQLiteDatabase){
                    NBSSQLiteInstrumentation.execSQL(db,sql, queryArgs);
                }else{
                    db.execSQL(sql, queryArgs);
                }
            }
        });
    }

    /**
     * 数据库操作接口
     */
    public interface DbCallable<T> {
        /**
         * 表操作
         * 
         * @param db 数据库对象
         * @return 表操作后返回的对象
         * 
         */
        T call(SQLiteDatabase db) throws SQLiteException;
    }

    /**
     * 数据库操作接口
     */
    public interface DbAction {
        /**
         * 表操作
         * 
         * @param db 数据库对象
         */
        void run(SQLiteDatabase db) throws SQLiteException;
    }

    /**
     * 对数据库执行操作，并且有返回结果
     * 
     * @param checkAllowed true时使用读锁并以只读方式打开数据库，false时使用写锁
     * @param process 要执行的数据库操作
     * @return process执行的结果
     */
    public final <T> T executeForResult(boolean checkAllowed, DbCallable<T> process) {
        // true gives the shared read lock and a read-only open; false gives the exclusive write
        // lock and a writable open.
        Lock lock = checkAllowed ? readLock : writeLock;
        // The lock is taken before opening, so the open and close happen inside the same critical
        // section.
        lock.lock();
        SQLiteDatabase db = null;
        try {
            db = openDatabase(checkAllowed);
            return process.call(db);
        } finally {
            // The database is closed before the lock is released. The next lock holder therefore
            // opens its own handle instead of sharing this one.
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

    /**
     * 对数据库执行操作，并且没有返回结果
     * 
     * @param checkAllowed true时使用读锁并以只读方式打开数据库，false时使用写锁
     * @param process 要执行的数据库操作
     */
    public final void executeWithLock(boolean checkAllowed, DbAction process) {
        // Same locking rule as executeForResult: true gives the read lock and a read-only open,
        // false gives the write lock.
        Lock lock = checkAllowed ? readLock : writeLock;
        lock.lock();
        SQLiteDatabase db = null;
        try {
            db = openDatabase(checkAllowed);
            process.run(db);
        } finally {
            // Close precedes unlock, as in executeForResult, and runs even if process.run throws.
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }
}
