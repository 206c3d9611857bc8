/*
 * Moves notes with edit status 5 out of the SQLite note store and into the draft store, using a
 * batch background job. Before each note is saved, a "caogao_" prefix is stripped from its cid.
 * While a run is in progress, later calls to migrateCaogao only add their callback to the shared
 * jobCallbacks list. Every callback in that list gets the one outcome of the single running job.
 * The migrating flag and the list tie the request side to the completion handlers, and both are
 * reset together after notifying.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class CaogaoMigrator extends BaseManager {

    /**
     * Lazily created singleton, built from the application context inside the synchronized
     * getInstance.
     */
    public static CaogaoMigrator instance;
    /**
     * Callbacks waiting on the current run; emptied after each completion or error.
     */
    public ArrayList<TaskCallback> jobCallbacks = new ArrayList<>();
    public boolean migrating = false;

    public CaogaoMigrator(Context context) {
        super(context);
    }

    public static synchronized CaogaoMigrator getInstance(Context context) {
        if (instance == null) {
            instance = new CaogaoMigrator(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The callback is registered before the flag check, so a call made during a run is served by
     * that run's result instead of starting a second job.
     */
    public void migrateCaogao(final TaskCallback<Void> jobCallback) {
        jobCallbacks.add(jobCallback);
        if (migrating) {
            return;
        }
        migrating = true;
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        SqliteNoteDao noteDao = SqliteNoteDao.getInstance(context);
                        List<Note> caogaoNotes = noteDao.getNotesByEditStatus(5);
                        if (caogaoNotes != null && !caogaoNotes.isEmpty()) {
                            for (Note caogaoNote : caogaoNotes) {
                                caogaoNote.getEditorData();
                                String cid = caogaoNote.getCid();
                                // Example: cid "caogao_abc" becomes "abc", and "abc" is also set
                                // as the editor data id and the editor id when editor data exists.
                                // A cid without the prefix is saved unchanged.
                                if (!StringUtils3.isEmpty(cid) && cid.startsWith("caogao_")) {
                                    String editorId = cid.replace("caogao_", "");
                                    caogaoNote.setCid(editorId);
                                    if (caogaoNote.getEditorData() != null) {
                                        caogaoNote.getEditorData().setId(editorId);
                                        caogaoNote.setEditorId(editorId);
                                    }
                                }
                                NoteDraftDao.getInstance(context).saveNote(caogaoNote);
                                // Uses the cid read before the rewrite, so the SQLite row is
                                // matched by its original prefixed value.
                                SqliteNoteDao.getInstance(context).updateNoteStatusByCid(cid);
                            }
                        }
                        // Runs even when no note had status 5.
                        NoteDraftDao.getInstance(context).deleteUnfinishedDrafts();
                        return null;
                    }
                })
                .enqueue(new TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void data) {
                        for (TaskCallback callback : jobCallbacks) {
                            callback.onComplete(data);
                        }
                        // The flag is cleared and the list emptied only after every waiting
                        // callback has been told.
                        migrating = false;
                        jobCallbacks.clear();
                    }

                    @Override
                    public void onError(Throwable t) {
                        for (TaskCallback callback : jobCallbacks) {
                            callback.onError(t);
                        }
                        migrating = false;
                        jobCallbacks.clear();
                    }
                });
    }
}
