/*
 * Stores favorite entries in SQLite, one table per owner, named "favorite" plus the URL-encoded
 * owner and wrapped in double quotes. getInstance keeps one DAO per encoded owner in a static map,
 * and the constructor prepares that owner's table before any query runs. Writes build rows with
 * toContentValues, reads rebuild entries with fromCursor, and both use the same column names. save
 * looks up newsID first to choose between update and insert. Database exceptions are printed and
 * turned into false, null, zero or empty results rather than thrown. The writing methods are
 * synchronized on the instance and the reading ones are not.
 */
package app.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.gartetor.document.RssFavoriteInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 收藏
 */

public class FavoriteDao {

    /**
     * Cache of DAOs keyed by URL-encoded owner, created lazily inside the class-locked
     * getInstance.
     */
    public static Map<String, FavoriteDao> instances;
    public RssDatabase dbHelper;
    /**
     * Owner string as passed to the constructor (already encoded when built through getInstance);
     * it is spliced into every table name and written to each row's owner column by
     * toContentValues.
     */
    public String owner;

    public FavoriteDao(Context context, String newOwner) {
        this.dbHelper = RssDatabase.getInstance(context);
        this.owner = newOwner;
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            // Passes the favorite schema and the quoted per-owner table name to
            // DaoHelper.createTable; if this throws, the error is printed and the DAO is still
            // built.
            DaoHelper.createTable(db, new RssDbSchema.FavoriteTable(), "\"favorite" + newOwner + "\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the owner before the lookup, so "a b" becomes "a+b" and "x@y" becomes "x%40y"; if
     * encoding throws, the raw owner is used as the key and table suffix.
     */
    public static synchronized FavoriteDao getInstance(Context context, String newOwner) {
        if (instances == null) instances = new HashMap<>();
        try {
            newOwner = URLEncoder.encode(newOwner, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Owners that encode to the same string share one DAO and one table.
        FavoriteDao instance = instances.get(newOwner);
        if (instance == null) {
            instance = new FavoriteDao(context.getApplicationContext(), newOwner);
            instances.put(newOwner, instance);
        }
        return instance;
    }

    /**
     * Returns true only when at least one row with this newsID was removed; a closed database or a
     * thrown exception gives false.
     */
    public synchronized boolean deleteById(String newsId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        int count = 0;
        try {
            count = db.delete("\"favorite" + owner + "\"", "newsID = ?", new String[]{newsId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * 删除收藏
     *
     * @param newsId 收藏id
     * @param loginUid   登录用户id
     */
    public synchronized boolean removeFavorite(String newsId, String loginUid) {
        // With a null loginUid the row is deleted outright; otherwise loginUid is dropped from the
        // stored entry's owners, and the row is deleted once no owner remains or rewritten when
        // some remain.
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        int count;

        if (loginUid == null) {
            try {
                count = db.delete("\"favorite" + owner + "\"", "newsID = ?", new String[]{newsId});
                if (count <= 0)
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // A missing row gives false before any write is tried.
            RssFavoriteInfo fi = getByNewsId(newsId);
            if (fi == null) {
                return false;
            }
            if (fi.isOneOwner(loginUid)) {
                fi.deleteOneOwner(loginUid);
            }
            // A null or empty owner after removal means nobody still holds the favorite, so the
            // whole row goes.
            if (fi.getOwner() == null || fi.getOwner().equals("")) {
                try {
                    count = db.delete("\"favorite" + owner + "\"", "newsID = ?", new String[]{newsId});
                    if (count <= 0)
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                try {
                    // Rewrites the row from the modified entry, matched by its newsID; zero rows
                    // changed counts as failure.
                    count = db.update("\"favorite" + owner + "\"", toContentValues(fi), "newsID = ?", new String[]{fi.getNewsId()});
                    if (count <= 0)
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // Reached only after a delete or update touched at least one row.
        return true;
    }

    public synchronized boolean clear() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        int count = 0;
        try {
            // A null where clause removes every row, so an already empty table also returns false.
            count = db.delete("\"favorite" + owner + "\"", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * String.valueOf on a null id yields the text "null", so a null id matches only rows whose
     * newsID is that text.
     */
    public boolean exists(String id) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("\"favorite" + owner + "\"", null, "newsID = ?", new String[]{String.valueOf(id)}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null)
            return false;
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Returns null when the database is closed, and an empty list when the query fails or finds no
     * rows.
     */
    public List<RssFavoriteInfo> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }
        List<RssFavoriteInfo> favoriteInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // the ordering clause is appended to the table name
            cursor = db.query("\"favorite" + owner + "\"" + " order by RowId desc", null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null)
            return favoriteInfoList;
        // Closes the cursor before the early return so an empty result does not leave it open.
        if (cursor.getCount() == 0) {
            cursor.close();
            return favoriteInfoList;
        }
        while (cursor.moveToNext()) {
            RssFavoriteInfo info = fromCursor(cursor);
            favoriteInfoList.add(info);
        }
        cursor.close();
        return favoriteInfoList;
    }

    /**
     * Reads count(*) from the first column of the first row, and gives 0 when the database is
     * closed or the query fails.
     */
    public int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return 0;
        }
        int count = 0;
        String sql = "select count(*) from " + "\"favorite" + owner + "\"";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null)
            return 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Only the first matching row is mapped; a closed database, a failed query or no match all
     * give null.
     */
    public RssFavoriteInfo getByNewsId(String newsId) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }
        RssFavoriteInfo info = null;
        Cursor cursor = null;
        try {
            cursor = db.query("\"favorite" + owner + "\"", null, "newsID = ?", new String[]{String.valueOf(newsId)}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null)
            return null;
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            info = fromCursor(cursor);
        }
        cursor.close();
        return info;
    }

    /**
     * Pages start at zero and hold the newest rows first, ordered by descending RowId as in
     * getAll.
     */
    public List<RssFavoriteInfo> getPage(int page, int pageSize) {
        List<RssFavoriteInfo> favoriteInfoList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return favoriteInfoList;
        }
        // Example: page 2 with pageSize 10 gives " limit 10 offset 20", returning the 21st to 30th
        // newest rows.
        String limitStr = " limit " + pageSize + " offset " + pageSize * page;
        String sql = "select * from " + "\"favorite" + owner + "\"" +
                " order by RowId desc" + limitStr;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null)
            return favoriteInfoList;
        if (cursor.getCount() == 0) {
            cursor.close();
            return favoriteInfoList;
        }
        while (cursor.moveToNext()) {
            RssFavoriteInfo info = fromCursor(cursor);
            favoriteInfoList.add(info);
        }
        cursor.close();
        return favoriteInfoList;
    }

    /**
     * The owner column always takes this DAO's owner, not a value from info; siteId is filled from
     * getChnlUuid. No row id is put, so SQLite assigns one, and that id gives the order used by
     * getAll and getPage.
     */
    public final ContentValues toContentValues(RssFavoriteInfo info) {
        ContentValues values = new ContentValues();
        values.put("cataID", info.getCataId());
        values.put("newsID", info.getNewsId());
        values.put("title", info.getTitle());
        values.put("cover", info.getCover());
        values.put("pubData", info.getPubData());
        values.put("article", info.getArticle());
        values.put("abstract", info.getAbstracts());
        values.put("insertTime", info.getInsertTime());
        values.put("resourceType", info.getResourceType());
        values.put("owner", owner);
        values.put("author", info.getAuthor());
        values.put("isbn", info.getIsbn());
        values.put("detailUrl", info.getDetailUrl());
        values.put("source", info.getSource());
        values.put("sourceUrl", info.getSourceUrl());
        values.put("siteId", info.getChnlUuid());
        values.put("version", info.getVersion());
        return values;
    }

    public synchronized boolean insert(RssFavoriteInfo newsInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        ContentValues values = toContentValues(newsInfo);
        long p = -1;
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on error; an exception leaves p
            // at -1, so both cases give false.
            p = db.insert("\"favorite" + owner + "\"", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p > 0;
    }

    /**
     * A null entry or null newsId gives false; because Java locks are reentrant, the nested
     * getByNewsId and update or insert calls run under the same lock.
     */
    public synchronized boolean save(RssFavoriteInfo newInfo) {
        if (newInfo == null || newInfo.getNewsId() == null) {
            return false;
        }
        RssFavoriteInfo info = getByNewsId(newInfo.getNewsId());
        if (info != null) {
            // The existing row is overwritten from newInfo, matched by newInfo's newsID.
            return update(info, newInfo);
        }
        return insert(newInfo);
    }

    /**
     * Reads the cursor's current row, so the caller must position it first; columns are found by
     * name, so their order in the table does not matter. The owner column is not read back.
     */
    public final RssFavoriteInfo fromCursor(Cursor cursor) {
        RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();
        favoriteInfo.setCataId(cursor.getString(cursor.getColumnIndex("cataID")));
        favoriteInfo.setNewsId(cursor.getString(cursor.getColumnIndex("newsID")));
        favoriteInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        favoriteInfo.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        favoriteInfo.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
        favoriteInfo.setArticle(cursor.getString(cursor.getColumnIndex("article")));
        favoriteInfo.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
        favoriteInfo.setInsertTime(cursor.getInt(cursor.getColumnIndex("insertTime")));
        favoriteInfo.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
        favoriteInfo.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        favoriteInfo.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
        favoriteInfo.setDetailUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
        favoriteInfo.setSource(cursor.getString(cursor.getColumnIndex("source")));
        favoriteInfo.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
        favoriteInfo.setChnlUuid(cursor.getString(cursor.getColumnIndex("siteId")));
        favoriteInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        return favoriteInfo;
    }

    public synchronized boolean update(RssFavoriteInfo oldFavorite, RssFavoriteInfo newFavorite) {
        boolean success = false;
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        try {
            // Matches on newFavorite's newsID and reports success only when at least one row
            // changed.
            int p = db.update("\"favorite" + owner + "\"", toContentValues(newFavorite), "newsID = ?", new String[]{newFavorite.getNewsId()});
            if (p > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
