/*
 * Holds one NoteInfo, set either through the one-argument constructor or later through setNote on
 * a no-arg instance.
 */
package app.event2;

import com.elnoren.mobile.note.NoteInfo;

/**
 * 笔记的数据
 */
public class NoteInfoHolder {
    public NoteInfo note;

    public NoteInfoHolder(){}
    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public NoteInfoHolder(NoteInfo note) {
        this.note = note;
    }
}
