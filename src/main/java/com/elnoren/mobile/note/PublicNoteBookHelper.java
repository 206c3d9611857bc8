/*
 * Finds or creates the notebook used for public notes and makes sure its opened state is 3.
 * getPublicNoteBook looks a notebook up by one name, then by a second name, and inserts a new one
 * if neither exists. Whenever it inserts or updates a book, it posts a sync of that book's cid
 * through NoteDataManager to the main thread.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;

/**
 * Describe: 公开笔记本工具类
 */

public class PublicNoteBookHelper {

    public Context context;
    /**
     * Bound to the main looper, so the sync runs on the UI thread whatever thread calls
     * getPublicNoteBook.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public PublicNoteBookHelper(Context mContext) {
        this.context = mContext;
    }

    public NoteBook getPublicNoteBook() {
        NoteBook publicNoteBook;
        NoteBookDao notebookDao = NoteBookDao.getInstance(context);
        publicNoteBook = notebookDao.findByName(null, "公开笔记");
        if (null == publicNoteBook) {
            publicNoteBook = notebookDao.findByName(null, "共享");
        }
        // A new book takes the first name, not the fallback, and state 3; the sync is posted only
        // after insertBook returns.
        if (null == publicNoteBook) {
            publicNoteBook = new NoteBook();
            publicNoteBook.setName("公开笔记");
            publicNoteBook.setOpenedState(3);
            notebookDao.insertBook(publicNoteBook);
            final NoteBook finalNoteBook = publicNoteBook;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteDataManager.getInstance(context).syncNoteBookByCid(finalNoteBook.getCid(), null);
                }
            });
        } else if (publicNoteBook.getOpenedState() != 3) {
            publicNoteBook.setOpenedState(3);
            notebookDao.updateBook(publicNoteBook);
            final NoteBook finalNoteBook = publicNoteBook;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteDataManager.getInstance(context).syncNoteBookByCid(finalNoteBook.getCid(), null);
                }
            });
        }
        return publicNoteBook;
    }
}
