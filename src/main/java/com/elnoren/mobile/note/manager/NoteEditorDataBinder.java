/*
 * Copies an editor's EditorData onto a Note, so the note carries that data object along with its
 * id, title, attachments, attachment titles and content. A lazily built singleton serves callers,
 * and two static executors are created when the class loads.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import java.util.concurrent.Executor;

public class NoteEditorDataBinder extends BaseManager {

    public static NoteEditorDataBinder instance;
    public static Executor backgroundExecutor = ThreadPools.newExecutor();
    public static Executor uploadExecutor = ThreadPools.newExecutor();

    public NoteEditorDataBinder(Context context) {
        super(context);
    }

    /**
     * Not synchronized; built from the application context on first call.
     */
    public static NoteEditorDataBinder getInstance(Context context) {
        if (instance == null) {
            instance = new NoteEditorDataBinder(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does nothing if either argument is null; otherwise the note keeps a reference to the
     * EditorData itself.
     */
    public void bindEditorData(Note note, EditorData data) {
        if (note == null || data == null) {
            return;
        }
        note.setEditorData(data);
        note.setEditorId(data.getId());
        note.setTitle(data.getTitle());
        note.setAttachment(data.getAttachmentList());
        note.setAttachTitles(data.getAttachTitles());
        note.setContent(data.getNoteContent());
    }
}
