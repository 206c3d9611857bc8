/*
 * Runs note-repository queries off the main thread and hands each result back as LiveData of a
 * BookData wrapper. Each public method builds a one-off RxLoadTask whose doInBackground fetches a
 * list from NoteRepository and stores it in a new BookData, as either bookmarks or page marks. The
 * method then registers the task with addTask and starts it with load, which returns the task's
 * LiveData. Three methods read deleted bookmarks or page marks, and two call the repository's sync
 * methods. Any Throwable in the worker is logged under TAG and becomes an error Resource2 with a
 * null payload.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import app.font.dao.NoteRepository;

import java.util.List;

/**
 * 书籍标记与批注加载任务
 */
public class BookSyncTask extends TaskGroup2 {

    public static final String TAG = "EPUB_READER";

    /**
     * 获取已删除的书签
     *
     * @param context     Context
     * @param serviceData 查询参数
     */
    public LiveData<Resource2<BookData>> loadBookmarks(Context context, String serviceData) {
        // The worker receives serviceData through load below and runs on an RxJava computation
        // thread, so the repository query does not block the caller.
        RxLoadTask<String, BookData> task = new RxLoadTask<String, BookData>() {
            @NonNull
            @Override
            public Resource2<BookData> doInBackground(String bookId) {
                try {
                    NoteRepository noteRepos = NoteRepository.getInstance(context.getApplicationContext());
                    List<BookMarks> deletedBookMarks = noteRepos.getDeletedBookMarks(bookId);
                    BookData bookData = new BookData();
                    bookData.setBookMarks(deletedBookMarks);
                    return Resource2.success(bookData);
                } catch (Throwable throwable) {
                    Log.e(TAG, Log.getStackTraceString(throwable));
                    return Resource2.error(throwable.getMessage(), null);
                }
            }
        };
        // The task is registered with the group before load starts it, and the LiveData returned
        // below first carries the loading state that load posts.
        addTask(task);
        return task.load(serviceData);
    }

    /**
     * 获取已删除的批注
     *
     * @param context     Context
     * @param pageMarkPJs 查询参数，第二项为整数
     */
    public LiveData<Resource2<BookData>> loadPageMarksRange(Context context, String[] pageMarkPJs) {
        // pageMarkArgs must hold at least two entries: index 0 is passed through as the first
        // query argument and index 1 is parsed as a decimal int, so {"a", "5"} queries with 5.
        RxLoadTask<String[], BookData> task = new RxLoadTask<String[], BookData>() {
            @NonNull
            @Override
            public Resource2<BookData> doInBackground(String[] pageMarkArgs) {
                try {
                    NoteRepository noteRepos = NoteRepository.getInstance(context.getApplicationContext());
                    // A non-numeric second entry such as "x", or an array shorter than two, makes
                    // this step throw; the catch below turns that into an error resource instead
                    // of letting it escape.
                    List<PageMark> deletedMarks = noteRepos.getDeletedPageMarksByFile(pageMarkArgs[0],
                            Integer.parseInt(pageMarkArgs[1]));
                    BookData bookData = new BookData();
                    bookData.setPageMarks(deletedMarks);
                    return Resource2.success(bookData);
                } catch (Throwable throwable) {
                    Log.e(TAG, Log.getStackTraceString(throwable));
                    return Resource2.error(throwable.getMessage(), null);
                }
            }
        };
        addTask(task);
        return task.load(pageMarkPJs);
    }

    /**
     * 获取已删除的批注
     *
     * @param context     Context
     * @param serviceData 查询参数
     */
    public LiveData<Resource2<BookData>> loadPageMarks(Context context, String serviceData) {
        RxLoadTask<String, BookData> task = new RxLoadTask<String, BookData>() {
            @NonNull
            @Override
            public Resource2<BookData> doInBackground(String bookId) {
                try {
                    NoteRepository noteRepos = NoteRepository.getInstance(context.getApplicationContext());
                    List<PageMark> deletedMarks = noteRepos.getDeletedPageMarks(bookId);
                    BookData bookData = new BookData();
                    bookData.setPageMarks(deletedMarks);
                    return Resource2.success(bookData);
                } catch (Throwable throwable) {
                    Log.e(TAG, Log.getStackTraceString(throwable));
                    return Resource2.error(throwable.getMessage(), null);
                }
            }
        };
        addTask(task);
        return task.load(serviceData);
    }

    /**
     * 同步书籍的书签
     *
     * @param context Context
     * @param bookId  所属书籍ID
     */
    public LiveData<Resource2<BookData>> loadBookmarksByBook(Context context, String bookId) {
        // The worker's bookId parameter shadows the method argument; what reaches the worker is
        // the value given to task.load at the end, which here is that same argument.
        RxLoadTask<String, BookData> task = new RxLoadTask<String, BookData>() {
            @NonNull
            @Override
            public Resource2<BookData> doInBackground(String bookId) {
                try {
                    NoteRepository noteRepos = NoteRepository.getInstance(context.getApplicationContext());
                    // Unlike the deleted-item queries above, this calls the repository's sync
                    // method and wraps whatever list it returns as the result's bookmarks.
                    List<BookMarks> addedMarks = noteRepos.syncBookMarks(bookId);
                    BookData bookData = new BookData();
                    bookData.setBookMarks(addedMarks);
                    return Resource2.success(bookData);
                } catch (Throwable throwable) {
                    Log.e(TAG, Log.getStackTraceString(throwable));
                    return Resource2.error(throwable.getMessage(), null);
                }
            }
        };
        addTask(task);
        return task.load(bookId);
    }

    /**
     * 同步书籍的批注
     *
     * @param context Context
     * @param bookId  所属书籍ID
     */
    public LiveData<Resource2<BookData>> loadPageMarksByBook(Context context, String bookId) {
        RxLoadTask<String, BookData> task = new RxLoadTask<String, BookData>() {
            @NonNull
            @Override
            public Resource2<BookData> doInBackground(String bookId) {
                try {
                    NoteRepository noteRepos = NoteRepository.getInstance(context.getApplicationContext());
                    // Same flow as the bookmark sync above, but the returned list is stored as
                    // page marks, so observers read it from the page-mark side of BookData.
                    List<PageMark> addedMarks = noteRepos.syncPageMarks(bookId);
                    BookData bookData = new BookData();
                    bookData.setPageMarks(addedMarks);
                    return Resource2.success(bookData);
                } catch (Throwable throwable) {
                    Log.e(TAG, Log.getStackTraceString(throwable));
                    return Resource2.error(throwable.getMessage(), null);
                }
            }
        };
        addTask(task);
        return task.load(bookId);
    }

}
