/*
 * Reads and writes petal standard value rows in the flowerstandanrdvalue table through the
 * database helper inherited from MainDao. toContentValues turns a PetalStandardValueItem into
 * columns for writing, and rowMapper turns a cursor row back into an item. saveItem is an
 * insert-or-update keyed by flower type, petal and stage: existsItem looks for a matching row,
 * then updateItem or insertItem writes it. Write methods are synchronized on the shared instance
 * from getInstance, while the query methods are not.
 */
package flower.standard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.MainDao;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.resource.flower.PetalStandardValueItem;

import java.util.List;

public class FlowerStandardDao extends MainDao {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile FlowerStandardDao instance;

    public FlowerStandardDao(Context context) {
        super(context);
    }

    public static FlowerStandardDao getInstance(Context context) {
        if (instance == null) {
            synchronized (FlowerStandardDao.class) {
                if (instance == null) {
                    // Built from the application context; later calls ignore their own context and
                    // return this first instance.
                    instance = new FlowerStandardDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Column names here must match FlowerStandardTable; neither id nor petalsImg is written.
     */
    public final ContentValues toContentValues(PetalStandardValueItem item) {
        ContentValues values = new ContentValues();
        values.put("petals", item.getPetals());
        values.put("stage", item.getStage());
        values.put("ftype", item.getFlowerType());
        values.put("svalue", item.getSvalue());
        values.put("evalue", item.getEvalue());
        values.put("PERCENTAGE", item.getPercentage());
        return values;
    }

    public synchronized boolean deleteAll() {
        SQLiteDatabase db = database.openWritableDatabase();
        // A null where clause removes every row; returns false when the table was already empty.
        int rows = db.delete("flowerstandanrdvalue", null, null);
        return rows > 0;
    }

    public synchronized boolean deleteByFlowerType(String ftype) {
        SQLiteDatabase db = database.openWritableDatabase();
        String where = "ftype = ? ";
        String[] whereValues = new String[]{ftype};
        // Returns true only if at least one row had that flower type.
        int rows = db.delete("flowerstandanrdvalue", where, whereValues);
        return rows > 0;
    }

    /**
     * Reads each column by name as an int, so a row from queryByFlowerType or any full-column
     * query maps to one item.
     */
    public final RowMapper<PetalStandardValueItem> rowMapper = new AbstractRowMapper<PetalStandardValueItem>() {

        @Override
        public PetalStandardValueItem mapRow(Cursor cursor) throws SQLiteException {
            PetalStandardValueItem value = new PetalStandardValueItem();
            value.setFlowerType(getInt(cursor, "ftype"));
            value.setPetals(getInt(cursor, "petals"));
            value.setStage(getInt(cursor, "stage"));
            value.setSvalue(getInt(cursor, "svalue"));
            value.setEvalue(getInt(cursor, "evalue"));
            value.setPercentage(getInt(cursor, "PERCENTAGE"));
            return value;
        }
    };

    public List<PetalStandardValueItem> queryByFlowerType(int ftype) {
        SQLiteDatabase db = database.openReadableDatabase();
        // The int type is bound as a string argument; rows come back sorted by petals, then stage,
        // e.g. (1,1), (1,2), (2,1).
        String[] whereValues = new String[]{"" + ftype};
        String sqlWhere = "ftype = ? ";
        String order = "petals, stage";
        Cursor cursor = db.query("flowerstandanrdvalue", null, sqlWhere, whereValues, null, null, order);
        return query(cursor, rowMapper);
    }

    public synchronized boolean insertItem(PetalStandardValueItem item) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toContentValues(item);
        // insert returns -1 when the row cannot be written, so only a positive row id counts as
        // success.
        long rowId = db.insert("flowerstandanrdvalue", null, values);
        return rowId > 0;
    }

    public synchronized boolean saveItem(PetalStandardValueItem item) {
        // Holding this object's lock across the check and the write keeps another synchronized
        // writer on the same instance from inserting the same key in between.
        if (existsItem(item)) {
            return updateItem(item);
        } else {
            return insertItem(item);
        }
    }

    public boolean hasAny() {
        final SQLiteDatabase db = database.openReadableDatabase();
        // True as soon as the table holds any row at all.
        Cursor cursor = db.query("flowerstandanrdvalue", null, null, null, null, null, null);
        return exist(cursor);
    }

    public boolean existsItem(PetalStandardValueItem item) {
        final SQLiteDatabase db = database.openReadableDatabase();
        String whereString = "ftype = ? and petals = ? and stage = ?";
        // The lookup key is the same flower type, petal and stage triple that updateItem matches
        // on.
        String whereValues[] = new String[]{"" + item.getFlowerType(), "" + item.getPetals(), "" + item.getStage()};
        Cursor cursor = db.query("flowerstandanrdvalue", null, whereString, whereValues, null, null, null);
        return exist(cursor);
    }

    public boolean typesExist(int testType, int matchType) {
        final SQLiteDatabase db = database.openReadableDatabase();
        // The two types are written into the clause directly, e.g. 1 and 3 give "ftype = 1 or
        // ftype = 3", so the result is true if either type has rows.
        String whereString = "ftype = " + testType + " or ftype = " + matchType;
        Cursor cursor = db.query("flowerstandanrdvalue", null, whereString, null, null, null, null);
        return exist(cursor);
    }

    public synchronized boolean updateItem(PetalStandardValueItem item) {
        final SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toContentValues(item);
        String whereString = "ftype = ? and petals = ? and stage = ?";
        String whereValues[] = new String[]{"" + item.getFlowerType(), "" + item.getPetals(), "" + item.getStage()};
        // Every row matching the triple is overwritten, and the key columns are rewritten with
        // their same values.
        int rows = db.update("flowerstandanrdvalue", values, whereString, whereValues);
        return rows > 0;
    }
}
