package com.elnoren.reader.bookreader;

import android.view.MotionEvent;

/**
 * The note layer of the PDZ/PDF reader: it draws a page's notes, follows a long press that marks text,
 * and hears when the note file was saved.
 */
public interface NoteListener {
    void drawCurPageNote(BookPageInfo page);

    void onLongPress(MotionEvent e);

    void onLongPressMove(MotionEvent e);

    void onLongPressUp(MotionEvent e);

    /** errTimes is how many saves failed before this one. */
    void onSaveNoteComplete(boolean success, int errTimes);
}
