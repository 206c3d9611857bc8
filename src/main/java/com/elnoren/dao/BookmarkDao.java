/*
 * Reads and writes bookmarks, fonts and comments in the SQLite database that
 * UserDbHelper.getDatabase() returns on each call, routing every statement through
 * NBSSQLiteInstrumentation. In the bookMark table, a row whose title is NULL holds one book's
 * current page and font: saveBookmark writes it and getPageInfo reads it. Rows with a title are
 * named bookmarks tagged bmType 1. Rows are keyed by the ssid string. Methods that return a Cursor
 * leave it on its first row, and the caller must close it.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.android.log.LogFacade;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.HashMap;
import java.util.Map;

import app.book.UserDbHelper;

@NBSInstrumented
public class BookmarkDao {
    /**
     * Used only to resolve string resources in getPageTypeName and getPageIndexLabel.
     */
    public Context context;


    public BookmarkDao(Context context) {
        super();
        this.context = context;
    }

    /**
     * Removes every bookMark row for the book, both the untitled position row and named bookmarks,
     * and returns true if at least one row was deleted. A null ssid is bound as the text "null"
     * through String.valueOf.
     */
    public boolean deleteBySsid(String ssid) {
        int ret = NBSSQLiteInstrumentation.delete(UserDbHelper.getDatabase(), "bookMark", "ssid=?",
                new String[] { String.valueOf(ssid) });
        return ret > 0;
    }

    public boolean deleteTitledBySsid(String ssid) {

        // In SQL, NULL<>'' evaluates to NULL rather than true, so the untitled position row
        // survives this delete; rows whose title is the empty string are also kept.
        int ret = NBSSQLiteInstrumentation.delete(UserDbHelper.getDatabase(), "bookMark", "ssid=? AND title<>''",
                new String[] { String.valueOf(ssid) });
        return ret > 0;
    }

    public boolean deleteByPage(String ssid, int pageType, int pageNo) {

        // pageType and pageNo are ints concatenated into the clause and only ssid is bound, e.g.
        // ("b1", 6, 12) gives ssid=? AND pageType=6 AND pageNo=12.
        int ret = NBSSQLiteInstrumentation.delete(UserDbHelper.getDatabase(), "bookMark",
                "ssid=? AND pageType=" + pageType + " AND pageNo=" + pageNo, new String[] { String.valueOf(ssid) });
        return ret > 0;
    }

    public boolean deleteByTitle(String ssid, String title) {

        int ret = NBSSQLiteInstrumentation.delete(UserDbHelper.getDatabase(), "bookMark", "ssid=? AND title=?",
                new String[] { String.valueOf(ssid), String.valueOf(title) });
        return ret > 0;
    }

    /**
     * Answers by row count only; insertBookmarkIfAbsent uses it to refuse a second bookmark with
     * the same title for the same ssid.
     */
    public boolean existsByTitle(String ssid, String title) {

        String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };
        Cursor cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "bookMark", columns, "ssid=? AND title=?",
                new String[] { String.valueOf(ssid), String.valueOf(title) }, null, null, null, null);
        boolean ret = cr.getCount() > 0;

        cr.close();
        return ret;
    }

    /**
     * Only named bookmarks count because of the title is not null condition. Any exception during
     * the query is printed and reported as false, and the finally block still closes the cursor.
     */
    public boolean existsPage(String ssid, int pageType, int pageNo) {
        Cursor cr = null;
        boolean bRet = false;
        try {
            String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };
            cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "bookMark", columns, "ssid=? AND pageType="
                    + pageType + " AND pageNo=" + pageNo + " AND title is not null", new String[] { String.valueOf(ssid) },
                    null, null, null, null);
            bRet = cr.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                try {
                    cr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bRet;
    }

    public Cursor queryTitled(String ssid) {

        String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "readRecord", "remark", "insertTime", "updateTime" };
        // ORDER BY sits inside the selection text and no separate orderBy is passed, so it lands
        // at the end of the WHERE clause; rows come oldest insertTime first.
        Cursor cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "bookMark", columns,
                "ssid=? AND title NOT NULL ORDER BY insertTime ASC", new String[] { String.valueOf(ssid) }, null, null, null,
                null);
        if (cr != null) {
            // moveToFirst returns false on an empty result, so callers should check getCount
            // before reading columns.
            cr.moveToFirst();
        }

        return cr;
    }

    public Cursor queryByTitle(String ssid, String title) throws SQLException {

        String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "readRecord", "remark", "insertTime", "updateTime" };
        Cursor cr;

        // A null title switches to title IS NULL, because SQL equality never matches NULL; this
        // lets the same method fetch the untitled position row.
        if (null != title) {
            cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "bookMark", columns, "ssid=? " +
                    "AND title=?", new String[] { String.valueOf(ssid), title }, null, null, null, null);
            LogFacade.createWriter().d("get bookmark", "title is null");

        } else {
            cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "bookMark", columns, "ssid=? " +
                    "AND title IS NULL", new String[] { String.valueOf(ssid) }, null, null, null, null);
        }

        if (cr != null) {
            cr.moveToFirst();
        }

        return cr;
    }

    /**
     * Reads the untitled position row and renames two keys: fontType becomes fontName and fontNo
     * becomes fontSize. pageType and pageNo are read at positions 2 and 3, their places in the
     * columns array, so reordering that array breaks these reads. With no untitled row the map is
     * empty, so callers must handle missing keys.
     */
    public Map<String, Object> getPageInfo(String ssid) {
        String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "remark", "fontType", "fontNo", "readRecord" };
        Cursor cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "bookMark", columns, "ssid=?" +
                " AND "
                + "title " + "IS NULL", new String[] { String.valueOf(ssid) }, null, null, null, null);

        Map<String, Object> map = new HashMap<String, Object>();
        if (cr.getCount() > 0) {
            cr.moveToFirst();
            map.put("pageType", cr.getInt(2));
            map.put("pageNo", cr.getInt(3));
            map.put("fontName", cr.getString(cr.getColumnIndex("fontType")));
            map.put("fontSize", cr.getInt(cr.getColumnIndex("fontNo")));
            map.put("readRecord", cr.getString(cr.getColumnIndex("readRecord")));
        }
        cr.close();

        return map;
    }

    public long insertBookmark(String ssid, String title, int pageType, int pageNo, String remark, int fontSize, String
            fontName, String readRecord) {
        ContentValues cd = new ContentValues();

        cd.put("ssid", ssid);
        // Leaving out title and bmType when title is null creates an untitled position row, the
        // form that saveBookmark and getPageInfo rely on.
        if (title != null) {
            cd.put("title", title);
            cd.put("bmType", 1);
        }
        cd.put("pageType", pageType);
        cd.put("pageNo", pageNo);
        cd.put("remark", remark);
        cd.put("insertTime", System.currentTimeMillis());
        cd.put("updateTime", System.currentTimeMillis());
        cd.put("fontNo", fontSize);
        cd.put("fontType", fontName);
        cd.put("readRecord",readRecord);

        return NBSSQLiteInstrumentation.insert(UserDbHelper.getDatabase(), "bookMark", null, cd);
    }

    /**
     * title must not be null, because equals is called on it. An empty title is replaced by a
     * generated label: pageType 6 and pageNo 12 give the txt_page string, a space, then page_index
     * formatted with 12.
     */
    public long insertBookmarkIfAbsent(String ssid, String title, int pageType, int pageNo, String remark, String readRecord) {
        if (title.equals("")) {
            title = getPageTypeName(pageType) + " " + getPageIndexLabel(pageNo);
        }
        if (existsByTitle(ssid, title)) {
            // -2 marks a duplicate title for this ssid; no row is written.
            return -2;
        }

        ContentValues cd = new ContentValues();
        cd.put("ssid", ssid);
        cd.put("title", title);
        cd.put("pageType", pageType);
        cd.put("pageNo", pageNo);
        cd.put("remark", remark);
        cd.put("bmType", 1);
        cd.put("readRecord", readRecord);
        cd.put("insertTime", System.currentTimeMillis());
        cd.put("updateTime", System.currentTimeMillis());

        return NBSSQLiteInstrumentation.insert(UserDbHelper.getDatabase(), "bookMark", null, cd);
    }

    /**
     * Updates or inserts the untitled position row, with existsUntitled choosing the path. values
     * omits insertTime and title, so an update keeps the original insert time and leaves the row
     * untitled; each save resets remark to an empty string.
     */
    public boolean saveBookmark(String ssid, int pageType, int pageNo, int fontSize, String fontName, String readRecord) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("pageType", pageType);
        values.put("pageNo", pageNo);
        values.put("remark", "");
        values.put("updateTime", System.currentTimeMillis());
        values.put("fontNo", fontSize);
        values.put("fontType", fontName);
        values.put("readRecord",readRecord);

        if (existsUntitled(ssid)) {
            return updateBookmark(ssid, null, values);
        } else {
            // The insert path sets both timestamps; a returned row id above 0 counts as success.
            return insertBookmark(ssid, null, pageType, pageNo, "", fontSize, fontName, readRecord) > 0;
        }
    }

    /**
     * Counts only the row with a NULL title; named bookmarks for the same ssid do not count.
     */
    public boolean existsUntitled(String ssid) {

        String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };

        Cursor cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "bookMark", columns, "ssid=?" +
                " AND "
                + "title" + " IS NULL", new String[] { String.valueOf(ssid) }, null, null, null, null);
        boolean ret = cr.getCount() > 0;

        cr.close();

        return ret;
    }

    /**
     * Applies values to every row with that title, or to the untitled row when title is null, and
     * returns true when at least one row changed.
     */
    public boolean updateBookmark(String ssid, String title, ContentValues values) {
        boolean bRet = false;
        if (title != null) {
            int ret = NBSSQLiteInstrumentation.update(UserDbHelper.getDatabase(), "bookMark", values, "ssid=? AND "
                    + "title=?", new String[] { String.valueOf(ssid), title });
            if (ret > 0) {
                bRet = true;
            }
        } else {
            int ret = NBSSQLiteInstrumentation.update(UserDbHelper.getDatabase(), "bookMark", values, "ssid=? AND "
                    + "title" + " IS NULL", new String[] { String.valueOf(ssid) });
            if (ret > 0) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Only title and updateTime change. Passing null as oldTitle gives the untitled position row a
     * title, after which existsUntitled and getPageInfo no longer find it.
     */
    public boolean renameBookmark(String ssid, String oldTitle, String newTitle) {
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        values.put("updateTime", System.currentTimeMillis());

        return updateBookmark(ssid, oldTitle, values);
    }

    /**
     * Returns -1 when fontName is empty, 0 on success and -2 if the statement throws for any
     * reason; fontName must not be null. An empty fontTitle falls back to fontName, so ("",
     * "a.ttf") stores a.ttf in both columns.
     */
    public int insertFont(String fontTitle, String fontName) {
        if (fontName.equals(""))
            return -1;

        if (fontTitle.equals("")) {
            fontTitle = fontName;
        }
        SQLiteDatabase database = UserDbHelper.getDatabase();
        try {
            // The timestamps are concatenated as numbers and only the two font strings are bound;
            // the two currentTimeMillis calls are separate reads.
            String sSql = "INSERT INTO bookFont (fontTitle, fontName, insertTime, updateTime) VALUES (?, ?, " +
                    System.currentTimeMillis() + ", " + System.currentTimeMillis() + ");";
            NBSSQLiteInstrumentation.execSQL(database, sSql, new Object[] { fontTitle, fontName });
            return 0;
        } catch (Exception sqlex) {
            return -2;
        }
    }

    /**
     * Works on a database the caller passes in rather than UserDbHelper.getDatabase(), and flags
     * the row fontDefault 1, the value getDefaultFont selects on.
     */
    public static void insertDefaultFont(SQLiteDatabase db) {
        String sSql = "INSERT INTO bookFont (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES ('黑体', 'simhei" +
                ".ttf', 1, " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ");";

        NBSSQLiteInstrumentation.execSQL(db, sSql);
    }

    public static void resetFontNo(SQLiteDatabase db) {
        // Overwrites fontNo on every bookMark row, since there is no WHERE clause.
        String sSql = "UPDATE bookMark SET fontNo=4";
        NBSSQLiteInstrumentation.execSQL(db, sSql);
    }

    public String getPageTypeName(int pageType) {
        // unk_page is the result for any pageType outside 1 to 9, including 0 and negative values.
        String sRet = context.getString(R.string.unk_page);
        switch (pageType)// 类型(1,封面,2,书目,3,版权页,4,序言,5,目录,6,文本,7,插图,8,附录,9,封底)
        {
            case 1:
                sRet = context.getString(R.string.cov_page);
                break;
            case 2:
                sRet = context.getString(R.string.bok_page);
                break;
            case 3:
                sRet = context.getString(R.string.leg_page);
                break;
            case 4:
                sRet = context.getString(R.string.fow_page);
                break;
            case 5:
                sRet = context.getString(R.string.cat_page);
                break;
            case 6:
                sRet = context.getString(R.string.txt_page);
                break;
            case 7:
                sRet = context.getString(R.string.insert_page);
                break;
            case 8:
                sRet = context.getString(R.string.att_page);
                break;
            case 9:
                sRet = context.getString(R.string.bac_page);
                break;
            default:
                break;
        }

        return sRet;
    }

    public String getPageIndexLabel(int pageIndex) {
        // page_index is used as a format string with pageIndex as its argument.
        return context.getString(R.string.page_index, pageIndex);
    }

    /**
     * Reads commentTable rather than bookMark, ordered by timer through the same selection-text
     * ORDER BY. If the query throws, the error is printed and null is returned, so callers must
     * check for null.
     */
    public Cursor queryComments(String ssid) {
        Cursor cr = null;

        try {
            String[] columns = new String[] { "ssid", "title", "timer", "publisher" };
            cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "commentTable", columns, "ssid=?" +
                    " AND title NOT NULL ORDER BY timer ASC", new String[] { String.valueOf(ssid) }, null, null, null, null);
            if (cr != null) {
                cr.moveToFirst();
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return cr;
    }

    /**
     * Returns the title and name of a row flagged fontDefault 1. With several such rows only the
     * first in cursor order is used; with none the map is empty.
     */
    public Map<String, Object> getDefaultFont() {
        String[] columns = new String[] { "fontTitle", "fontName" };
        Cursor cr = NBSSQLiteInstrumentation.query(UserDbHelper.getDatabase(), true, "bookFont", columns, "fontDefault = 1", null, null,
                null, null, null);

        Map<String, Object> map = new HashMap<String, Object>();
        if (cr.getCount() > 0) {
            cr.moveToFirst();
            map.put("title", cr.getString(0));
            map.put("name", cr.getString(1));
        }
        cr.close();

        return map;
    }

}
