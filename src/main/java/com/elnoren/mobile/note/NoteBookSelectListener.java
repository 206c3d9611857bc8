/*
 * Single callback that delivers the NoteBook a user picked.
 */
package com.elnoren.mobile.note;

public interface NoteBookSelectListener {
    void onNoteBookSelected(NoteBook NoteBook);
}
