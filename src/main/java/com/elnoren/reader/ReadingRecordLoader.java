/*
 * Looks up saved reading records for one book or a list of books off the main thread and hands the
 * results back on the main thread. Both load methods queue a task on one static single-thread
 * executor, so lookups from every loader instance run one at a time in submission order. Each task
 * fills in a missing book id with calcId, queries ReaderRepository, and posts the callback through
 * a main-looper Handler. A null callback means nothing is queued at all.
 */
package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.router.reader.bean.CBook;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadingRecordLoader {
    /**
     * Static, so every loader shares this one worker thread and loads never run in parallel.
     */
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    private Context mContext;

    /**
     * Static and reassigned by each constructor; every assignment targets the main looper, so any
     * instance's callbacks land on the main thread.
     */
    private static Handler mHandler;

    public ReadingRecordLoader(Context context) {
        // The application context is held rather than the given one, so a queued task does not
        // keep an Activity alive.
        this.mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void loadReadingRecord(String uid, CBook cBook, ReadingRecordLoaderCallback callback) {
        if (callback == null) {
            return;
        }
        SERIAL_EXECUTOR.execute(new SingleRecordLoadTask(uid, cBook, callback));
    }

    public void loadReadingRecords(String uid, List<CBook> cBookList, ReadingRecordsLoaderCallback callback) {
        if (callback == null) {
            return;
        }
        SERIAL_EXECUTOR.execute(new MultiRecordLoadTask(uid, cBookList, callback));
    }

    /**
     * Inner class: it reads the outer loader's mContext and the shared mHandler.
     */
    public final class SingleRecordLoadTask implements Runnable {
        String mUserId;
        CBook mCBook;
        ReadingRecordLoaderCallback mCallback;

        public SingleRecordLoadTask(String userId, CBook cBook, ReadingRecordLoaderCallback callback) {
            mUserId = userId;
            mCBook = cBook;
            mCallback = callback;
        }

        @Override
        public void run() {
            if (ListUtils.isEmpty(mCBook.getId())) {
                // An empty id is filled in with calcId(), which changes the caller's CBook object
                // itself.
                mCBook.setId(mCBook.calcId());
            }
            // If the id is still empty after calcId, no callback is posted, so the caller never
            // hears back for that book.
            if (!ListUtils.isEmpty(mCBook.getId())) {
                final ReadingRecord record = ReaderRepository.getInstance(mContext)
                        .getReadingRecord(mUserId, mCBook.getId());
                // The repository query runs on the worker thread; only the callback is posted to
                // the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onComplete(mUserId, mCBook, record);
                        }
                    }
                });
            }

        }
    }

    public final class MultiRecordLoadTask implements Runnable {

        String mUserId;
        List<CBook> mCBookList;
        ReadingRecordsLoaderCallback mCallback;

        public MultiRecordLoadTask(String userId, List<CBook> cBookList, ReadingRecordsLoaderCallback callback) {
            mUserId = userId;
            // The list is copied, so changes the caller makes after queuing do not affect the
            // task; a null list becomes empty and the callback still runs with two empty lists.
            mCBookList = new ArrayList<>();
            if (cBookList != null) {
                mCBookList.addAll(cBookList);
            }
            mCallback = callback;
        }

        @Override
        public void run() {
            final List<ReadingRecord> recordList = new ArrayList<>();
            // The copy holds the caller's book objects, so ids filled in here show up on the
            // caller's books too.
            for (CBook cBook : mCBookList) {
                if (ListUtils.isEmpty(cBook.getId())) {
                    cBook.setId(cBook.calcId());
                }
                ReadingRecord record;
                // Books whose id stays empty are skipped, so recordList can be shorter than
                // mCBookList and positions stop matching: with three books where the middle one
                // has no id, two records come back and the second belongs to the third book.
                if (!ListUtils.isEmpty(cBook.getId())) {
                    record = ReaderRepository.getInstance(mContext)
                            .getReadingRecord(mUserId, cBook.getId());
                    recordList.add(record);
                }

            }
            // Posted after the whole loop, once per task, even when no record was added.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onComplete(mUserId, mCBookList, recordList);
                    }
                }
            });

        }
    }
}
