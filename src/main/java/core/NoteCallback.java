package core;

import java.util.List;

import app.note.shape.NoteShape;

/**
 * The note layer over a book page: notes are handed to it per page, and it is told when a note
 * was added, deleted or asked for its settings.
 */
public interface NoteCallback {
    void onNoteDeleted(NoteShape note);

    void onNoteAdded(NoteShape note);

    void addNotes(int category, List<NoteShape> notes);

    void onNoteSettingRequested(NoteShape note);
}
