/*
 * Answers whether the book provider holds a row for an ssid by querying the book URI with the ssid
 * appended as a path segment.
 */
package app.database2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.library.app.AppLifecycleManager;

import app.reader.ui.BookContract;

/**
 * 书籍是否存在检查
 */

public class BookExistenceChecker {
    public ContentResolver resolver = AppLifecycleManager.getInstance().getApplication().getContentResolver();

    /**
     * Returns true as soon as the cursor yields one row. Returns false when the cursor is null or
     * empty, or when the query throws. String.valueOf turns a null ssid into "null".
     */
    public boolean hasBook(String ssid){
        Cursor cursor = null;
        try {

            Uri uri = Uri.withAppendedPath(
                    BookContract.getBookUri(),
                    String.valueOf(ssid));

            cursor = resolver.query(uri, null, null, null, null);

            if(cursor == null){
                return false;
            }

            while (cursor.moveToNext()){
                return true;
            }

        } catch (Exception e){
            return false;
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return false;
    }
}
