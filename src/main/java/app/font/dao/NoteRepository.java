/*
 * Thin facade over EpubDatabase's note, bookmark and font DAOs, returning the DAO results
 * unchanged. User-scoped reads take the user id from CReader.get().getUserPuid() at call time.
 * Despite their names, the getDeleted methods return rows whose operation is not DELETE. The sync
 * methods first stamp rows with MODIFY and the current user, write them back, and then return the
 * current user's rows that are not DELETE.
 */
package app.font.dao;

import android.content.Context;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.db.EpubDatabase;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.ListUtils;

import java.util.List;

public class NoteRepository {
    public static NoteRepository instance;

    public final EpubDatabase database;

    /**
     * Takes the database from the application context, so holding the repository does not keep an
     * Activity alive.
     */
    public NoteRepository(Context context) {
        this.database = EpubDatabase.getInstance(context.getApplicationContext());
    }

    /**
     * Lazily creates one shared instance with double-checked locking. The context passed on later
     * calls is ignored once the instance exists.
     */
    public static NoteRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (NoteRepository.class) {
                if (instance == null) {
                    instance = new NoteRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public long insertBookMark(final BookMarks bookMarks) {
        return database.bookMarkDao().insertMark(bookMarks);
    }
    public long deleteBookMarkByUuid(String bookId, String uuid) {
        return database.bookMarkDao().deleteMarkByUuid(bookId, uuid);
    }

    public long deletePageMark(final PageMark pageMark) {
        return database.noteDao().deletePageMark(pageMark);
    }

    public long deletePageMarkByUuid(String bookId, String uuid) {
        return database.noteDao().deleteByUuid(bookId, uuid);
    }

    public BookFont getBookFont(String objectId) {
        return database.bookFontDao().findByObjectId(objectId);
    }

    public List<BookMarks> getDeletedBookMarks(String bookId) {
        // Returns the current user's bookmarks for the book, excluding those marked with the
        // DELETE ordinal.
        return database.bookMarkDao().getMarksByUserExcludingOperation(bookId, CReader.get().getUserPuid(),BookMarks.OPERATION.DELETE.ordinal());
    }

    public List<BookMarks> getBookMarks(String bookId) {
        return database.bookMarkDao().getMarksByUser(bookId, CReader.get().getUserPuid());
    }

    public List<PageMark> getPageMarks(String bookId) {
        return database.noteDao().getPageMarksByUser(bookId, CReader.get().getUserPuid());
    }

    public List<PageMark> getDeletedPageMarks(String bookId) {
        return database.noteDao().getPageMarksExcludingOperation(bookId, CReader.get().getUserPuid(), PageMark.OPERATION.DELETE.ordinal());
    }

    /**
     * Unlike getDeletedPageMarks, this does not filter by user.
     */
    public List<PageMark> getDeletedPageMarksByFile(String bookId, int fileId) {
        return database.noteDao().getPageMarksByFileExcludingOperation(bookId, fileId, PageMark.OPERATION.DELETE.ordinal());
    }

    public long saveBookFont(BookFont bookFont) {
        return database.bookFontDao().insertOrReplace(bookFont);
    }

    public long updateBookMark(BookMarks bookMarks) {
        return database.bookMarkDao().updateMark(bookMarks);
    }

    public long removeBookMark(BookMarks bookMarks) {
        return database.bookMarkDao().deleteMark(bookMarks);
    }
    public long insertPageMark(PageMark pageMarks) {
        return database.noteDao().insertPageMark(pageMarks);
    }
    /**
     * Identical in effect to insertPageMark, because both DAO inserts use REPLACE.
     */
    public long replacePageMark(PageMark pageMarks) {
        return database.noteDao().insertPageMarkOrReplace(pageMarks);
    }
    public long replaceBookMark(BookMarks bookMarks) {
        return database.bookMarkDao().insertMarkOrReplace(bookMarks);
    }

    public long updatePageMark(PageMark pageMarks) {
        return database.noteDao().updatePageMark(pageMarks);
    }

    /**
     * Marks every row returned by getMarksByBook as MODIFY for the current user and saves them in
     * one batch update. An empty or null list skips the update. Either way, the current user's
     * bookmarks that are not DELETE are returned.
     */
    public List<BookMarks> syncBookMarks(final String bookId) {
        List<BookMarks> unsynced = database.bookMarkDao().getMarksByBook(bookId);
        if (!ListUtils.isEmpty(unsynced)) {
            for (int i = 0; i < unsynced.size(); i++) {
                unsynced.get(i).setOperation(BookMarks.OPERATION.MODIFY.ordinal());
                unsynced.get(i).setUserId(CReader.get().getUserPuid());
            }
            database.bookMarkDao().updateMarkList(unsynced);
        }
        return getDeletedBookMarks(bookId);
    }

    /**
     * Claims rows with an empty userId for the current user, marks them as MODIFY and saves them
     * in one batch. It then returns the current user's page marks that are not DELETE, ordered by
     * fileId and contentId.
     */
    public List<PageMark> syncPageMarks(final String bookId) {
        List<PageMark> unsynced = database.noteDao().getUnsyncedPageMarks(bookId);
        if (!ListUtils.isEmpty(unsynced)) {
            for (int i = 0; i < unsynced.size(); i++) {
                unsynced.get(i).setOperation(PageMark.OPERATION.MODIFY.ordinal());
                unsynced.get(i).setPuid(CReader.get().getUserPuid());
            }
            database.noteDao().updatePageMarks(unsynced);
        }
        return getDeletedPageMarks(bookId);
    }
}
