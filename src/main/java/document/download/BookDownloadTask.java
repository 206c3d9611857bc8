/*
 * Download callback for one book. When the download completes, it removes the book's ssid from the
 * list that the caller passed in and still holds.
 */
package document.download;

import android.content.Context;

import com.elnoren.document.Book;
import com.elnoren.download.BookDownloadCallback;

import java.util.ArrayList;

/**
 * 书籍下载任务
 *
 */
public class BookDownloadTask extends BookDownloadCallback {

    public Context context;

    public Book book;

    public ArrayList<String> ssidList;

    public BookDownloadTask(Context context, Book book, ArrayList<String> ssidList) {
        this.context = context;
        this.book = book;
        this.ssidList = ssidList;
    }

    @Override
    public void onCompleted(String id) {
        // Runs the parent's handling first, then drops the ssid if it is present. book must not be
        // null, because only ssidList is null-checked.
        super.onCompleted(id);
        // 下载结束后从列表中移除该书的ssid
        if (ssidList != null && ssidList.contains(book.ssid)) {
            ssidList.remove(book.ssid);
        }
    }
}
