/*
 * Maps classify URIs under the application's ".dao" authority onto the t_classifys table.
 * registerUris adds three patterns to the UriMatcher, and delete, insert, query and update switch
 * on the resulting code, using the database from getDatabase(). A classify is addressed by its
 * uuid rather than by _id, and classify/queryID looks up uuids by name. Unhandled codes throw
 * IllegalArgumentException from every method, query included.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.ProviderModel;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import appinfo.AppInfo2;

@NBSInstrumented
public class ClassifyProvider extends ProviderModel {
    public static final int CLASSIFYS = 1;
    public static final int CLASSIFY_ID = 2;
    public static final int CLASSIFY_QUERY_ID = 3;

    /**
     * Public URIs that callers use to reach these patterns; CLASSIFY_URI ends with a slash and
     * gets a uuid appended to address one classify.
     */
    public static final Uri CLASSIFYS_URI = Uri.parse("content://" + getAuthority() + "/classifys");
    public static final Uri CLASSIFY_URI = Uri.parse("content://" + getAuthority() + "/classify/");
    public static final Uri CLASSIFY_QUERY_ID_URI = Uri.parse("content://" + getAuthority() + "/classify/queryID");

    public static String getAuthority() {
        return AppInfo2.getApplicationId() + ".dao";
    }

    @Override
    public void registerUris() {
        UriMatcher uriMatcher = getUriMatcher();

        uriMatcher.addURI(getAuthority(), "classifys", CLASSIFYS);
        uriMatcher.addURI(getAuthority(), "classify/queryID", CLASSIFY_QUERY_ID);
        uriMatcher.addURI(getAuthority(), "classify/*", CLASSIFY_ID);
    }

    @Override
    public int delete(int matchCode, Uri uri, String s, String[] strings) {
        int count = -1;
        switch (matchCode) {
            case CLASSIFY_ID:
                SQLiteDatabase db = getDatabase();
                // Deleting one classify binds the uuid from the path and ignores any caller
                // clause.
                count = NBSSQLiteInstrumentation.delete(db, "t_classifys", "uuid=?", new String[]{uri.getLastPathSegment()});
                break;
            case CLASSIFYS:
                SQLiteDatabase db1 = getDatabase();
                count = NBSSQLiteInstrumentation.delete(db1, "t_classifys", s, strings);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }

        return count;
    }

    @Override
    public Uri insert(int matchCode, Uri uri, ContentValues contentValues) {

        switch (matchCode) {
            case CLASSIFYS:
                // Any _id or orderBy the caller supplied is overwritten with 0 before the insert.
                contentValues.put("_id", "0");
                contentValues.put("orderBy", "0");
                SQLiteDatabase db = getDatabase();
                // uuid is the null-column hack. A failed insert throws instead of returning -1,
                // and the row id is not used.
                NBSSQLiteInstrumentation.insertOrThrow(db, "t_classifys", "uuid", contentValues);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);

        }
        // The returned URI is built from the uuid in the values, not from the row id.
        Uri insertUri = Uri.withAppendedPath(CLASSIFY_URI, "/" + contentValues.get("uuid"));
        return insertUri;

    }

    @Override
    public Cursor query(int matchCode, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (matchCode) {
            case CLASSIFY_ID:
                // The uuid from the path is escaped as a quoted literal, and the caller's
                // selection is ANDed on in parentheses; sortOrder is ignored in this branch.
                String where = "uuid=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    where += " and (" + selection + ")";
                }

                SQLiteDatabase db1 = getDatabase();
                cursor = NBSSQLiteInstrumentation.query(db1, "t_classifys", projection, where, selectionArgs, null, null, null);
                break;
            case CLASSIFYS:

                SQLiteDatabase db = getDatabase();

                // Without an explicit order, categories come back sorted by insertTime ascending.
                if (sortOrder == null)
                    sortOrder = "insertTime";
                cursor = NBSSQLiteInstrumentation.query(db, "t_classifys", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CLASSIFY_QUERY_ID:
                // Projection, selection and sortOrder are ignored here, and selectionArgs must
                // hold exactly the name; for example, {"Novels"} returns the uuid of every row
                // with that name.
                String sql = "select uuid from t_classifys where name=?";
                SQLiteDatabase db2 = getDatabase();
                cursor = NBSSQLiteInstrumentation.rawQuery(db2, sql, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);

        }

        // Unlike BookProvider.query, errors here are not caught and reach the caller.
        return cursor;
    }

    @Override
    public int update(int matchCode, Uri uri, ContentValues contentValues, String s, String[] strings) {
        int count = -1;
        // Only the collection URI supports updates, with rows chosen by the caller's clause; a
        // classify/<uuid> URI throws.
        switch (matchCode) {
            case CLASSIFYS:

                SQLiteDatabase db = getDatabase();
                count = NBSSQLiteInstrumentation.update(db, "t_classifys", contentValues, s, strings);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return count;
    }
}
