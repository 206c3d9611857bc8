/*
 * Stores and reads per-user log records in the ppt_log SQLite table, whose columns PptLogSchema
 * defines. The constructor makes sure the table exists. insertLog turns an IClassOption into
 * ContentValues through toContentValues, and listLogs reads rows back through the logReader
 * mapper, oldest first. Records are grouped by the pair of userId and uniqueId: deleteLog removes
 * every row for one pair, while listUniqueIds returns the distinct uniqueIds across all users.
 * Both list methods catch every exception and return whatever they had collected.
 */
package app.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.fanya.model.IClassOption;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import app.database.MainDao;

@NBSInstrumented
public class ClassOptionLogDao extends MainDao {

    /**
     * Builds a new IClassOption from the cursor's current row by column name. It reads the same
     * four columns that toContentValues writes, so a column rename must be made here, there and in
     * PptLogSchema.
     */
    public static final RowMapper<IClassOption> logReader = new AbstractRowMapper<IClassOption>() {
        @Override
        public IClassOption mapRow(Cursor rs) throws SQLiteException {
            IClassOption classOptionLog = new IClassOption();
            classOptionLog.setUserId(getString(rs, "userId"));
            classOptionLog.setInsertTime(getLong(rs, "insert_time"));
            classOptionLog.setUniqueId(getString(rs, "uniqueId"));
            classOptionLog.setLogData(getString(rs, "log_data"));
            return classOptionLog;
        }
    };
    /**
     * Where clause shared by deleteLog and listLogs. Its two placeholders are bound in order to
     * userId and then uniqueId, and both methods build their argument arrays in that order.
     */
    public String uniqueSelection = "userId = ? AND uniqueId = ? ";

    public ClassOptionLogDao(Context app) {
        super(app);
        // Opening the writable database here lets createTable run before any other method touches
        // ppt_log.
        SQLiteDatabase db = database.openWritableDatabase();
        DaoHelper.createTable(db, new PptLogSchema(), "ppt_log");
    }

    public long insertLog(IClassOption classOptionLog) {
        ContentValues values = toContentValues(classOptionLog);
        SQLiteDatabase db = database.openWritableDatabase();
        // When db is an SQLiteDatabase, the insert goes through the instrumented wrapper. The
        // method returns whatever row id that call reports.
        return !(db instanceof SQLiteDatabase) ? db.insert("ppt_log", null, values)
                : NBSSQLiteInstrumentation.insert(db, "ppt_log", null, values);
    }

    public int deleteLog(String userId, String uniqueId) {
        SQLiteDatabase db = database.openWritableDatabase();
        return !(db instanceof SQLiteDatabase)
                ? db.delete("ppt_log", uniqueSelection, new String[]{userId, uniqueId})
                : NBSSQLiteInstrumentation.delete(db, "ppt_log", uniqueSelection, new String[]{userId, uniqueId});
    }

    public List<String> listUniqueIds() {
        List<String> ids = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            // GROUP BY yields one row per distinct uniqueId regardless of user. For example, rows
            // (u1,A), (u2,A) and (u1,B) give the two ids A and B.
            String sql = "select uniqueId FROM ppt_log GROUP BY uniqueId";
            if (!(db instanceof SQLiteDatabase)) {
                c = db.rawQuery(sql, null);
            } else {
                c = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            }
            while (c != null && c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndex("uniqueId")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }

    public List<IClassOption> listLogs(String userId, String uniqueId) {
        List<IClassOption> logs = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            String sql = uniqueSelection;
            if (!(db instanceof SQLiteDatabase)) {
                // A null column list selects every column, so logReader can find each one by name.
                // Sorting by insert_time ASC returns entries oldest first.
                c = db.query("ppt_log", null, sql, new String[]{userId, uniqueId}, null, null, "insert_time ASC");
            } else {
                c = NBSSQLiteInstrumentation.query(db, "ppt_log", null, sql, new String[]{userId, uniqueId}, null, null, "insert_time ASC");
            }
            while (c != null && c.moveToNext()) {
                logs.add(logReader.mapRow(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return logs;
    }

    /**
     * insert_time is taken from the model rather than the clock, so the order listLogs returns
     * depends on callers setting it.
     */
    public ContentValues toContentValues(IClassOption classOptionLog) {
        ContentValues values = new ContentValues();
        values.put("userId", classOptionLog.getUserId());
        values.put("uniqueId", classOptionLog.getUniqueId());
        values.put("log_data", classOptionLog.getLogData());
        values.put("insert_time", classOptionLog.getInsertTime());
        return values;
    }
}
