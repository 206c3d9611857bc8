/*
 * Stores two SQLite tables behind one process-wide helper with two DAO objects: preference, with
 * one row per user id, and reading_record, with one row per user and book. A read runs a query,
 * maps the first row onto a model object, and answers null when no row matches. A write builds
 * ContentValues from the model and then calls changed(). changed() reruns every observed query
 * whose LiveData is active, each on a new thread, whatever row was written. Null user and book ids
 * go through key() on both the read and the write paths, so they are stored and looked up as empty
 * strings.
 */
package com.elnoren.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's own database: the users' reading preferences and their reading records. Observed rows are
 * answered as LiveData that is filled from a background thread and refreshed when the row is written.
 */
public class CReaderDatabase extends SQLiteOpenHelper {
    private static final String NAME = "creader.db";
    /**
     * Created lazily by getInstance under the class lock; every caller after the first gets this
     * same object.
     */
    private static CReaderDatabase instance;

    private final PreferenceDao preferenceDao = new PreferenceDao();
    private final ReadingRecordDao readingRecordDao = new ReadingRecordDao();
    /**
     * Holds the refresh runnables of the observed LiveData that are active now. onActive and
     * onInactive change it while changed() reads it from any thread that writes, so every access
     * locks the list itself.
     */
    private final List<Runnable> observers = new ArrayList<>();

    private CReaderDatabase(Context context) {
        // Schema version 1 gives the tables to onCreate. A higher number here would reach the
        // empty onUpgrade, and the existing tables would stay as they are.
        super(context, NAME, null, 1);
    }

    public static synchronized CReaderDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, because the singleton outlives
            // any one screen.
            instance = new CReaderDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is the whole key, so insert with CONFLICT_REPLACE swaps the user's entire row,
        // and insertIfAbsent leaves an existing row alone.
        db.execSQL("CREATE TABLE preference (user_id TEXT PRIMARY KEY NOT NULL, style INTEGER, text_level INTEGER,"
                + " brightness INTEGER, font_id_zh TEXT, font_id_en TEXT, page_style INTEGER)");
        // The pair (user_id, book_id) is the key. A second plain insert for the same pair fails,
        // and SQLiteDatabase.insert then answers -1.
        db.execSQL("CREATE TABLE reading_record (user_id TEXT NOT NULL, book_id TEXT NOT NULL, page_number INTEGER,"
                + " page_count INTEGER, mark TEXT, update_time INTEGER, PRIMARY KEY (user_id, book_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public PreferenceDao preferenceDao() {
        return preferenceDao;
    }

    public ReadingRecordDao readingRecordDao() {
        return readingRecordDao;
    }

    /**
     * A null id becomes "", so findByUserId(null) finds the row that insert stored for a
     * Preference whose userId was null.
     */
    private static String key(String s) {
        return s == null ? "" : s;
    }

    /**
     * The list is copied under the lock and run outside it. A refresh can then add or remove
     * observers without a ConcurrentModificationException. Each refresh only starts a thread, so
     * this returns before any query has finished.
     */
    private void changed() {
        List<Runnable> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (Runnable r : copy) {
            r.run();
        }
    }

    /**
     * Each LiveData has its own refresh runnable. It is registered while the LiveData is active
     * and runs once at once on activation, so a LiveData that was inactive during writes still
     * queries fresh data when it is observed again. postValue hands the result to the main thread.
     */
    private <T> LiveData<T> observe(final Query<T> query) {
        final MutableLiveData<T> data = new MutableLiveData<T>() {
            final Runnable refresh = () -> new Thread(() -> postValue(query.run())).start();

            @Override
            protected void onActive() {
                synchronized (observers) {
                    observers.add(refresh);
                }
                refresh.run();
            }

            @Override
            protected void onInactive() {
                synchronized (observers) {
                    observers.remove(refresh);
                }
            }
        };
        return data;
    }

    /**
     * A deferred read that the refresh thread runs, so the query stays off the thread that
     * observes it.
     */
    private interface Query<T> {
        T run();
    }

    public class PreferenceDao {
        public Preference findByUserId(String userId) {
            // A null column list selects every column. The key on user_id allows at most one row.
            try (Cursor c = getReadableDatabase().query("preference", null, "user_id=?", new String[]{key(userId)},
                    null, null, null)) {
                // A missing row answers null, and an observer of observeByUserId receives that
                // null.
                if (!c.moveToFirst()) {
                    return null;
                }
                Preference p = new Preference();
                p.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                p.setStyle(c.getInt(c.getColumnIndexOrThrow("style")));
                p.setTextLevel(c.getInt(c.getColumnIndexOrThrow("text_level")));
                p.setBrightness(c.getInt(c.getColumnIndexOrThrow("brightness")));
                p.setFontId_ZH(c.getString(c.getColumnIndexOrThrow("font_id_zh")));
                p.setFontId_EN(c.getString(c.getColumnIndexOrThrow("font_id_en")));
                p.setPageStyle(c.getInt(c.getColumnIndexOrThrow("page_style")));
                return p;
            }
        }

        public LiveData<Preference> observeByUserId(String userId) {
            return observe(() -> findByUserId(userId));
        }

        private ContentValues values(Preference p) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", key(p.getUserId()));
            cv.put("style", p.getStyle());
            cv.put("text_level", p.getTextLevel());
            cv.put("brightness", p.getBrightness());
            cv.put("font_id_zh", p.getFontId_ZH());
            cv.put("font_id_en", p.getFontId_EN());
            cv.put("page_style", p.getPageStyle());
            return cv;
        }

        /** Inserts or replaces the user's row; answers the row id. */
        public int insert(Preference p) {
            // CONFLICT_REPLACE removes the user's old row and inserts the new one. The long row id
            // is cast to int, and it is -1 when the insert fails.
            long id = getWritableDatabase().insertWithOnConflict("preference", null, values(p), SQLiteDatabase.CONFLICT_REPLACE);
            changed();
            return (int) id;
        }

        /** Inserts the row unless the user has one; answers the row id, -1 when it was there. */
        public long insertIfAbsent(Preference p) {
            // With CONFLICT_IGNORE an existing row stays unchanged and -1 comes back. changed()
            // still runs, so observers query again even when nothing was written.
            long id = getWritableDatabase().insertWithOnConflict("preference", null, values(p), SQLiteDatabase.CONFLICT_IGNORE);
            changed();
            return id;
        }

        public int update(Preference p) {
            // Answers the number of rows changed, 0 when the user has no row yet. Unlike insert,
            // it never adds a row.
            int rows = getWritableDatabase().update("preference", values(p), "user_id=?", new String[]{key(p.getUserId())});
            changed();
            return rows;
        }
    }

    public class ReadingRecordDao {
        public ReadingRecord findRecord(String userId, String bookId) {
            try (Cursor c = getReadableDatabase().query("reading_record", null, "user_id=? AND book_id=?",
                    new String[]{key(userId), key(bookId)}, null, null, null)) {
                if (!c.moveToFirst()) {
                    return null;
                }
                // update_time is not a constructor argument, so it is set on the record after
                // construction.
                ReadingRecord r = new ReadingRecord(c.getString(c.getColumnIndexOrThrow("user_id")),
                        c.getString(c.getColumnIndexOrThrow("book_id")), c.getInt(c.getColumnIndexOrThrow("page_number")),
                        c.getInt(c.getColumnIndexOrThrow("page_count")), c.getString(c.getColumnIndexOrThrow("mark")));
                r.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
                return r;
            }
        }

        public LiveData<ReadingRecord> observeRecord(String userId, String bookId) {
            return observe(() -> findRecord(userId, bookId));
        }

        private ContentValues values(ReadingRecord r) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", key(r.getUserId()));
            cv.put("book_id", key(r.getBookId()));
            cv.put("page_number", r.getPageNumber());
            cv.put("page_count", r.getPageCount());
            cv.put("mark", r.getMark());
            // The stored time is always the moment of the write. Any updateTime set on the record
            // is ignored by both insert and update.
            cv.put("update_time", System.currentTimeMillis());
            return cv;
        }

        public long insert(ReadingRecord r) {
            // A plain insert, so a record for a (user, book) pair already stored fails with -1.
            // update at 229 is the call that rewrites it.
            long id = getWritableDatabase().insert("reading_record", null, values(r));
            changed();
            return id;
        }

        public int update(ReadingRecord r) {
            int rows = getWritableDatabase().update("reading_record", values(r), "user_id=? AND book_id=?",
                    new String[]{key(r.getUserId()), key(r.getBookId())});
            changed();
            return rows;
        }
    }
}
