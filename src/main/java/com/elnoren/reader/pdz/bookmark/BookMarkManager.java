/*
 * Wraps a BookmarkDao for one reader context. The per-record calls on a NoteRecord run the DAO
 * synchronously on the caller's thread. The full list is loaded through the inherited task runner
 * and delivered as LiveData, and saving the read position runs on a new thread. exists, remove and
 * update first require a non-empty ssId and otherwise return false without touching the DAO;
 * getBookMark and add do no such check.
 */
package com.elnoren.reader.pdz.bookmark;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.List;

import app.database2.BookmarkDao;
import reader.core.BookTaskBase;
import reader.core.Result2;
import reader.core.RxTaskRunner;
import reader.model.NoteRecord;
import reader.model.ReaderContext;

public class BookMarkManager extends BookTaskBase {

    public final BookmarkDao bookStore = new BookmarkDao();

    public BookMarkManager(ReaderContext context) {
        super(context);
    }

    public boolean exists(final NoteRecord noteRecord) {
        // True only if ssId is non-empty and insertBookmark reports a positive count; the && skips
        // the DAO call entirely for a null or empty ssId.
        return !TextUtils.isEmpty(noteRecord.ssId) &&
                bookStore.insertBookmark(noteRecord.ssId, noteRecord.bookName, noteRecord.pageType, noteRecord.pageNo) > 0;
    }

    public boolean remove(final NoteRecord noteRecord) {
        if (!TextUtils.isEmpty(noteRecord.ssId)) {
            return bookStore.removeBookmark(noteRecord.ssId, noteRecord.pageType, noteRecord.pageNo);
        }
        return false;
    }

    public NoteRecord getBookMark(String key) {
        // Looks up by the raw key through getReadPosition, with no ssId check.
        return bookStore.getReadPosition(key);
    }

    public boolean update(NoteRecord noteRecord) {
        if (!TextUtils.isEmpty(noteRecord.ssId)) {
            // Returns what hasBookmark reports for this ssId, page type and page number; nothing
            // is written.
            return bookStore.hasBookmark(noteRecord.ssId, noteRecord.pageType, noteRecord.pageNo);
        }
        return false;
    }

    public LiveData<Result2> getBookMarks(){
        MutableLiveData<Result2> liveData = new MutableLiveData<>();
        // The LiveData starts with no value, so observers see nothing until exactly one Result2 is
        // posted. postValue may be called from any thread, so it does not matter which thread the
        // runner reports on.
        disposables.runAsync(new RxTaskRunner.Callback<List<NoteRecord>>() {

            @Override
            public List<NoteRecord> call() throws Exception {
                return bookStore.getBookmarks(bookStorage.getSsId());
            }

            @Override
            public void onError(Throwable throwable) {
                // Only the throwable's message is passed on, and that message may be null.
                liveData.postValue(Result2.ofError(throwable.getMessage()));
            }

            @Override
            public void onResult(List<NoteRecord> res) {
                liveData.postValue(Result2.ofSuccess(res));
            }
        });
        return liveData;
    }

    /**
     * 保存当前阅读位置
     */
    public void add(final NoteRecord bookMark) {
        // A fresh thread per call, separate from the runner used by getBookMarks; add returns
        // before the write happens and gives the caller no result.
        Thread task = new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                // The pre/suf pair brackets the DAO write for the instrumentation agent, so the
                // write must stay between them.
                NBSRunnableInstrumentation.preRunMethod(this);
                bookStore.saveReadPosition(bookMark.ssId,bookMark.pageType,bookMark.pageNo);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        task.start();
    }
}
