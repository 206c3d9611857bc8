/*
 * Hook between notes and a host editor: it opens and closes the editor, is told when a Note is
 * saved, loads EditorData by editor id and draft flag, and opens a selector that reports through
 * an Observer. isEnabled has a default of true, which implementations may override.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

public interface NoteEditorHook {

    /**
     * Does nothing, returns null from loadEditorData, and overrides isEnabled to return false
     * instead of the interface default of true.
     */
    class NoopNoteEditorHook implements NoteEditorHook {
        @Override
        public void openEditor(Context context, Bundle args) {
        }

        @Override
        public void closeEditor() {
        }

        @Override
        public void onNoteSaved(Note note) {
        }

        @Override
        public EditorData loadEditorData(String editorId, boolean isDraft) {
            // Null means there is no data, so check for null before reading any fields.
            return null;
        }

        @Override
        public void openSelector(Activity mActivity,

                int maxWidth, String cid, int catagory, Observer observer) {
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }

    NoteEditorHook DEFAULT = new NoopNoteEditorHook();

    void openEditor(Context context, Bundle args);

    void closeEditor();

    void onNoteSaved(Note note);

    EditorData loadEditorData(String editorId, boolean isDraft);

    void openSelector(Activity mActivity, int maxWidth, String cid, int catagory, Observer observer);

    /** Whether notes can be picked as attachments here; the app's notes are there unless a host says otherwise. */
    default boolean isEnabled() {
        return true;
    }
}
