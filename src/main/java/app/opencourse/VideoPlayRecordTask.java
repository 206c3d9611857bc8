/*
 * Background task over the local play-record store, with two modes chosen by its arguments. Given
 * a series id, it deletes that series' records; otherwise it reads one page of records and passes
 * each to the TaskListener. Either way the listener receives an empty PageInfo2 as the result.
 */
package app.opencourse;

import android.content.Context;

import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import app.rss.PageInfo2;
import app.video.db.PlayRecordDao;

import java.util.List;

public class VideoPlayRecordTask extends
        MyAsyncTask<String, VideoPlayRecordInfo, PageInfo2> {
    /**
     * Obtained from PlayRecordDao.getInstance in the constructor, so the task needs a Context when
     * created.
     */
    public PlayRecordDao store;
    /**
     * Page index for read mode. It must be set before the task runs, because doInBackground reads
     * it.
     */
    public int page;
    public TaskListener listener;
    /** The record module shown (1: open-course videos, the module the paged query reads). */
    public int type;

    public VideoPlayRecordTask(Context context) {
        store = PlayRecordDao.getInstance(context);
    }

    @Override
    public void onPreExecute() {
        if (listener != null)
            listener.onPreExecute();
    }

    @Override
    public void setAsyncTaskListener(TaskListener l) {
        listener = l;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public PageInfo2 doInBackground(String... params) {
        if (params.length > 0) {
            // Only params[0] is used, and delete mode reports no progress items.
            store.deleteBySeriesId(params[0]);
        } else {
            // The page size is fixed at 10 records per read.
            List<VideoPlayRecordInfo> records = store.getPagedRecords(10, page);
            for (VideoPlayRecordInfo record : records) {
                onProgressUpdate(record);
            }
        }
        return new PageInfo2();
    }

    @Override
    public void onPostExecute(PageInfo2 result) {
        super.onPostExecute(result);

        if (listener != null)
            listener.onPostExecute(result);
    }

    @Override
    public void onProgressUpdate(VideoPlayRecordInfo... values) {
        // Records arriving after cancellation are dropped; only values[0] is forwarded.
        if (isCancelled())
            return;

        if (listener != null)
            listener.onUpdateProgress(values[0]);
    }
}
