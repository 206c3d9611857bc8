package core;

import android.graphics.RectF;

import java.util.List;

import app.annotation.AnnotationStyle;

import app.note.shape.NoteShape;

/**
 * The note layer over a book page: notes are handed to it per page, and it is told when a note
 * was added, deleted or asked for its settings; it pans and zooms with the page and maps screen points to
 * note points.
 */
public interface NoteCallback {
    void onNoteDeleted(NoteShape note);

    void onNoteAdded(NoteShape note);

    void addNotes(int category, List<NoteShape> notes);

    void onNoteSettingRequested(NoteShape note);

    void centerOn(float noteX, float noteY);

    void clearNoteSelection();

    float toNoteX(float x);

    float toNoteY(float y);

    void setTranslation(float offsetX, float offsetY);

    void reset();

    void setConfig(AnnotationStyle config);

    void setNoteScale(float scale);

    RectF getLimitRectF();
}
