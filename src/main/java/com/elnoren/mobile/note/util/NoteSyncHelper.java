/*
 * Runs the note sync that happens at launch. For guests, syncNoteOnLaunch only checks for editor
 * updates; otherwise it calls syncAll and branches on the count that comes back. A count from 1 to
 * 20 resets via resetIfLoggedIn, and a count of 0 or less runs checkNoteCount. checkNoteCount
 * counts local notebooks in the background and, when isLoginDisabled is true and the count is null
 * or not positive, starts a full note sync. A null count, or one above 20, does nothing.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;

import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.study.account.AccountManager;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 笔记同步帮手
 */
public class NoteSyncHelper {

    /**
     * Created on the first getInstance call; the helper holds no other state.
     */
    public static NoteSyncHelper instance;

    public static NoteSyncHelper getInstance() {
        if (instance == null) {
            instance = new NoteSyncHelper();
        }
        return instance;
    }


    public void checkNoteCount(final Context context) {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Integer>() {
                    @Override
                    public Integer doInBackground() {
                        // Runs the DAO count off the calling thread through the batch job.
                        return NoteBookDao.getInstance(context).countAll();
                    }
                }).enqueue(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer data) {
                // Continues only when isLoginDisabled returns true.
                if (!AccountManager.getInstance().isLoginDisabled()) return;

                if (data == null || data <= 0) {
                    NoteDataManager.getInstance(context).syncAllNoteData();
                }
            }

            // A failed count is ignored, so no sync starts.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void syncNoteOnLaunch(final Context context) {
        // Guests skip syncing entirely.
        if (AccountManager.getInstance().isGuest()) {
            EditorUpdateManager.getInstance(context).checkEditorUpdate();
            return;
        }
        NoteDataManager.getInstance(context).syncAll(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer data) {
                // For example, 15 triggers a reset, 25 does nothing, and 0 leads to the local
                // count check.
                if (data == null) return;
                if (data > 0) {
                    if (data <= 20) {
                        if (data <= 20) {
                            NoteDataManager.getInstance(context).resetIfLoggedIn();
                        }
                    }
                } else {
                    if (data <= 0) {
                        // The application context is passed, so the background job does not hold
                        // the caller's context.
                        checkNoteCount(context.getApplicationContext());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

}
