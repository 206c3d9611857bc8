/*
 * Defines what the host application supplies to the reader: the user identity, note actions,
 * sharing, per-user storage and database access, and config. CReader forwards user id, note
 * visibility, note create/open/edit/delete/load and both share variants to an instance installed
 * through CReader.init. Note and share methods take the calling Activity and a request code so the
 * host can start its own screens and return results to that Activity.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import bookmodel.BookInfo2;
import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.util.List;

public interface CReaderCallback {
    @NonNull
    String getUserId();

    boolean isShowNote();

    void takeNotes(Activity activity, CBook cBook, PageMark pageMark, int requestCode);

    void openNote(Activity activity, CBook cBook, PageMark pageMark, int requestCode);

    void editNote(Activity activity, CBook cBook, PageMark pageMark, int requestCode);

    /**
     * CReader.deleteNote passes null here, so implementations must accept a null callback.
     */
    void deleteNote(Activity activity, CBook cBook, PageMark pageMark, SyncCallback callback);

    void loadNote(Activity activity, CBook cBook, PageMark pageMark, MarkNoteListener callback);

    void loadNotes(Activity activity, CBook cBook, List<PageMark> pageMarks, MarkNoteListener callback);

    void share(Activity activity, CBook cBook);

    /**
     * CReader.share passes its content text into this format parameter.
     */
    void share(Activity activity, CBook cBook, String format, int requestCode);

    void sendReadBookJob(String cBookId, int allPagesCount, int restUsedPagesCount
            , int latestReadPagesCount);

    /**
     * Declared to throw Throwable, so callers must catch every failure type, not only I/O errors.
     */
    boolean unzipPdzx(Application context, File pdz, File localPath) throws Throwable;

    void statisticalAnalysis();

    String getCReaderCurUserName();

    SQLiteDatabase getCReaderUserDB();

    void closeCReaderUserDB();

    String getCReaderPublicDir();

    String getCReaderCurUserRootDir();

    void addCommonRecord(AppCompatActivity thiz, CBook book);

    String getCReaderUserNameAll(String uid, String puid);

    String getCReaderUserId(String accountId, String uid);

    String getCReaderUserLibInfo(String accountId, String uid);

    String getCReaderBindingInfo(String uid, String uname);

    void setCReaderUserName(String username);

    boolean isSupportAnalysis(String type);

    Uri getUriForFile(Context context, File file);

    BookInfo2 getCReaderConfig();
}
