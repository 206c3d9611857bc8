/*
 * Fetches one page of catalog books from the URL in params[0]: BookstoreJsonParser fills a list of
 * BookInfo and returns the page's PageInfo2, each book is published and forwarded to the
 * listener's onUpdateProgress unless the task is cancelled, and the PageInfo2 goes to the
 * listener's onPostExecute.
 */
package app.task;

import com.gartetor.bookstore.document.BookInfo;
import com.elnoren.android.log.LogFacade;
import page.PageInfo2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

import opds.BookstoreJsonParser;

/**
 * 数据请求
 *
 */

public class BookSearchTask extends MyAsyncTask<String, BookInfo, PageInfo2> {

    public TaskListener listener;

    public BookSearchTask(TaskListener asyncTaskListener) {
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
    public PageInfo2 doInBackground(String... params) {
        String url = params[0];
        // Appending an empty string turns a null URL into the text null, so the logged message is
        // never null.
        LogFacade.createWriter().i(logTag, url + "");
        List<BookInfo> data = new ArrayList<BookInfo>();
        PageInfo2 book = BookstoreJsonParser.parseCatalogBooks(url, data);
        if (data.size() > 0) {
            for (BookInfo bookInfo : data) {
                publishProgress(bookInfo);
            }
        }
        // The page info is returned even when no books were parsed, so the listener receives
        // whatever the parser produced for that case.
        return book;
    }

    @Override
    public void onPostExecute(PageInfo2 result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public void onProgressUpdate(BookInfo... values) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    public static final String logTag = "d";
}
