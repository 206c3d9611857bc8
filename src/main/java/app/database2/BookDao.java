/*
 * Reads and writes a book's recent-reading record through the content provider at
 * RecentsProvider.RECENTS_URI, keyed by ssid. queryBook turns the first matching row into a Book.
 * saveBook uses that lookup to choose between inserting a new record and updating the existing one
 * with the reader's current page, source type and path. saveBook writes only when BookRepository
 * reports that the book exists.
 */
package app.database2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.reader.pdz.bean.Book;

import app.book2.BookRepository;
import com.elnoren.bookshelf.dao.RecentsProvider;
import app.reader.ui.BookSourceTypes;
import dbutil.CursorColumns;
import reader.model.ReaderContext;

public class BookDao {
    public static final String TAG = "d";

    /**
     * Taken from the application when the DAO is constructed, so AppLifecycleManager must already
     * hold the application at that point.
     */
    public ContentResolver resolver = AppLifecycleManager.getInstance().getApplication().getContentResolver();

    public Book queryBook(String ssid){
        Cursor cursor = null;
        try {
            // The ssid is both appended to the URI path and bound to the ssid=? selection. Through
            // string concatenation, a null ssid becomes the text "null" in both places.
            cursor = resolver.query(Uri.withAppendedPath(RecentsProvider.RECENTS_URI, ""+ ssid),
                    null,
                    "ssid=?",
                    new String[]{"" + ssid}, null);
            if(cursor == null){
                return null;
            }

            // Only the first row is read, because the loop returns on its first pass. An empty
            // cursor falls through to the final null.
            while (cursor.moveToNext()){

                Book book = new Book();
                // The Book's ssId is read from the _id column, not from the ssid column used in
                // the selection.
                book.setSsId(cursor.getString(CursorColumns.getColumnIndex(cursor,
                        "_id")));
                book.setBookType(cursor.getInt(CursorColumns.getColumnIndex(cursor,
                        "bookType")));
                book.setBookPath(cursor.getString(CursorColumns.getColumnIndex(cursor,
                        "bookPath")));

                book.setTitle(cursor.getString(CursorColumns.getColumnIndex(cursor,
                        "title")));
                book.setAuthor(cursor.getString(CursorColumns.getColumnIndex(cursor,
                        "author")));
                return book;
            }

        } finally {
            // Runs on every exit, including the return inside the loop, so the cursor is closed
            // before the Book is handed back.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns true once an insert or update call has been made. Returns false if BookRepository
     * lacks the book or if anything in the lookup or the write throws; the exception itself is
     * discarded.
     */
    public boolean saveBook(ReaderContext bookStorage) {
        try {
            // 书籍不存在时不保存
            if (!BookRepository.getInstance().hasBook(bookStorage.getSsId())) {
                return false;
            }

            // A null result means no record exists yet, so one is inserted; otherwise the existing
            // record is updated in place.
            Book book = queryBook(bookStorage.getSsId());
            if (book == null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ssid", bookStorage.getSsId());
                contentValues.put("pageType", bookStorage.getCurrentPage().getPageType());
                contentValues.put("pageNo", bookStorage.getCurrentPage().getPageNo());
                contentValues.put("fromType", BookSourceTypes.getFromType(bookStorage));
                // extInfo holds the home path when reading online and the book's local path
                // otherwise.
                contentValues.put("extInfo", bookStorage.isOnline() ? bookStorage.getHomePath() : bookStorage.getBook().getBookPath());
                // One timestamp feeds both fields, so a new record starts with insertTime equal to
                // updateTime.
                long insertTime = System.currentTimeMillis();
                contentValues.put("insertTime", insertTime);
                contentValues.put("updateTime", insertTime);

                resolver.insert(RecentsProvider.RECENTS_URI, contentValues);
            } else{
                ContentValues contentValues = new ContentValues();
                contentValues.put("ssid", bookStorage.getSsId());
                contentValues.put("pageType", bookStorage.getCurrentPage().getPageType());
                contentValues.put("pageNo", bookStorage.getCurrentPage().getPageNo());
                contentValues.put("fromType", BookSourceTypes.getFromType(bookStorage));
                contentValues.put("extInfo", bookStorage.isOnline() ? bookStorage.getHomePath() : bookStorage.getBook().getBookPath());
                // insertTime is not included here, so an update keeps the time of the first save.
                contentValues.put("updateTime", System.currentTimeMillis());

                // Unlike queryBook, the update targets the base URI and picks the row only through
                // ssid=?.
                resolver.update(RecentsProvider.RECENTS_URI,
                        contentValues,
                        "ssid=?",
                        new String[]{"" + bookStorage.getSsId()});
            }
            return true;

        }catch (Exception e){

            return false;
        }
    }
}
