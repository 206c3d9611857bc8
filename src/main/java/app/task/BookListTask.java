/*
 * Loads the hot-book groups from AppConstants.HOT_BOOKS_URL and relays them to one TaskListener:
 * onPreExecute is forwarded first, doInBackground fills a list through BookstoreJsonParser and
 * publishes each group, onProgressUpdate passes each group on unless the task is cancelled, and
 * onPostExecute reports whether parsing succeeded.
 */
package app.task;

import config.AppConstants;

import com.gartetor.bookstore.document.HotBookGroup;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

import opds.BookstoreJsonParser;

/**
 * 获得电子书列表
 */
public class BookListTask extends MyAsyncTask<Void, HotBookGroup, Boolean> {

    /**
     * Public and replaceable through setListener; every callback checks it for null, so a task
     * without a listener still runs.
     */
    public TaskListener listener;

    public BookListTask(TaskListener asyncTaskListener) {
        listener = asyncTaskListener;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void setListener(TaskListener asyncTaskListener) {
        listener = asyncTaskListener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        List<HotBookGroup> bookGroups = new ArrayList<HotBookGroup>();
        boolean loadSuccess = BookstoreJsonParser.parseHotBooks(AppConstants.HOT_BOOKS_URL, bookGroups); ////解析电子书
        // Groups are published only when parsing succeeded and found at least one group, but the
        // parse flag is returned either way.
        if (loadSuccess && bookGroups.size() > 0) {
            for (HotBookGroup bookGroup : bookGroups) {
                publishProgress(bookGroup);
            }
        }
        return loadSuccess;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public void onProgressUpdate(HotBookGroup... values) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }
}
