/*
 * Bundles an Android Context with a NoteBook. It has getters but no setters, though the public
 * fields can still be reassigned directly.
 */
package app.event2;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

public class NoteBookContext {

    public Context context;
    public NoteBook noteBook;

    public NoteBookContext(Context context, NoteBook noteBook) {
        this.context = context;
        this.noteBook = noteBook;
    }

    public Context getContext() {
        return context;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }
}
