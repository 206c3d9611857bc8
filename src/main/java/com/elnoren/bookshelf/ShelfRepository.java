/*
 * Reads shelf data from the local store and hands it to callers, either directly or wrapped in
 * LiveData. getUnclassifiedBooks runs a blocking content-provider query. The LiveData methods run
 * that query, or a classify lookup, on a retry background job and post the result. On failure they
 * post a fallback value instead of leaving the LiveData without one.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.bookshelf.dao.ShelfProvider;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.dao.ClassifyDao2;
import com.elnoren.document.Book;
import com.elnoren.document.Classify;

import java.util.ArrayList;
import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class ShelfRepository {
    /**
     * Holds the application context rather than the caller's, so a repository kept beyond an
     * Activity does not keep that Activity alive.
     */
    public Context context;

    public ShelfRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Blocking query for shelf rows whose classify column is null, newest ordering key first and
     * then newest update time. Rows are mapped through SqliteShelfDao.BOOK_INFO_MAPPER by an
     * anonymous BaseDao, so call it off the main thread.
     */
    public List<Book> getUnclassifiedBooks() {
        List<Book> books = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ShelfProvider.getBooksUri(), null, "classify IS NULL", null, "t_shelf.orderBy desc,t_shelf.updateTime desc");
        new BaseDao() {}.query(books, cursor, SqliteShelfDao.BOOK_INFO_MAPPER);
        return books;
    }

    public LiveData<List<Book>> getShelfBooksLiveData() {
        final MediatorLiveData<List<Book>> liveData = new MediatorLiveData<>();

        JobFactory.createRetryJob()
        .submit(new BackgroundWork<List<Book>>() {
            @Override
            public List<Book> doInBackground() {
                return getUnclassifiedBooks();
            }
        }).enqueue(new TaskCallback<List<Book>>() {
            @Override
            public void onComplete(List<Book> result) {
                liveData.postValue(result);
            }

            @Override
            public void onError(Throwable error) {
                // A failed load posts an empty list rather than null, so observers can render an
                // empty shelf without a null check.
                liveData.postValue(new ArrayList<Book>());
            }
        });
        return liveData;
    }

    public LiveData<Classify> getClassifyLiveData(final String classifyId) {
        final MediatorLiveData<Classify> liveData = new MediatorLiveData<>();

        // A null id posts null without starting a job, so a missing id and a failed lookup look
        // the same to observers.
        if (classifyId == null) {
            liveData.postValue(null);
        } else {
            final ClassifyDao2 classifyDao = new com.elnoren.bookshelf.dao.ClassifyDao2(context);
            JobFactory.createRetryJob()
                    .submit(new BackgroundWork<Classify>() {
                        @Override
                        public Classify doInBackground() {
                            return classifyDao.get(classifyId);
                        }
                    }).enqueue(new TaskCallback<Classify>() {
                @Override
                public void onComplete(Classify classify) {
                    liveData.postValue(classify);
                }

                @Override
                public void onError(Throwable error) {
                    liveData.postValue(null);
                }
            });
        }

        return liveData;
    }
}
