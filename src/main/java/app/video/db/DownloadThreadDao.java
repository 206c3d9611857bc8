/*
 * Stores per-thread download progress for videos in the download_data table. saveThreads writes
 * one row per thread id with its position and a total shared by all rows of that call.
 * updateThreadPos rewrites one thread's position, and the getters read the positions, their sum
 * and the total back; deleteByVideoId removes every row of a video. One instance built on the
 * application context holds a single database handle, and its constructor creates the table before
 * any query runs. The three writing methods are synchronized on the instance; the four readers are
 * not.
 */
package app.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载线程相关的数据库操作。在VideoDatabase数据库中新建download_data表，设计了四个字段:
 * video_id,表示正在下载的视频信息
 * thread_id,表示每个下载线程的id
 * thread_pos,表示线程下载到的位置
 * thread_total,下载文件总的大小
 */
public class DownloadThreadDao {

    public VideoDatabase helper;
    public SQLiteDatabase db;
    /**
     * Created lazily by getInstance on first use and reused after that.
     */
    public static DownloadThreadDao instance;

    public static DownloadThreadDao getInstance(Context context) {
        if (instance == null)
            instance = new DownloadThreadDao(context.getApplicationContext());
        return instance;
    }

    public DownloadThreadDao(Context context) {
        helper = new VideoDatabase(context);
        try {
            db = helper.getDatabase();
            // Runs on every construction, so the table exists before any read or write below.
            helper.createDownloadTable(db);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteByVideoId(String video_id) {
        // Removes all thread rows of the video at once.
        db.execSQL("delete from download_data where video_id=?", new Object[]{video_id});
    }

    public ArrayList<String> getAllVideoIds() {
        final Cursor cursor = db.rawQuery("select distinct video_id from download_data"
                , null);
        ArrayList<String> videoIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            videoIds.add(cursor.getString(cursor.getColumnIndex("video_id")));
        }
        cursor.close();

        return videoIds;
    }

    /**
     * 获取线程位置
     *
     * @param video_id 视频信息
     */
    public Map<Integer, Integer> getThreadPositions(String video_id) {
        // With rows (0,100) and (1,250) the map is {0=100, 1=250}; if a thread id repeats, the
        // later row overwrites the earlier one, and with no rows the map is empty.
        Cursor cursor = db.rawQuery("select thread_id, thread_pos from "
                + "download_data where video_id=?", new String[]{video_id});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cursor.moveToNext()) {
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return data;
    }

    /**
     * 获取下载文件长度
     *
     * @param video_id 文件信息
     * @return 文件长度
     */
    public int getDownloadedLength(String video_id) {
        Cursor cursor = db.rawQuery("select thread_pos from "
                + "download_data where video_id=?", new String[]{video_id});
        // The result is the sum of all thread positions, and -1 (unknown) when no rows exist for
        // the video.
        int length = cursor.getCount() > 0 ? 0 : -1;
        // With thread positions 100 and 250 the loop gives 0 + 100 + 250 = 350.
        while (cursor.moveToNext()) {
            length += cursor.getInt(0);
        }
        cursor.close();
        return length;
    }

    public int getThreadTotal(String video_id) {
        Cursor cursor = db.rawQuery("select thread_total from "
                + "download_data where video_id=?", new String[]{video_id});
        int total = -1;
        // Only the first row is read, because saveThreads stores the same thread_total on every
        // row it writes for a call.
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * 保存线程下载进度
     */
    public synchronized void saveThreads(String video_id, Map<Integer, Integer> map, int thread_total) {
        // All rows of one call commit together. If an insert throws, endTransaction runs without
        // setTransactionSuccessful and the batch rolls back.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                db.execSQL("insert into download_data"
                        + "(video_id, thread_id, thread_pos, thread_total)"
                        + " values(?,?,?,?)", new Object[]{video_id, entry.getKey(), entry.getValue(), thread_total});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新线程进度
     *
     * @param video_id videoid
     * @param threadId 线程id
     * @param position 线程位置
     */
    public synchronized void updateThreadPos(String video_id, int threadId, int position) {
        // A video_id and thread id pair with no matching row changes nothing and raises no error.
        db.execSQL("update download_data set thread_pos=?"
                        + " where video_id=? and thread_id=?"
                , new Object[]{position, video_id, threadId});
    }

}
