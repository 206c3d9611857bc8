/*
 * Wraps one Note so it can be passed as a single object; the getter returns the stored reference.
 */
package app.event2;

import com.elnoren.mobile.note.Note;

/**
 * 用于传递笔记数据
 *
 */
public class NoteHolder {
    public Note note;

    public NoteHolder(Note mNote) {
        this.note = mNote;
    }

    public Note getNote() {
        return note;
    }


}
