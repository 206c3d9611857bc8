/*
 * Connects the note editor hook to local note storage, the editor data tables, analytics and the
 * network layer. Saving writes the note to the SQLite store and then starts an upload by its cid.
 * Loading picks the draft table or the final editor table by the flag. The selector fetches notes
 * of one category and forwards the response to the caller's observer.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.callbacks.NoteEditorHook;
import app.net2.Resource2;
import com.elnoren.core.ContextHelper;
import com.elnoren.libhtmleditor.dao.EditorDataDao;
import com.elnoren.libhtmleditor.dao.EditorDraftDao;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.gartetor.to.TData;
import preload.PreloadAnalytics;

public class NoteEditorFacade implements NoteEditorHook {

    @Override
    public void openEditor(Context context, Bundle args) {

    }

    @Override
    public void closeEditor() {
        // Closing only records an analytics event; no editor state is touched here.
        PreloadAnalytics.reportNoteIgnored();
    }

    @Override
    public void onNoteSaved(Note note) {
        SqliteNoteDao.getInstance(ContextHelper.getContext()).saveNote(note);
        // The local save comes first, then the upload is started by the note's cid with null as
        // the second argument.
        NoteDataManager.getInstance(ContextHelper.getContext()).uploadNoteByCid(note.getCid(), null);
    }

    @Override
    public EditorData loadEditorData(String editorId, boolean isDraft) {
        if (isDraft) {
            return EditorDraftDao.getInstance(ContextHelper.getContext()).getById(editorId);
        } else {
            return EditorDataDao.getInstance(ContextHelper.getContext()).getById(editorId);
        }
    }

    @Override
    public void openSelector(Activity mActivity, int maxWidth, String cid, int catagory, Observer listener) {
        NoteApiCalls.getNoteByCategory(mActivity, maxWidth, cid, catagory, new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteInfo>> tDataApiResponse) {
                // The caller's listener may be null, in which case the response is dropped.
                if (listener != null) {
                    listener.onChanged(tDataApiResponse);
                }
            }
        });
    }
}
