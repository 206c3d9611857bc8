/*
 * Implements every CReaderCallback method as a fixed do-nothing default. Void methods return at
 * once, lookups of names, paths, URIs, configuration, the database and user information return
 * null, and the boolean queries return fixed answers, so it can stand wherever a callback is
 * required but no host behaviour is supplied.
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

/**
 * 空实现
 */
public class EmptyCReaderCallback implements CReaderCallback {
    /**
     * Shared empty-string value for members whose result must not be null.
     */
    public static final String EMPTY = "";

    @Override
    public void setCReaderUserName(String userName) {
        // noop
    }

    /**
     * Returns null, unlike getUserId, so callers must cope with a missing user name.
     */
    @Override
    public String getCReaderCurUserName() {
        return null;
    }

    @NonNull
    @Override
    public String getUserId() {
        return EMPTY;
    }

    @Override
    public Uri getUriForFile(Context context, File file) {
        return null;
    }

    @Override
    public BookInfo2 getCReaderConfig() {
        return null;
    }

    @Override
    public String getCReaderPublicDir() {
        return null;
    }

    @Override
    public String getCReaderCurUserRootDir() {
        return null;
    }

    /**
     * No database is supplied, and closeCReaderUserDB, its counterpart, does nothing.
     */
    @Override
    public SQLiteDatabase getCReaderUserDB() {
        return null;
    }

    @Override
    public void closeCReaderUserDB() {
        // noop
    }

    @Override
    public String getCReaderBindingInfo(String username, String uniqueId) {
        return null;
    }

    @Override
    public String getCReaderUserId(String username, String uniqueId) {
        return null;
    }

    @Override
    public String getCReaderUserNameAll(String username, String uniqueId) {
        return null;
    }

    @Override
    public String getCReaderUserLibInfo(String username, String uniqueId) {
        return null;
    }

    /**
     * Reading-progress reports are discarded.
     */
    @Override
    public void sendReadBookJob(String ssid, int curPageNo, int curPageType, int pages) {
        // noop
    }

    @Override
    public void takeNotes(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // noop
    }

    @Override
    public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // noop
    }

    @Override
    public void editNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // noop
    }

    @Override
    public void deleteNote(Activity activity, CBook book, PageMark pageMark, SyncCallback syncCallback) {
        // noop
    }

    /**
     * Returns true, so note display stays enabled even though every note action here does nothing.
     */
    @Override
    public boolean isShowNote() {
        return true;
    }

    @Override
    public void loadNote(Activity activity, CBook book, PageMark pageMark, MarkNoteListener listener) {
        // noop
    }

    @Override
    public void loadNotes(Activity activity, CBook book, List<PageMark> pageMarks, MarkNoteListener listener) {
        // noop
    }

    @Override
    public void share(Activity activity, CBook book) {
        // noop
    }

    @Override
    public void share(Activity activity, CBook book, String content, int requestCode) {
        // noop
    }

    @Override
    public void addCommonRecord(AppCompatActivity activity, CBook book) {
        // noop
    }

    @Override
    public void statisticalAnalysis() {
        // noop
    }

    /**
     * Reports no analysis type as supported, whatever the argument.
     */
    @Override
    public boolean isSupportAnalysis(String type) {
        return false;
    }

    /**
     * Returns false without reading pdzx or writing to output; the declared Throwable is never
     * thrown here.
     */
    @Override
    public boolean unzipPdzx(Application application, File pdzx, File output) throws Throwable {
        return false;
    }
}
