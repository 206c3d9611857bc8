/*
 * Loads the detail of one hot-book group from AppConstants.HOT_BOOK_DETAIL_URL in doInBackground
 * and hands the result to the listener's onPostExecute, with the listener's onPreExecute forwarded
 * before.
 */
package app.task;

import config.AppConstants;

import com.gartetor.bookstore.document.HotBookGroup;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import opds.BookstoreJsonParser;

/**
 * 电子书
 */
public class DocumentLoadTask extends MyAsyncTask<Void, Void, HotBookGroup> {

    public TaskListener listener;

    public DocumentLoadTask(TaskListener asyncTaskListener) {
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
    public HotBookGroup doInBackground(Void... params) {
        HotBookGroup t = new HotBookGroup();
        // The parser fills the new group in place; the group is returned only when the parser
        // reports success, otherwise the listener receives null and has to treat that as a failed
        // load.
        boolean r = BookstoreJsonParser.parseHotBookDetail(AppConstants.HOT_BOOK_DETAIL_URL, t);
        if (r) {
            return t;
        }
        return null;
    }

    @Override
    public void onPostExecute(HotBookGroup result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }
}
