/*
 * Stores ResControl records in the resControl table of the shared app database, one row per
 * object, and reads them back by cataId. One shared instance comes from getInstance. replaceAll
 * swaps the whole table contents, and toValues and controlMapper convert between objects and rows
 * using the same nine column names.
 */
package app.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.resource.ResControl;

import java.util.List;

import app.database.MainDao;

public class ResControlDao extends MainDao {
    public static volatile ResControlDao instance;

    public ResControlDao(Context context) {
        super(context);
    }
    /**
     * Lazily creates the shared instance from the application context, checking instance both
     * before and after taking the lock; the volatile field makes the finished object visible to
     * other threads once it is assigned.
     */
    public static ResControlDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    instance = new ResControlDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first row whose cataId matches, mapped by controlMapper, or null when no row
     * matches.
     */
    public ResControl findByCataId(String cataId) {
        SQLiteDatabase db = database.openWritableDatabase();
        ResControl result = null;
        Cursor cursor = db.query("resControl", ResControlTable.columnNames, "cataId = ?", new String[]{cataId}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            result = controlMapper.mapRow(cursor);
        }
        cursor.close();
        return result;
    }



    /**
     * Deletes every row and then inserts one row per list entry inside one transaction, which is
     * committed only after the last insert has run; an empty list leaves the table empty.
     */
    public void replaceAll(List<ResControl> controlList) {
        SQLiteDatabase db = database.openWritableDatabase();
        db.beginTransaction();
        db.delete("resControl", null, null);
        for (ResControl resControl : controlList) {
            ContentValues values = toValues(resControl);
            db.insert("resControl", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }



    /**
     * Maps each field to its column, with the usable value stored under usableUrl; these names
     * must match the ones controlMapper reads back.
     */
    public final ContentValues toValues(ResControl resControl) {
        ContentValues values = new ContentValues();
        values.put("accountKey", resControl.getAccountKey());
        values.put("available", resControl.getAvailable());
        values.put("cataId", resControl.getCataid());
        values.put("cataName", resControl.getCataName());
        values.put("loginId", resControl.getLoginId());
        values.put("loginUrl", resControl.getLoginUrl());
        values.put("needLogin", resControl.getNeedLogin());
        values.put("otherConfig", resControl.getOtherConfig());
        values.put("usableUrl", resControl.getUsable());
        return values;
    }

    public final RowMapper<ResControl> controlMapper = new AbstractRowMapper<ResControl>() {
        @Override
        public ResControl mapRow(Cursor cursor) throws SQLiteException {
            ResControl resControl = new ResControl();
            resControl.setAccountKey(getString(cursor,"accountKey"));
            resControl.setCataid(getString(cursor,"cataId"));
            resControl.setCataName(getString(cursor,"cataName"));
            resControl.setAvailable(getInt(cursor,"available"));
            resControl.setLoginId(getInt(cursor,"loginId"));
            resControl.setLoginUrl(getString(cursor,"loginUrl"));
            resControl.setNeedLogin(getInt(cursor,"needLogin"));
            resControl.setOtherConfig(getString(cursor,"otherConfig"));
            resControl.setUsable(getString(cursor,"usableUrl"));
            return resControl;
        }
    };
}
